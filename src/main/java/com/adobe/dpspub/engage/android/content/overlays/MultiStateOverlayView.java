/*
 * Shows one of several child state views at a time and moves between them with a cross-fade. The
 * constructor builds a StateView for each model state and blocks visibility on all of them, then
 * unblocks only the restored, default or first state. Actions come in through executeAction and
 * are reposted to the UI thread. Most of them end in changeState or goToNextState, which start a
 * SlideshowAnimator and publish the new state id on the property-change signal. Slideshow playback
 * is a self-reposting PlaySlideshowTask held in _slideshowTask; swipes, state-changing actions,
 * unfocus and onExitFar stop it. Gesture callbacks add up swipe distance or catch flings, which
 * lead to swipe, and taps are dispatched as events.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.dpspub.engage.android.analytics.overlays.ITrackableOverlay;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.content.IScalableContent;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.content.overlays.binding.IBindableOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.binding.IOverlayActionTarget;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.ChangeStateOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.IOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.MatchOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.MultiStateOverlay;
import com.adobe.dpspub.engage.android.foliomodel.NextStateOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.PauseOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.PlaySlideshowOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.ResetOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.SetPropertyOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.StopOverlayAction;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnDoubleTapListener;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnGestureListener;
import com.adobe.dpspub.engage.android.folioview.gesture.OnGestureListener;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-state overlay (slideshow or container): one state view per state, of which one, the
 * current state, is shown. State changes cross-fade the states. Actions change the state, step
 * through the states or play them as a slideshow; swipes step through them when the overlay's
 * swipe behavior allows.
 * <p>
 * Every state change is published as the property {@value #STATE_PROPERTY} with the state's id, so
 * that match bindings (e.g. selected slideshow buttons) follow it. Taps and double taps are sent as
 * click and double click events, and entering the view while focused as an enter-view event.
 */
