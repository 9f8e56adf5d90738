/*
 * Keeps a registry of overlay views per article and wires the bindings they declare. A match
 * binding adds a handler to a target view's property-change signal that tells the owning view
 * whether an attribute equals a given value. An on-event binding adds a handler to a target's
 * event signal that turns matching events into tasks on an OverlayActionTaskScheduler. When a
 * binding's target is not registered yet, the owner waits in a pending map and is wired when that
 * target registers. FolioActivity pause stops scheduling and cancels tasks, resume allows
 * scheduling again, and destroy or a folio change clears everything.
 */
package com.adobe.dpspub.engage.android.content.overlays.binding;

import android.app.Activity;
import android.view.View;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.content.overlays.IOverlayView;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.BaseOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.BindableOverlay;
import com.adobe.dpspub.engage.android.foliomodel.IOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.MatchOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hooks up overlay bindings and converts OnEvent bindings to scheduled actions.
 */
@Singleton
public class OverlayBindingActionService
{
	// lifecycle handling
	@Inject
	ActivityLifecycleService _activityLifecycleService;
	
	// ------------------------------------------------------------------------
	public static class OverlayHashKey
	{
		/**
		 * Joins the overlay id and the article index into one string, so the same id in two
		 * articles gives two different keys.
		 */
		public OverlayHashKey(Article article, Overlay overlay)
		{
			_key = makeId(article, overlay.id);
		}
		
		public OverlayHashKey(Article article, String id)
		{
			_key = makeId(article, id);
		}

		@Override
		public int hashCode()
		{
			return _key.hashCode();
		}

		/**
		 * Only the composed strings are compared; any other type, including null, gives false.
		 */
		@Override
		public boolean equals(Object o)
		{
			return o instanceof OverlayHashKey ? 
				this._key.equals(((OverlayHashKey)o)._key): false;
		}
		
		@Override
		public String toString()
		{
			return _key;
		}
		
		private final String _key;
	}
	
	// ------------------------------------------------------------------------
	@Inject
	public OverlayBindingActionService(BackgroundExecutor executor)
	{
		// Builds the default scheduler on the injected executor; the package-private constructor
		// below lets callers pass in a scheduler directly.
		this(new OverlayActionTaskScheduler(executor, 10));
	}

	// ------------------------------------------------------------------------
	OverlayBindingActionService(OverlayActionTaskScheduler scheduler)
	{
		// This must come before the signal subscriptions, because _activityLifecycleService is
		// field-injected and is null until then.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		
		_taskScheduler = scheduler;
		
		// These subscriptions last as long as the service; nothing here removes them.
		_activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		_activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
		_activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
	}
	
	// ------------------------------------------------------------------------
	public void setCurrentFolio(Folio folio)
	{
		// This is a reference comparison. Passing the same folio again keeps all registrations,
		// while any other folio, including null, wipes them.
		if (folio != _currentFolio)
		{
			_currentFolio = folio;
			reset();
		}
	}
	
	// ------------------------------------------------------------------------
	public void registerOverlay(Article article, Overlay overlay, View view)
	{
		// A view that is not an IOverlayView is logged and skipped.
		if (view instanceof IOverlayView)
		{
			OverlayHashKey hash = new OverlayHashKey(article, overlay);
			// A second registration for the same article and id is ignored, so its bindings are
			// never hooked up twice.
			if (!_overlays.containsKey(hash))
			{
				IOverlayView overlayView = (IOverlayView)view;
				DpsLog.d(DpsLogCategory.OVERLAYS, "Registering overlay %s with binding service...", overlay.id);

				_overlays.put(hash, (IOverlayView)view);
				// A null target means every binding of this overlay is processed; the call also
				// wires any overlays that were waiting on this id.
				hookupListeners(article, overlayView, null);
				// Children register after the parent is in the map, so a child binding that
				// targets the parent can find it right away.
				if (overlayView instanceof IBindableOverlayView)
					((IBindableOverlayView)overlayView).registerChildrenForBinding(this);
			}
			else
				DpsLog.d(DpsLogCategory.OVERLAYS, "Ignoring register to overlay %s since already there?", overlay.id);
		}
		else
			DpsLog.w(DpsLogCategory.OVERLAYS, "Ignoring register for overlay since not an IOverlayView?!?");
	}
	
