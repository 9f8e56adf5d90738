package com.adobe.dpspub.engage.android.content.overlays.binding;

import com.adobe.dpspub.engage.android.content.overlays.IOverlayView;
import com.adobe.dpspub.engage.android.foliomodel.MatchOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.signal.Signal;

public interface IBindableOverlayView extends IOverlayView {
    /**
     * Sets the binding matches object such that they can be applied to
     * this view w/o needing to fetch the objects from the overlay model.
     * 
     * @param match
     *            The match to apply
     * @param forceUpdate
     *            If true, reapply state regardless of selection state.
     */
    void handleMatch(MatchOverlayBinding match, boolean forceUpdate);

    /**
     * 
     * @param binder Registers any children for binding events.
     */
    void registerChildrenForBinding(OverlayBindingActionService binder);
    /**
     * Counterpart of registerChildrenForBinding; undoes the child registrations made with the
     * given service.
     */
    void unregisterChildrenForBinding(OverlayBindingActionService actionService);
    /**
     * Payload sent through getEventSignal(). Its fields are public and mutable, so receivers see
     * whatever the sender last set.
     */
    final class Event{
    	public OnEventOverlayBinding.Type type;
    	public IBindableOverlayView view;
    }
    
    /**
     * Payload sent through getPropertyChangeSignal(). The value travels as a String whatever the
     * property's type.
     */
    final class PropertyChange{
    	public String name;
    	public String value;
    	public IBindableOverlayView view;
    }
    
  /**
   * 
   * @return a signal agglomerating all relevant events pertaining to this view.
   */
   Signal<Event> getEventSignal();
   Signal<PropertyChange> getPropertyChangeSignal();

}
