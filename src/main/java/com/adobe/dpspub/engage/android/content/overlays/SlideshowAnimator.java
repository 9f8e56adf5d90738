/*
 * Crossfades between two StateViews: one fades in (alpha 0 to 1) while the other fades out (alpha
 * 1 to 0), both in one injected AnimatorSet that listens back to this object. Call start() to
 * begin; the end of the set, or cancel(), runs terminate(), which blocks the outgoing view's
 * visibility, keyed by the multi-state overlay view. Only a completed run reports the incoming
 * view to the completion handler. start() and terminate() both lock the caller-supplied
 * synchronizer, so a cancel cannot interleave with a start.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

/**
 * Itself the AnimatorSet's listener; only onAnimationEnd does any work.
 */
public class SlideshowAnimator implements Animator.AnimatorListener {
    @Inject
    AnimatorSetFactory _animatorSetFactory;

    private final MultiStateOverlayView _msoView;
    private final StateView _fadeInView;
    private final StateView _fadeOutView;
    /**
     * Lock object shared with the caller, so several animators and their owner can serialize start
     * and cancel against one another.
     */
    private final Object _synchronizer;

    private final AnimatorSet _animatorSet;
    private final boolean _needsSoftwareRendering;

    private Signal.Handler<StateView> _handler;
    /**
     * Set only by a cancel; it also makes every later terminate() do nothing, including the nested
     * end callback.
     */
    private boolean _isCanceled = false;
    /**
     * Set by any termination, full or cancelled; once set, start() does nothing.
     */
    private boolean _isTerminated = false;

    /**
     * Constructs an animator object to be used to handle the process of crossfading two states. At
     * least one state must be provided.
     */
    public SlideshowAnimator(MultiStateOverlayView msoView, StateView fadeInView, StateView fadeOutView, int duration,
            SignalFactory signalFactory, Object synchronizer) {
        // Must run before createAnimatorSet() below, because that call uses the injected field.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Either view may be null, but not both. With only a fade-in view, this is a plain
        // fade-in. With only a fade-out view, it is a plain fade-out.
        if (fadeInView == null && fadeOutView == null) {
            throw new InvalidParameterException("Cannot create a crossfade animation without at least one view object.");
        }

        _msoView = msoView;
        _fadeInView = fadeInView;
        _fadeOutView = fadeOutView;
        _synchronizer = synchronizer;

        _animatorSet = _animatorSetFactory.createAnimatorSet();

        Collection<Animator> animators = new ArrayList<>();
        if (fadeInView != null) {
            Animator animator = ObjectAnimator.ofFloat(_fadeInView, "alpha", 0.0f, 1.0f);
            animator.setDuration(duration);
            animators.add(animator);
        }

        if (fadeOutView != null) {
            Animator animator = ObjectAnimator.ofFloat(_fadeOutView, "alpha", 1.0f, 0.0f);
            animator.setDuration(duration);
            animators.add(animator);
        }

        // The set reports completion back here through onAnimationEnd, which calls
        // terminate(true).
        _animatorSet.addListener(this);
        _animatorSet.playTogether(animators);

        // Software layers are used only on API level 15 (ICE_CREAM_SANDWICH_MR1). start() switches
        // to them, and a cancel switches back to hardware layers.
        _needsSoftwareRendering = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public void setAnimationsCompleteHandler(Signal.Handler<StateView> handler) {
        _handler = handler;
    }

    public void start() {
        synchronized (_synchronizer) {
            if (!_isTerminated) {
                if (_fadeInView != null) {
                    if (_needsSoftwareRendering) {
                        _fadeInView.setLayerType(View.LAYER_TYPE_SOFTWARE);
                    }
                    // Removes the blocker keyed by the multi-state overlay view, so the incoming
                    // state may be shown as its alpha rises.
                    _fadeInView.getLifecycleDelegate().removeVisibilityBlocker(_msoView);
                }

                if (_fadeOutView != null) {
                    if (_needsSoftwareRendering) {
                        _fadeOutView.setLayerType(View.LAYER_TYPE_SOFTWARE);
                    }
                }
                _animatorSet.start();
            }
        }
    }

    public void cancel() {
        terminate(false);
    }

    public boolean isCanceled() {
        return _isCanceled;
    }

    /**
     * fullTransition is true when the animation ended by itself and false for cancel(). The checks
     * and writes all happen under the shared lock.
     */
    private void terminate(boolean fullTransition) {
        synchronized (_synchronizer) {
            if (!_isCanceled) {
                _isTerminated = true;
                if (!fullTransition) {
                    // Set before end() on purpose. end() makes the set call onAnimationEnd, which
                    // calls terminate(true) again on this thread; the reentrant lock lets that
                    // call in, and this flag turns it into a no-op, so the handler does not fire
                    // for a cancel.
                    _isCanceled = true;
                    if (_animatorSet.isRunning()) {
                        _animatorSet.end();
                    }

                    if (_fadeInView != null) {
                        if (_needsSoftwareRendering) {
                            _fadeInView.setLayerType(View.LAYER_TYPE_HARDWARE);
                        }
                    }

                    if (_fadeOutView != null) {
                        if (_needsSoftwareRendering) {
                            _fadeOutView.setLayerType(View.LAYER_TYPE_HARDWARE);
                        }
                    }
                }

                if (_fadeOutView != null) {
                    // Runs for both completion and cancel: the outgoing state is hidden again
                    // under the same key that start() removed from the incoming one.
                    _fadeOutView.getLifecycleDelegate().addVisibilityBlocker(_msoView);
                }

                if (fullTransition && _handler != null) {
                    // Only a natural end dispatches. The argument is the incoming view, which is
                    // null when only a fade-out was set up.
                    _handler.onDispatch(_fadeInView);
                }
            }
        }
    }

    // ----------------------------------------------------------
    // @Implements AnimatorListener
    // ----------------------------------------------------------

    @Override
    public void onAnimationStart(Animator animator) {
        // Intentionally blank
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        // Intentionally blank
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // A cancelled run never gets here with effect: the re-entrant call made by end() is
        // ignored because _isCanceled is already set.
        terminate(true);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Intentionally blank
    }
}