	// ------------------------------------------------------------------------
	public void unregisterOverlay(Article article, Overlay overlay)
	{
		DpsLog.d(DpsLogCategory.OVERLAYS, "Unregistering overlay %s", overlay.id);

		OverlayHashKey hash = new OverlayHashKey(article, overlay);
		// remove returns null for an unknown key; removeListeners then does nothing, because
		// instanceof is false for null.
		IOverlayView view = _overlays.remove(hash);
		// removeAll clears every handler on this view's signals, including handlers added by other
		// overlays whose bindings target it.
		removeListeners(view);
		_eventHandlers.remove(hash);
		_changeHandlers.remove(hash);
		if (view != null && view instanceof IBindableOverlayView)
			((IBindableOverlayView)view).unregisterChildrenForBinding(this);
	}
	
	// ------------------------------------------------------------------------
	public void reset()
	{
		DpsLog.d(DpsLogCategory.OVERLAYS, "Resetting binding service");
		
		// Queued tasks are cancelled before the views they act on are dropped.
		_taskScheduler.cancelAll();
		for (IOverlayView overlay : _overlays.values())
			removeListeners(overlay);

		_overlays.clear();
		_pendingHookups.clear();
		_eventHandlers.clear();
		_changeHandlers.clear();
	}
	
	// ------------------------------------------------------------------------
	public synchronized View getOverlayById(Article article, String id)
	{
		// Returns null when the id is unknown in this article or the registered overlay is not a
		// View.
		OverlayHashKey hash = new OverlayHashKey(article, id);
		IOverlayView overlay = _overlays.get(hash);
		return overlay instanceof View ? (View)overlay : null;
	}
	
	// ------------------------------------------------------------------------
	public void cancelEventTasksForOverlay(Article article, OnEventOverlayBinding.Type eventType, String overlayId)
	{
		// Uses the same id format that scheduleAction gives its tasks.
		_taskScheduler.cancelTasksByIdAndEventType(makeId(article, overlayId), eventType);
	}
	
	// ------------------------------------------------------------------------
	private void scheduleAction(BaseOverlayAction action, IOverlayView overlay, Article article, Overlay data, final OnEventOverlayBinding.Type eventType)
	{
		// Locks the same object as the pause and resume handlers, so a pause cannot slip between
		// the foreground check and scheduling.
		synchronized(_taskScheduler)
		{
			if (!_isActivityInForeground)
				DpsLog.d(DpsLogCategory.OVERLAYS, "Failed to schedule overlay binding action; activity is in the background");
			else
			{
				String overlayId = data.id;
				// When no task is created for the action, nothing is scheduled and pending tasks
				// are left alone.
				Runnable task = OverlayActionTasks.createTaskForAction(action, overlay, overlayId, eventType, this);
				if (task != null)
				{
					String taskId = makeId(article, overlayId); 
					// Any still-pending task for this owner, whatever its event type, is cancelled
					// first, so a new event replaces it.
					_taskScheduler.cancelTasksById(taskId);
					_taskScheduler.schedule(task, taskId, eventType);
				}
			}
		}
	}
	
	// ------------------------------------------------------------------------
	private void removeListeners(IOverlayView view)
	{
		if (view instanceof IBindableOverlayView)
		{
			IBindableOverlayView overlay = (IBindableOverlayView)view;
			overlay.getEventSignal().removeAll();
			overlay.getPropertyChangeSignal().removeAll();
		}
	}
	
	// ------------------------------------------------------------------------
	private void registerEventHandler(Article article, String id, Signal.Handler<IBindableOverlayView.Event> handler)
	{
		// Event handlers are listed under the target overlay's key, not the key of the binding's
		// owner.
		OverlayHashKey hash = new OverlayHashKey(article, id);
		List<Signal.Handler<IBindableOverlayView.Event>> handlerList = _eventHandlers.get(hash);
		if (handlerList == null)
		{
			handlerList = new ArrayList<Signal.Handler<IBindableOverlayView.Event>>();
			_eventHandlers.put(hash, handlerList);
		}
		handlerList.add(handler);
	}
	
