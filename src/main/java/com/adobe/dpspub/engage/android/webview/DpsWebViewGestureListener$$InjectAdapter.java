/*
 * Lets Dagger fill the injected fields of DpsWebViewGestureListener, which needs a
 * DpsAbstractWebView to construct and so is only ever injected, never provided. attach resolves
 * TrackerService and the superclass's members binding. injectMembers assigns the tracker and then
 * hands the same object to the superclass binding, so fields injected higher up the hierarchy are
 * filled as well.
 */
package com.adobe.dpspub.engage.android.webview;

import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This binding is for dependency injection to work with this object.
 *
 */
public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> 
{
  private Binding<TrackerService> _trackerService;
  private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

  public DpsWebViewGestureListener$$InjectAdapter() 
  {
    // The provide key is null, so the graph cannot hand out instances of this type on request; it
    // can only inject into existing ones.
    super(null, "members/com.adobe.dpspub.engage.android.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) 
  {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dpspub.engage.android.analytics.TrackerService", DpsWebViewGestureListener.class);
    // The members/ key asks for the superclass's field injection rather than for a provided
    // instance of it.
    supertype = (Binding<OnGestureListener.SimpleOnGestureListener>)linker.requestBinding("members/com.adobe.dpspub.engage.android.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
  }  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) 
  {
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(supertype);
  }
  
  @Override
  public void injectMembers(DpsWebViewGestureListener object) 
  {
    object._trackerService = _trackerService.get();
    supertype.injectMembers(object);
  }
}
