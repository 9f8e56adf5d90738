/*
 * Adds two behaviours to the base content lifecycle for overlays: registration with the binding
 * action service, and a delayed auto-start. The overlay registers with the binding service on
 * entering view, near or far, and unregisters when it exits far. When the overlay is in view,
 * focused and has no visibility blockers, a DelayedStarter runs, optionally on the executor after
 * a delay, and calls the onAutoStart hook, which does nothing here. Leaving view, pausing a
 * FolioActivity or calling manuallyStart cancels a pending start, and onExitFar also detaches the
 * pause handler.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.app.Activity;

import com.adobe.dpspub.engage.android.content.LoadPriority;
import com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegate;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate extends ContentLifecycleDelegate
{
   private boolean _autoStart;
   private int _autoStartDelay;
   /**
    * At most one starter exists. While it is non-null, autoStart does nothing, so a starter that
    * has already run blocks further auto-starts until resetAutoStart clears it.
    */
   private DelayedStarter _starter;
   private Executor _executor;
   private OverlayBindingActionService _bindingService;
   private final ActivityLifecycleService _activityLifecycleService;
   private final Signal.Handler<Activity> _activityPausedHandler;

   public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
   {
      super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
      _bindingService = bindingService;
      _autoStart = autoStart;
      _autoStartDelay = autoStartDelay;
      _executor = executor;
      // Without a lifecycle service no pause handler exists, and onExitFar skips the removal.
      if (activityLifecycleService != null) {
         _activityLifecycleService = activityLifecycleService;
         _activityPausedHandler = new Signal.Handler<Activity>() {
            @Override
            public void onDispatch(Activity activity) {
               if (activity instanceof FolioActivity) {
                  OverlayLifecycleDelegate.this.cancelAutoStart();
               }
            }
         };
         activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
      } else {
         _activityLifecycleService = null;
         _activityPausedHandler = null;
      }
   }

   public OverlayLifecycleDelegate(IOverlayView content, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
   {
      this(content, null, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
   }

   public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory)
   {
      // This form never auto-starts and has no executor or pause handler.
      this(content, bindingService, false, 0, null, null, signalFactory);
   }

   /**
    * Registration happens before the base transition, and auto-start is tried only after it.
    */
   public void onInView()
   {
      registerWithBindingService();
      super.onInView();
      autoStart();
   }

   public void onAutoStart()
   {
   }

   public void manuallyStart()
   {
      // Outside IN_VIEW the call is only logged. Inside IN_VIEW it cancels a pending auto-start
      // and starts nothing itself.
      if (_state != IContentLifecycle.LifecycleState.IN_VIEW)
         DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state);
      else
      {
         cancelAutoStart();
      }
   }

   public void onNear(int priority, WindowLocation location)
   {
      registerWithBindingService();
      super.onNear(priority, location);
      // Dropping from view to near cancels a start that has not fired yet.
      cancelAutoStart();
   }

   public void onFar(int priority, WindowLocation location)
   {
      registerWithBindingService();
      super.onFar(priority, location);
      cancelAutoStart();
   }

   public void onExitFar()
   {
      super.onExitFar();
      cancelAutoStart();
      unregisterWithBindingService();
      if (_activityLifecycleService != null) {
         // After this the delegate no longer hears activity pauses.
         _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
      }
   }

   /**
    * When the overlay is focused, try to auto-start it.
    */
   public void onFocus()
   {
      super.onFocus();
      autoStart();
   }

   public void onUnfocus()
   {
      super.onUnfocus();
      // resetAutoStart clears _starter even if it already ran, so the next focus can auto-start
      // again. The other paths use cancelAutoStart, which keeps a starter that has already
      // started, so each focus period auto-starts at most once.
      resetAutoStart();
   }

   public boolean removeVisibilityBlocker(Object visibilityBlocker) {
      boolean removed = super.removeVisibilityBlocker(visibilityBlocker);
      // Removing the last blocker may be what makes the overlay eligible to start.
      autoStart();
      return removed;
   }

   protected boolean canAutoStart()
   {
      return (_state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && _visibilityBlockers.isEmpty());
   }

   private void autoStart()
   {
      if (_autoStart && _starter == null)
      {
         if (canAutoStart())
         {
            // A zero or negative delay runs on the calling thread when there is no executor. A
            // positive delay is always handed to the executor, so the wait happens off the
            // caller's thread.
            if (_autoStartDelay <= 0)
            {
               _starter = new DelayedStarter(0);
               // without an executor the starter runs on the calling thread
               if (_executor != null) {
                  _executor.execute(_starter);
               }
               else {
                  _starter.run();
               }
            }
            else
            {
               _starter = new DelayedStarter(_autoStartDelay);
               _executor.execute(_starter);
            }
         }
      }
   }

   protected void resetAutoStart()
   {
      if (_starter != null)
      {
         _starter.cancel();
         _starter = null;
      }
   }

   private void cancelAutoStart()
   {
      // cancel returns false once the starter has run; _starter is then kept, and autoStart stays
      // blocked.
      if (_starter != null && _starter.cancel())
         _starter = null;
   }

   private void registerWithBindingService()
   {
      if (_bindingService != null)
      {
         Article article = ((IOverlayView) _content).getArticle();
         Overlay overlay = ((IOverlayView) _content).getData();
         _bindingService.registerOverlay(article, overlay, _content.getView());
      }
   }

   private void unregisterWithBindingService()
   {
      if (_bindingService != null)
      {
         Article article = ((IOverlayView) _content).getArticle();
         Overlay overlay = ((IOverlayView) _content).getData();
         _bindingService.unregisterOverlay(article, overlay);
      }
   }

   /**
    * run and cancel synchronize on the starter, and wait releases that monitor, so cancel can
    * enter during the delay and notifyAll ends the wait early. If cancel is called before the
    * executor runs it, run skips the start.
    */
   private class DelayedStarter implements Runnable
   {
      private int _delay;
      private boolean _canceled;
      private boolean _hasStarted;

      public DelayedStarter(int delay)
      {
         _canceled = false;
         _hasStarted = false;

         _delay = delay;
      }

      @Override
      public synchronized void run()
      {
         if (_delay > 0)
         {
            try
            {
               // An interrupt also ends the wait early, and the code then falls through to the
               // checks below.
               wait(_delay);
            }
            catch (InterruptedException e)
            {}
         }

         if (!_canceled)
         {
            // The state and focus are checked again after the delay, but visibility blockers are
            // not.
            if (_state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused)
            {
               // Set before the hook runs, so a cancel during onAutoStart already reports the
               // start as done.
               _hasStarted = true;
               onAutoStart();
            }
         }
      }

      public synchronized boolean cancel()
      {
         _canceled = true;
         notifyAll();

         return !_hasStarted;
      }
   }
}