	// ------------------------------------------------------------------------
	private void registerChangeHandler(Article article, Overlay data, Signal.Handler<IBindableOverlayView.PropertyChange> handler)
	{
		// Change handlers are also keyed by the target, here taken from the target's Overlay data.
		OverlayHashKey hash = new OverlayHashKey(article, data);
		List<Signal.Handler<IBindableOverlayView.PropertyChange>> handlerList = _changeHandlers.get(hash);
		if (handlerList == null)
		{
			handlerList = new ArrayList<Signal.Handler<IBindableOverlayView.PropertyChange>>();
			_changeHandlers.put(hash, handlerList);
		}
		handlerList.add(handler);
	}
	
	// ------------------------------------------------------------------------
	private void addPendingHookup(Article article, String id, IOverlayView overlay)
	{
		// Pending owners are keyed by the missing target's id. A set means an owner waiting on the
		// same target through several bindings is held once.
		OverlayHashKey hash = new OverlayHashKey(article, id);
		Set<IOverlayView> pending = _pendingHookups.get(hash);
		if (pending == null)
		{
			pending = new HashSet<IOverlayView>();
			_pendingHookups.put(hash, pending);
		}
		pending.add(overlay);
	}
	
	// ------------------------------------------------------------------------
	private void hookupListeners(final Article article, IOverlayView view, String optionalTarget)
	{
		// Overlay data that is not bindable has no bindings, but it still releases the overlays
		// waiting on it below.
		Overlay data = view.getData();
		String overlayId = data.id;
		if (data instanceof BindableOverlay)
		{
			BindableOverlay overlayData = (BindableOverlay)data;
			if (overlayData.bindings != null)
				for (IOverlayBinding binding : overlayData.bindings)
					processBinding(article, binding, view, optionalTarget);
		}
		
		// process any pending hookups
		Set<IOverlayView> pending = _pendingHookups.remove(new OverlayHashKey(article, overlayId));
		// The entry is removed before the loop, so these owners are not wired again. Example:
		// owner a has a binding to b in article 2; b is unregistered, so pending["b@2"] = {a};
		// when b registers, hookupListeners(a, "b") runs only a's bindings whose target is "b".
		if (pending != null)
		{
			for (IOverlayView overlay : pending)
				hookupListeners(article, overlay, overlayId);
		}
	}
	
	// ------------------------------------------------------------------------
	private void processBinding(
		Article article, IOverlayBinding binding, final IOverlayView hookupView, String optionalTarget)
	{
		if (binding instanceof MatchOverlayBinding)
		{
			final MatchOverlayBinding matchBinding = (MatchOverlayBinding)binding;
			// With a target filter, only bindings naming that target run. A binding with a null
			// target never equals the filter, so self-bindings run only on the owner's own
			// registration.
			if (optionalTarget == null || optionalTarget.equals(matchBinding.target))
			{
				// A null target means the binding watches its own owner view.
				IOverlayView targetView = matchBinding.target != null ?
					_overlays.get(new OverlayHashKey(article, matchBinding.target)) :
						hookupView;
				if (targetView != null)
				{
					// If either view is not bindable, the binding is dropped without a log.
					if (targetView instanceof IBindableOverlayView &&
						hookupView instanceof IBindableOverlayView)
					{
						IBindableOverlayView overlayTarget = (IBindableOverlayView)targetView;
						final IBindableOverlayView hookupBindable = (IBindableOverlayView)hookupView;

						Signal.Handler<IBindableOverlayView.PropertyChange> matchHandler = new Signal.Handler<IBindableOverlayView.PropertyChange>()
						{
							@Override
							public void onDispatch(IBindableOverlayView.PropertyChange data)
							{
								// Only changes to the named attribute count. The owner gets true
								// or false depending on whether the new value equals valueToMatch.
								if (matchBinding.attributeToMatch.equals(data.name))
									if (matchBinding.valueToMatch != null)
										hookupBindable.handleMatch(matchBinding, matchBinding.valueToMatch.equals(data.value));  
									else
										DpsLog.e(DpsLogCategory.OVERLAYS, "Null match binding value to match");
							}
						};

						// The handler is recorded under the target's key and attached to the
						// target's property-change signal.
						registerChangeHandler(article, targetView.getData(), matchHandler);
						overlayTarget.getPropertyChangeSignal().add(matchHandler);
					}
				}
				else
					addPendingHookup(article, matchBinding.target, hookupView);
			}
		}
		else if (binding instanceof OnEventOverlayBinding)
		{
			OnEventOverlayBinding onEventBinding = (OnEventOverlayBinding)binding;
			if (optionalTarget == null || optionalTarget.equals(onEventBinding.target))
			{
				IOverlayView targetView = onEventBinding.target != null ?
					_overlays.get(new OverlayHashKey(article, onEventBinding.target)) :
						hookupView;
				
				// A missing target parks the owner until an overlay with that id registers in the
				// same article.
				if (targetView != null)
					addEventHandler(article, targetView, hookupView, onEventBinding);
				else
					addPendingHookup(article, onEventBinding.target, hookupView);
			}
		}
	}
	