public class MultiStateOverlayView extends ViewGroup implements IBindableOverlayView, IOverlayActionTarget,
        ITrackableOverlay, IScalableContent, HasOnGestureListener, HasOnDoubleTapListener {

    /**
     * The property carrying the id of the current state, in property changes and set-property
     * actions.
     */
    public static final String STATE_PROPERTY = "state";

    /**
     * Creates the tasks that play a slideshow.
     */
    public static class PlaySlideshowTaskFactory {
        public PlaySlideshowTaskFactory() {
        }

        /**
         * Builds an inner-class task bound to the given view. The task therefore steps that view's
         * states and clears that view's _slideshowTask when it finishes.
         */
        PlaySlideshowTask createTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action, ExecutionDelegate delegate) {
            return view.new PlaySlideshowTask(action, delegate);
        }
    }

    /**
     * Steps to the next state each delay, on the UI thread. At the end it stops if the action says
     * so; otherwise it starts over, until it has gone through the states the action's loop count
     * of times (for ever if negative), or until stopped.
     */
    class PlaySlideshowTask implements Runnable {
        private final PlaySlideshowOverlayAction _action;
        private final ExecutionDelegate _delegate;
        /**
         * Once set, run does nothing, so a step that is already queued has no effect.
         */
        private boolean _stopped = false;
        /**
         * Counts how often run found the current state at the end and wrapped around. The count is
         * compared with the action's loop count to end playback.
         */
        private int _passes = 0;

        PlaySlideshowTask(PlaySlideshowOverlayAction action, ExecutionDelegate delegate) {
            _action = action;
            _delegate = delegate;
        }

        /**
         * The first step comes after one full delay rather than at once, so the current state
         * stays on screen for that delay first.
         */
        void start() {
            _threadUtils.postOnUiThread(this, _action.delayInMs, false);
        }

        /**
         * The flag makes a second call a no-op, so the delegate is cancelled only once. Removing
         * the queued runnable keeps a pending step from running.
         */
        void stop() {
            if (!_stopped) {
                _stopped = true;
                _threadUtils.removeUiThreadRunnable(this);
                _delegate.cancel();
            }
        }

        @Override
        public void run() {
            // A step can already be queued when stop runs; this check drops it.
            if (_stopped) {
                return;
            }
            boolean forward = !_action.reverseDirection;
            boolean lastPass = false;
            // Example with three states going forward and loopCount 2: at index 2 the first wrap
            // sets _passes to 1 and playback goes on. The second wrap sets it to 2, so this is the
            // last pass: the task moves to index 0 and finishes. With loopCount 0 the first wrap
            // is already the last pass.
            if (isAtEnd(forward)) {
                if (_action.stopAtEnd) {
                    finish();
                    return;
                }
                _passes++;
                lastPass = _action.loopCount >= 0 && _passes >= _action.loopCount;
            }
            // stopAtEnd is false because the task has already handled the end itself, so
            // goToNextState wraps around. No delegate is passed, because the task's own delegate
            // is told only in finish or stop.
            goToNextState(forward, false, _action.stateTransitionDurationInMs, null);
            if (lastPass) {
                finish();
            } else {
                // Each run schedules exactly the next step, so a chain of single posts drives the
                // whole slideshow.
                _threadUtils.postOnUiThread(this, _action.delayInMs, false);
            }
        }

        /**
         * Clears the view's reference so that a later play action sees no running slideshow. stop
         * is not called, so the delegate gets done rather than cancel.
         */
        private void finish() {
            _stopped = true;
            _slideshowTask = null;
            _delegate.done();
        }
    }

    private final Article _article;
    private final MultiStateOverlay _overlay;
    /**
     * Keeps the current state name across views: it is written in onExitFar and read back in the
     * constructor.
     */
    private final IOverlayDataStore _dataStore;
    private final PlaySlideshowTaskFactory _playSlideshowTaskFactory;
    private final SignalFactory _signalFactory;
    private final ThreadUtils _threadUtils;
    private final OverlayTracker _tracker;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final SignalFactory.SignalImpl<Event> _eventSignal;
    private final SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;

    /**
     * The order of this list is the iteration order of overlay.states, and it defines what next
     * and previous mean.
     */
    private final List<StateView> _stateViews = new ArrayList<StateView>();
    /**
     * The default state if it exists, otherwise the first state, or null when there are no states;
     * reset actions return to it.
     */
    private final StateView _initialState;
    /**
     * Null means no state is shown, for example when the overlay is hidden until triggered.
     */
    private StateView _currentState;

    private final Object _synchronizer = new Object();
    /**
     * This field and the next two are set only while a cross-fade runs. finishAnimation uses them
     * to end the fade early, and the completion handler clears them.
     */
    private SlideshowAnimator _animator = null;
    private StateView _fadingOutState = null;
    private ExecutionDelegate _animationDelegate = null;
    /**
     * Non-null only while a slideshow plays; stopSlideshow and the task's finish clear it.
     */
    private PlaySlideshowTask _slideshowTask = null;

    /**
     * Cleared on unfocus, so the enter-view event can fire again on the next focus while in view.
     */
    private boolean _enteredView = false;

    /**
     * Swipe distance of the current gesture, positive towards the next state, and whether the
     * gesture already changed the state.
     */
    private int _swipeDistance = 0;
    private boolean _swiped = false;

    /**
     * A single instance reused for each deferred state dispatch posted from onInView.
     */
    private final Runnable _dispatchCurrentStateRunnable = new Runnable() {
        @Override
        public void run() {
            dispatchCurrentState();
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Each gesture starts with zero distance and no swipe done yet.
            _swipeDistance = 0;
            _swiped = false;
            return _overlay.swipeBehavior != MultiStateOverlay.SwipeBehavior.NONE;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D scrollDirections) {
            // Only the axis of the swipe behavior counts, and a scroll along the other axis gives
            // null. Every behavior other than the two horizontal ones, NONE included, is treated
            // as vertical here.
            int direction = isHorizontalSwipe() ? scrollDirections.x : scrollDirections.y;
            if (direction == 0) {
                return null;
            }
            ScrollDescriptor descriptor = new ScrollDescriptor();
            // The delta keeps the requested direction on the swipe axis and zero on the other
            // axis; for example, horizontal with x = -1 gives (-1, 0).
            descriptor.delta.set(isHorizontalSwipe() ? direction : 0, isHorizontalSwipe() ? 0 : direction);
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D scrollDirections, Vector2D scrollAmount, ScrollDescriptor descriptor) {
            // the swipe is taken whole, so the page does not move under the overlay
            Vector2D consumed = isHorizontalSwipe() ? new Vector2D(scrollAmount.x, 0) : new Vector2D(0, scrollAmount.y);
            // The signed total that onUp compares with a quarter of the overlay's size on the
            // swipe axis.
            _swipeDistance += isHorizontalSwipe() ? consumed.x : consumed.y;
            descriptor.consumed.set(consumed.x, consumed.y);
            return consumed;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A velocity of -1200 on the swipe axis calls swipe(true), which means towards the
            // next state before any reverse setting is applied. A fling with zero velocity on that
            // axis is left unhandled.
            float velocity = isHorizontalSwipe() ? velocityX : velocityY;
            if (velocity == 0) {
                return false;
            }
            swipe(velocity < 0);
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            // Example: an 800-pixel-wide horizontal overlay needs a drag of more than 200 pixels,
            // so a 150-pixel drag does nothing. Checking _swiped keeps a fling that already
            // changed the state from changing it a second time.
            int size = isHorizontalSwipe() ? getWidth() : getHeight();
            if (!_swiped && Math.abs(_swipeDistance) > size / 4) {
                swipe(_swipeDistance > 0);
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The event is dispatched in every case. The return value only reports whether the
            // overlay has its own click binding with a null target.
            dispatchEvent(OnEventOverlayBinding.Type.CLICK);
            return hasEventBinding(OnEventOverlayBinding.Type.CLICK);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            dispatchEvent(OnEventOverlayBinding.Type.DOUBLECLICK);
            return hasEventBinding(OnEventOverlayBinding.Type.DOUBLECLICK);
        }
    };

    public MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore,
                                 Context context, Orientation orientation, OverlayFactory overlayFactory,
                                 ActivityLifecycleService activityLifecycleService,
                                 PlaySlideshowTaskFactory playSlideshowTaskFactory, SignalFactory signalFactory,
                                 ThreadUtils threadUtils, OverlayBindingActionService bindingService) {
        super(context);
        _article = article;
        _overlay = overlay;
        _dataStore = dataStore;
        _playSlideshowTaskFactory = playSlideshowTaskFactory;
        _signalFactory = signalFactory;
        _threadUtils = threadUtils;
        // A single tracker typed as SLIDESHOW is created here and handed to each state view as it
        // is built.
        _tracker = new OverlayTracker(overlay, article, OverlayType.SLIDESHOW);
        _eventSignal = signalFactory.createSignal();
        _propertyChangeSignal = signalFactory.createSignal();

        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        // Each state is added as a child in iteration order, so all states overlap in this group.
        for (MultiStateOverlay.State state : overlay.states.values()) {
            StateView stateView = overlayFactory.createStateView(context, article, state, dataStore, orientation, _tracker);
            // every state starts hidden; the current one is shown below
            stateView.getLifecycleDelegate().addVisibilityBlocker(this);
            _stateViews.add(stateView);
            addView(stateView);
        }

        // A default state id that matches no state falls back to the first state; with no states
        // at all the initial state stays null.
        StateView initialState = overlay.defaultState != null ? findState(overlay.defaultState.id) : null;
        if (initialState == null && !_stateViews.isEmpty()) {
            initialState = _stateViews.get(0);
        }
        _initialState = initialState;

        // A state name stored by an earlier onExitFar takes precedence over the default. A stored
        // name that matches no state leaves the overlay with no current state.
        Object storedState = dataStore.retrieveDataForOverlay(overlay);
        if (storedState instanceof String) {
            _currentState = findState((String) storedState);
        } else {
            _currentState = overlay.hiddenUntilTriggered ? null : _initialState;
        }
        // Only the chosen state loses this view's visibility blocker; the other states keep it.
        if (_currentState != null) {
            _currentState.getLifecycleDelegate().removeVisibilityBlocker(this);
        }

        // Each callback passes the event on to every state view, hidden ones included, so all
        // states follow this overlay's lifecycle.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, signalFactory) {
            @Override
            public void onInView() {
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onInView();
                }
                super.onInView();
                _tracker.trackView();
                // after the other overlays of the page have registered their bindings
                _threadUtils.postOnUiThread(_dispatchCurrentStateRunnable, 0, true);
                // enterView also requires focus, so the event fires here or in onFocus, whichever
                // of the two conditions is met last.
                enterView();
            }

            @Override
            public void onNear(int priority, WindowLocation location) {
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onNear(priority, location);
                }
                super.onNear(priority, location);
            }

            @Override
            public void onFar(int priority, WindowLocation location) {
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onFar(priority, location);
                }
                super.onFar(priority, location);
            }

            @Override
            public void onOutside() {
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onOutside();
                }
                super.onOutside();
            }

            @Override
            public void onExitFar() {
                // Playback stops and the current state name is stored before the states exit. A
                // null name makes a later view fall back to its default state, because it is not a
                // String.
                stopSlideshow();
                _dataStore.storeDataForOverlay(_overlay, _currentState != null ? _currentState.getName() : null);
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onExitFar();
                }
                super.onExitFar();
            }

            @Override
            public void onFocus() {
                super.onFocus();
                // Only the current state is activated; the others stay inactive.
                if (_currentState != null) {
                    _currentState.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
                }
                enterView();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                // Allows enter-view to fire again once the overlay is focused in view.
                _enteredView = false;
                stopSlideshow();
                for (StateView stateView : _stateViews) {
                    // Every state, the current one included, drops to NONE while the overlay is
                    // unfocused; onFocus activates the current state again.
                    stateView.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
                }
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                // the states show their content as it becomes ready
                return IContentLifecycle.ReadyState.FULL;
            }
        };
    }

    // ----------------------------------------------------------
    // States
    // ----------------------------------------------------------

    private StateView findState(String id) {
        // Linear search by name. It returns null when no state has that name, and callers treat
        // null as not found.
        for (StateView stateView : _stateViews) {
            if (stateView.getName().equals(id)) {
                return stateView;
            }
        }
        return null;
    }

    /**
     * Cross-fades from the current state to the given one (null hides the overlay) and tells the
     * delegate, if any, once the fade is over.
     */
    private void changeState(final StateView state, int duration, final ExecutionDelegate delegate) {
        // When the target is already current there is no fade and the delegate is told at once;
        // this also covers going from null to null.
        if (state == _currentState) {
            if (delegate != null) {
                delegate.done();
            }
            return;
        }
        // A fade that is still running is ended first, so its old state is reset and its delegate
        // told before the new fade reuses these fields.
        finishAnimation();

        final StateView oldState = _currentState;
        // _currentState changes right away, before the fade, so actions and slideshow steps that
        // arrive during the fade start from the new state.
        _currentState = state;
        if (oldState != null) {
            oldState.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_INACTIVE);
        }
        // The incoming state is activated only while the overlay is focused; when unfocused,
        // onFocus activates it later.
        if (state != null && _lifecycleDelegate.isFocused()) {
            state.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
        }

        _fadingOutState = oldState;
        _animationDelegate = delegate;
        _animator = new SlideshowAnimator(this, state, oldState, duration, _signalFactory, _synchronizer);
        _animator.setAnimationsCompleteHandler(new Signal.Handler<StateView>() {
            @Override
            public void onDispatch(StateView fadeInView) {
                // When the fade completes, the outgoing state is reset and set to NONE, the fade
                // fields are cleared, and then the delegate is told. finishAnimation does the same
                // steps when a fade is cut short.
                if (oldState != null) {
                    oldState.resetToInitialState();
                    oldState.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
                }
                _animator = null;
                _fadingOutState = null;
                _animationDelegate = null;
                if (delegate != null) {
                    delegate.done();
                }
            }
        });
        _animator.start();
        // The new state id is published as the fade starts, so bound views such as slideshow
        // buttons follow it without waiting.
        dispatchCurrentState();
    }

    /**
     * Ends a running cross-fade at once.
     */
    private void finishAnimation() {
        // Does nothing when no fade is running.
        if (_animator != null) {
            _animator.cancel();
            _animator = null;
            if (_fadingOutState != null) {
                _fadingOutState.resetToInitialState();
                _fadingOutState.onStateTransitionBegin(StateView.ActiveStateChange.NONE);
                _fadingOutState = null;
            }
            // The field is cleared before done is called, so the delegate is told only once even
            // if done leads to another state change.
            ExecutionDelegate delegate = _animationDelegate;
            _animationDelegate = null;
            if (delegate != null) {
                delegate.done();
            }
        }
    }

    /**
     * Moves to the next (or previous) state. At the end it wraps around, unless stopAtEnd is set.
     *
     * @return false if there was no state to move to
     */
    private boolean goToNextState(boolean forward, boolean stopAtEnd, int duration, ExecutionDelegate delegate) {
        int count = _stateViews.size();
        if (count == 0) {
            return false;
        }
        int index;
        // With no current state, forward starts at the first state and backward starts at the
        // last.
        if (_currentState == null) {
            index = forward ? 0 : count - 1;
        } else {
            index = _stateViews.indexOf(_currentState) + (forward ? 1 : -1);
            if (index < 0 || index >= count) {
                if (stopAtEnd) {
                    return false;
                }
                // Wraps around; for example, with a count of 4, index -1 becomes 3 and index 4
                // becomes 0.
                index = (index + count) % count;
            }
        }
        changeState(_stateViews.get(index), duration, delegate);
        return true;
    }

    /**
     * Whether the current state is the last one in the given direction.
     */
    private boolean isAtEnd(boolean forward) {
        // indexOf returns -1 when no state is current, so a hidden overlay is never at the end.
        int index = _stateViews.indexOf(_currentState);
        return index >= 0 && index == (forward ? _stateViews.size() - 1 : 0);
    }

    private void swipe(boolean towardsNext) {
        // Marks the gesture as handled, so onUp does not swipe again.
        _swiped = true;
        stopSlideshow();
        _tracker.trackStart(false);
        boolean reverse = _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE
                || _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE;
        // Example: with HORIZONTAL_REVERSE and towardsNext true, forward is false. Without
        // circular view, swiping stops at the first and last states instead of wrapping.
        goToNextState(towardsNext != reverse, !_overlay.circularViewEnabled, _overlay.stateTransitionDuration, null);
    }

    private boolean isHorizontalSwipe() {
        return _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL
                || _overlay.swipeBehavior == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE;
    }

    private void stopSlideshow() {
        if (_slideshowTask != null) {
            // The field is cleared before stop is called, so a nested call to stopSlideshow during
            // the cancel finds nothing to stop.
            PlaySlideshowTask task = _slideshowTask;
            _slideshowTask = null;
            task.stop();
        }
    }

    /**
     * Sends the enter-view event once each time the overlay is in view and focused.
     */
    private void enterView() {
        // Both focus and the in-view state are required, and the flag limits the event to once
        // until unfocus clears it.
        if (!_enteredView && _lifecycleDelegate.isFocused()
                && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
            _enteredView = true;
            dispatchEvent(OnEventOverlayBinding.Type.ENTERVIEW);
        }
    }

    // ----------------------------------------------------------
    // IOverlayActionTarget
    // ----------------------------------------------------------

    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        // Every action is reposted to the UI thread and runs later, even when it arrives from that
        // thread.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeActionOnUiThread(action, delegate);
            }
        }, 0, false);
    }

    private void executeActionOnUiThread(OverlayAction action, ExecutionDelegate delegate) {
        // Each branch either passes the delegate on to changeState, goToNextState or a new
        // slideshow task, or calls done on it directly.
        if (action instanceof ChangeStateOverlayAction) {
            StateView state = findState(((ChangeStateOverlayAction) action).state);
            if (state == null) {
                DpsLog.w(DpsLogCategory.MSO, "No state %s in %s", ((ChangeStateOverlayAction) action).state, _overlay.id);
                delegate.done();
            } else {
                stopSlideshow();
                changeState(state, _overlay.stateTransitionDuration, delegate);
            }
        } else if (action instanceof NextStateOverlayAction) {
            NextStateOverlayAction next = (NextStateOverlayAction) action;
            stopSlideshow();
            if (!goToNextState(next.isForwardDirection, next.stopAtEnd, _overlay.stateTransitionDuration, delegate)) {
                delegate.done();
            }
        } else if (action instanceof PlaySlideshowOverlayAction) {
            PlaySlideshowOverlayAction play = (PlaySlideshowOverlayAction) action;
            // Example: a toggle play while a slideshow runs only stops it. A non-toggle play
            // restarts the slideshow from the current state, and the old task's delegate is
            // cancelled.
            boolean wasPlaying = _slideshowTask != null;
            stopSlideshow();
            if (wasPlaying && play.toggle) {
                delegate.done();
            } else {
                _slideshowTask = _playSlideshowTaskFactory.createTask(this, play, delegate);
                _slideshowTask.start();
            }
        } else if (action instanceof StopOverlayAction || action instanceof PauseOverlayAction) {
            stopSlideshow();
            delegate.done();
        } else if (action instanceof ResetOverlayAction) {
            stopSlideshow();
            // Reset returns to the initial state, or hides the overlay when it is hidden until
            // triggered.
            changeState(_overlay.hiddenUntilTriggered ? null : _initialState, _overlay.stateTransitionDuration, delegate);
        } else if (action instanceof SetPropertyOverlayAction
                && STATE_PROPERTY.equals(((SetPropertyOverlayAction) action).propertyName)) {
            // Only the state property is handled here; other property names fall through to the
            // final branch. An unknown state id leaves any slideshow running.
            StateView state = findState(((SetPropertyOverlayAction) action).propertyValue);
            if (state != null) {
                stopSlideshow();
                changeState(state, _overlay.stateTransitionDuration, delegate);
            } else {
                delegate.done();
            }
        } else {
            delegate.done();
        }
    }

    // ----------------------------------------------------------
    // IBindableOverlayView
    // ----------------------------------------------------------

    @Override
    public void handleMatch(MatchOverlayBinding match, boolean forceUpdate) {
    }

    @Override
    public void registerChildrenForBinding(OverlayBindingActionService binder) {
        // Children of every state are registered with the binder, whether the state is shown or
        // not.
        for (StateView stateView : _stateViews) {
            stateView.registerChildrenForBinding(binder);
        }
    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService actionService) {
        for (StateView stateView : _stateViews) {
            stateView.unregisterChildrenForBinding(actionService);
        }
    }

    @Override
    public Signal<Event> getEventSignal() {
        return _eventSignal;
    }

    @Override
    public Signal<PropertyChange> getPropertyChangeSignal() {
        return _propertyChangeSignal;
    }

    private void dispatchEvent(OnEventOverlayBinding.Type type) {
        Event event = new Event();
        event.type = type;
        // Listeners receive this view as the source of the event.
        event.view = this;
        _eventSignal.dispatch(event);
    }

    private void dispatchCurrentState() {
        PropertyChange change = new PropertyChange();
        change.name = STATE_PROPERTY;
        // A null value means no state is shown.
        change.value = _currentState != null ? _currentState.getName() : null;
        change.view = this;
        _propertyChangeSignal.dispatch(change);
    }

    /**
     * Whether the overlay's own bindings react to the event (so that it counts as handled).
     */
    private boolean hasEventBinding(OnEventOverlayBinding.Type type) {
        // Only on-event bindings with a null target and the matching type count.
        for (IOverlayBinding binding : _overlay.bindings) {
            if (binding instanceof OnEventOverlayBinding && ((OnEventOverlayBinding) binding).type == type
                    && ((OnEventOverlayBinding) binding).target == null) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------
    // IOverlayView / IContent
    // ----------------------------------------------------------

    @Override
    public MultiStateOverlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        int estimate = 0;
        // The sum covers every state, shown or hidden.
        for (StateView stateView : _stateViews) {
            estimate += stateView.getMemoryEstimate(state);
        }
        return estimate;
    }

    @Override
    public boolean setLayerType(int layerType) {
        boolean changed = false;
        for (StateView stateView : _stateViews) {
            // The call comes first in the expression, so every state gets the new layer type; the
            // result is true if any state changed.
            changed = stateView.setLayerType(layerType) || changed;
        }
        return changed;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    // ----------------------------------------------------------
    // Gestures
    // ----------------------------------------------------------

    @Override
    public OnGestureListener getOnGestureListener() {
        // The same listener serves as both the gesture and the double-tap listener, so taps and
        // swipes share its fields.
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    // ----------------------------------------------------------
    // IScalableContent and layout
    // ----------------------------------------------------------

    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport, boolean updateRendering) {
        for (StateView stateView : _stateViews) {
            stateView.setScalingFactor(anchorScalingFactor, scalingFactor, viewport, updateRendering);
        }
        // Layout is requested after the states are rescaled, so onMeasure and onLayout size them
        // again.
        requestLayout();
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean updateRendering) {
        for (StateView stateView : _stateViews) {
            stateView.setViewportWhenScaled(viewport, updateRendering);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the states size themselves from this overlay's bounds and their scale
        for (StateView stateView : _stateViews) {
            // Each state receives this overlay's own specs, and the overlay takes exactly the
            // given sizes whatever the states measure.
            stateView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (StateView stateView : _stateViews) {
            // All states are placed at the top-left corner, so the states of a cross-fade cover
            // each other.
            stateView.layout(0, 0, stateView.getMeasuredWidth(), stateView.getMeasuredHeight());
        }
    }
}