	// ------------------------------------------------------------------------
	private void addEventHandler(
		final Article article, 
		IOverlayView targetView, 
		final IOverlayView bindingOwner, 
		final OnEventOverlayBinding eventBinding)
	{
		// A target that is not bindable raises no events, so no handler is added.
		if (targetView instanceof IBindableOverlayView)
		{
			IBindableOverlayView overlayTarget = (IBindableOverlayView)targetView;
			Signal.Handler<IBindableOverlayView.Event> handler = new Signal.Handler<IBindableOverlayView.Event>()
			{
				@Override
				public void onDispatch(IBindableOverlayView.Event data)
				{
					// The owner's data is read at dispatch time, so the scheduled action uses the
					// owner's current Overlay.
					Overlay ownerData = bindingOwner.getData();
					// Only events of the binding's own type trigger it, and the action runs on the
					// binding owner rather than on the view that raised the event.
					if (eventBinding.type == data.type)
					{
						OverlayBindingActionService.this.scheduleAction(
							eventBinding.action, bindingOwner, article, ownerData, data.type);
					}
				}
			};
			
			overlayTarget.getEventSignal().add(handler);
			registerEventHandler(article, targetView.getData().id, handler);
		}
	}

	// ------------------------------------------------------------------------
	static String makeId(Article article, String overlayId)
	{
		// For example, overlay id "btn" in the article with index 3 gives "btn@3".
		return overlayId + "@" + article.getIndex();
	}

	// ------------------------------------------------------------------------
	private final OverlayActionTaskScheduler _taskScheduler;

	/**
	 * Used only to detect a folio change in setCurrentFolio.
	 */
	private Folio _currentFolio;
	/**
	 * Registered views by article-scoped id; binding targets are resolved here.
	 */
	private Map<OverlayHashKey, IOverlayView> _overlays = new HashMap<OverlayHashKey, IOverlayView>();
	/**
	 * Owners whose binding target has not registered yet, keyed by that target.
	 */
	private Map<OverlayHashKey, Set<IOverlayView>> _pendingHookups = 
		new HashMap<OverlayHashKey, Set<IOverlayView>>();
	private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.Event>>> _eventHandlers = 
		new HashMap<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.Event>>>();
	private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>> _changeHandlers = 
		new HashMap<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>>();
	/**
	 * Starts true, so actions can be scheduled before any lifecycle signal arrives.
	 */
	private boolean _isActivityInForeground = true;
	
	// ------------------------------------------------------------------------
	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			// Only FolioActivity lifecycle changes affect scheduling; other activities are
			// ignored.
			if (activity instanceof FolioActivity)
			{
				// lifecycle-ing down?
				synchronized(_taskScheduler)
				{
					// Clearing the flag and cancelling under the scheduler lock keeps
					// scheduleAction from adding a task after the cancel.
					_isActivityInForeground = false;
					_taskScheduler.cancelAll();
				}
			}
		}
	};
	
	// ------------------------------------------------------------------------
	private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			// Destroying the folio activity drops every registration, pending hookup and task.
			if (activity instanceof FolioActivity)
			{
				// lifecycle-ing down?
				OverlayBindingActionService.this.reset();
			}
		}
	};

	// ------------------------------------------------------------------------
	private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity)
		{
			if (activity instanceof FolioActivity)
			{
				synchronized(_taskScheduler)
				{
					// Re-enables scheduling; tasks cancelled on pause are not restored.
					_isActivityInForeground = true;
				}
			}
		}
	};
}
