/*
 * Stacks up to three content children, an optional background, a required foreground and an
 * optional viewport, and fans each lifecycle event from its own delegate out to them before
 * handling it itself. Its ready state is derived from the foreground's, falling back to the
 * background's when the foreground has none. When the foreground's visibility blocker is lifted,
 * the foreground fades in over the background on the UI thread. A request made off the main thread
 * before the view has a Handler is held until onAttachedToWindow. If the foreground drops out of
 * full readiness, the fade is cancelled and the foreground is blocked again. Scaling calls go to
 * every child, and the viewport child also gets a rect translated into its own position.
 */
package com.adobe.dpspub.engage.android.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.content.delegates.ContentLifecycleDelegate;
import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.UiUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Transition view that "crossfades" from an optional "background" view to a "foreground" view
 * by fading in the foreground view on top of the background view.
 * Crossfade can be disabled by setting the crossfade duration to 0.
 */
public class CrossfadeView
    extends ViewGroup
    implements
        IContent, IScalableContent,
        OnImmediateScreenChangeListener {

  /**
   * Set by the application graph inside the constructor, before any main-thread check or posting
   * relies on it.
   */
  @Inject
  /*package*/ ThreadUtils _threadUtils;

  /**
   * May be null; every use below checks for null first.
   */
  protected /*nullable*/ final IContent _backgroundView;
  protected final IContent _foregroundView;
  /**
   * Checked in the constructor to implement IScalableContent, because the scaling methods cast it.
   */
  protected final IContent _viewportView;
  private final int _crossfadeDuration;

  /**
   * Assigned only when a background view exists.
   */
  private Signal.Handler<IContent> _backgroundReadyHandler = null;
  /**
   * Null when there is no background; final, so both constructor branches assign it.
   */
  private final Signal.Handler<Integer> _foregroundChangingVisibilityHandler;
  private final Signal.Handler<IContent> _foregroundReadyHandler;
  /**
   * Records a crossfade requested off the main thread while getHandler() was null, so
   * onAttachedToWindow can start it. Its monitor also serializes that Handler check against
   * attachment.
   */
  private final AtomicBoolean _needsCrossfadeOnAttach = new AtomicBoolean(false);
  /**
   * True from a crossfade request until the animation ends, a cancel clears it, or a zero duration
   * finishes at once. While true, the VISIBLE handler does not block the background.
   */
  private final AtomicBoolean _crossfadeToForegroundInitiated = new AtomicBoolean(false);
  /**
   * Last applied scale; setScalingFactor skips an equal scale unless forced.
   */
  private float _viewportViewScale = 1.0f;
  /**
   * Scratch rects reused by both scaling methods, guarded by synchronized(this).
   */
  private final Rect _viewPositionRect = new Rect(0, 0, 0, 0);
  private final Rect _viewportRect = new Rect(0, 0, 0, 0);;
  protected final ContentLifecycleDelegate _lifecycleDelegate;

  public CrossfadeView(
      Context context,
      LoadPriority.ContentType contentType,
      /*nullable*/ IContent backgroundView,
      IContent foregroundView,
      /*nullable*/ IContent viewportView,
      SignalFactory signalFactory,
      int crossfadeDuration) {
    super(context);

    ((MainApplication)context.getApplicationContext())
        .getApplicationGraph().inject(this);

    // Checked after injection but before any field is assigned, so a bad argument leaves no
    // handlers registered on the children.
    if (foregroundView == null)
      throw new IllegalArgumentException("Foreground view was null");
    if ((viewportView != null) && !(viewportView instanceof IScalableContent))
      throw new IllegalArgumentException("Viewport view must implement IScalableContent");

    _backgroundView = backgroundView;
    _foregroundView = foregroundView;
    _viewportView = viewportView;
    _crossfadeDuration = crossfadeDuration;

    // set up lifecycle and sub-component wiring
    _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
      // Each override notifies background, foreground and viewport first and calls super last, so
      // children see the event before this delegate does.
      @Override
      public void onInView() {
        if (_backgroundView !=null)
          _backgroundView.getLifecycleDelegate().onInView();
        _foregroundView.getLifecycleDelegate().onInView();
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().onInView();
        super.onInView();
      }

      @Override
      public void onNear(int priority, WindowLocation location) {
        if (_backgroundView !=null)
          _backgroundView.getLifecycleDelegate().onNear(priority, location);
        _foregroundView.getLifecycleDelegate().onNear(priority, location);
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().onNear(priority, location);
        super.onNear(priority, location);
      }

      @Override
      public void onFar(int priority, WindowLocation location) {
        if (_backgroundView !=null)
          _backgroundView.getLifecycleDelegate().onFar(priority, location);
        _foregroundView.getLifecycleDelegate().onFar(priority, location);
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().onFar(priority, location);
        // Ready state is recomputed after the children handle onFar, so it reflects their updated
        // states.
        CrossfadeView.this.updateReadyState();
        super.onFar(priority, location);
      }

      @Override
      public void onOutside() {
        if (_backgroundView !=null)
          _backgroundView.getLifecycleDelegate().onOutside();
        _foregroundView.getLifecycleDelegate().onOutside();
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().onOutside();
        // Outside the window this view reports NONE, whatever its children report.
        setReadyState(ReadyState.NONE);
        super.onOutside();
      }

      @Override
      public void onExitFar() {
        if (_backgroundView !=null)
          _backgroundView.getLifecycleDelegate().onExitFar();
        _foregroundView.getLifecycleDelegate().onExitFar();
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().onExitFar();
        setReadyState(ReadyState.NONE);
        super.onExitFar();
      }

      // Blockers go to the viewport and foreground only, never the background. The result is the
      // foreground's answer.
      @Override
      public boolean addVisibilityBlocker(Object tag) {
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().addVisibilityBlocker(tag);
        return _foregroundView.getLifecycleDelegate().addVisibilityBlocker(tag);
      }

      // If the foreground actually dropped this blocker, the fade is started. Removing a tag the
      // foreground never held starts nothing.
      @Override
      public boolean removeVisibilityBlocker(Object tag) {
        if (_viewportView != null)
          _viewportView.getLifecycleDelegate().removeVisibilityBlocker(tag);
        boolean blockerRemoved = _foregroundView.getLifecycleDelegate().removeVisibilityBlocker(tag);
        if (blockerRemoved) {
          // The foreground view is now unblocked, fade it in
          postCrossfadeToForegroundView();
        }
        return blockerRemoved;
      }
    };

    // Uses the overridden add/remove above, so the CrossfadeView tag blocks or unblocks the
    // foreground and viewport. When the foreground reaches FULL, removing that tag starts the
    // fade. Below FULL, the pending fade is cancelled and the foreground is hidden again behind
    // the background.
    _foregroundReadyHandler = new Signal.Handler<IContent>() {
      public void onDispatch(IContent content) {
        if (content.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL) {
          // foreground component got knocked out of ready state. block on it again and make sure we're in the right state (background)
          postCancelCrossfadeToForegroundView();
          _lifecycleDelegate.addVisibilityBlocker(CrossfadeView.this);
        } else {
          _lifecycleDelegate.removeVisibilityBlocker(CrossfadeView.this);
        }
        updateReadyState();
      }
    };
    // Registered only after _lifecycleDelegate exists, since the handler calls into it.
    _foregroundView.getLifecycleDelegate().addReadyToDisplayHandler(_foregroundReadyHandler);

    // The background view must be added first so it is on the bottom
    if (_backgroundView != null) {
      // Index -1 appends, so children stack as background, foreground, then viewport on top.
      addView(_backgroundView.getView(), -1);

      // Any change in background readiness can change this view's derived state when the
      // foreground is NONE.
      _backgroundReadyHandler = new Signal.Handler<IContent>() {
        public void onDispatch(IContent content) {
          updateReadyState();
        }
      };
      _backgroundView.getLifecycleDelegate().addReadyToDisplayHandler(_backgroundReadyHandler);


      _foregroundChangingVisibilityHandler = new Signal.Handler<Integer>() {
        @Override
        public void onDispatch(Integer visibility) {
          // Only VISIBLE and INVISIBLE are acted on; any other value, such as GONE, is ignored.
          switch (visibility) {
            case View.VISIBLE:
              if (!_crossfadeToForegroundInitiated.get()) {
                // Don't block on the background view until we're about to become visible (and the foreground view is hidden)
                _backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
              }
              break;
            // Releases the background's blocker even if a fade is in progress.
            case View.INVISIBLE:
              // Once we are about to become invisible release the background view (make sure to do this first if we are doing a crossfade and become invisible)
              _backgroundView.getLifecycleDelegate().removeVisibilityBlocker(CrossfadeView.this);
              break;
          }
        }
      };
      _foregroundView.getLifecycleDelegate()
          .getChangingVisibilitySignal().add(_foregroundChangingVisibilityHandler);
    } else {
      _foregroundChangingVisibilityHandler = null;
    }

    // add foreground view on top
    addView(_foregroundView.getView(), -1);

    if (_viewportView != null) {
      addView(_viewportView.getView(), -1);
    }
  }


  @Override
  public IContentLifecycle getLifecycleDelegate() {
    return _lifecycleDelegate;
  }

  /**
   * Forwarded only when the background is what is showing, that is, the foreground is not FULL and
   * the background implements the listener.
   */
  @Override
  public void onImmediateScreenEnter() {
    if ((_backgroundView instanceof OnImmediateScreenChangeListener)
        && _foregroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL) {
      ((OnImmediateScreenChangeListener) _backgroundView).onImmediateScreenEnter();
    }
  }

  @Override
  public void onImmediateScreenExit() {
    // nothing needed
  }

  /**
   * Example: foreground NONE with background PARTIAL or FULL gives PARTIAL. Foreground NONE with
   * no background gives NONE. Foreground FULL gives FULL regardless of background. A state outside
   * these three cases leaves the current state unchanged.
   */
  private void updateReadyState() {
    switch (_foregroundView.getLifecycleDelegate().getReadyState()) {
      case FULL:
          _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
          break;
      case PARTIAL:
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
        break;
      case NONE:
        // If our background view is partially in a ready state, we are too
        if ((_backgroundView != null) && (_backgroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.NONE)) {
          _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
        } else {
          _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
        }
        break;
    }
  }

  /**
   * The flag is set before anything else because crossfadeToForegroundView does nothing without
   * it. On the main thread the fade runs now. Otherwise, under the lock, an unattached view defers
   * to onAttachedToWindow and an attached one posts _crossfadeRunnable.
   */
  private void postCrossfadeToForegroundView() {
    _crossfadeToForegroundInitiated.set(true);
    if (_threadUtils.isMainThread()) {
      crossfadeToForegroundView();
    } else {
      synchronized (_needsCrossfadeOnAttach) {
        if (getHandler() == null)
          _needsCrossfadeOnAttach.set(true);
        else {
          _threadUtils.postOnUiThread(_crossfadeRunnable, 0, true);
        }
      }
    }
  }

  /**
   * Must run on the UI thread. If a cancel cleared the flag before a posted runnable ran, this
   * does nothing.
   */
  private void crossfadeToForegroundView() {
    if (!_threadUtils.isMainThread())
      throw new RuntimeException("Crossfading must be performed on the ui thread");
    if (_crossfadeToForegroundInitiated.get()) {
      if (_crossfadeDuration > 0) {
        // With duration 300 the foreground's alpha goes from 0 to 1 over 300 ms. fillAfter keeps
        // it opaque after the end.
        final AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(_crossfadeDuration);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
            // nothing to do
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
            // nothing to do
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // The background view is no longer needed behind the foreground view
            if (_backgroundView != null)
              _backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
            _crossfadeToForegroundInitiated.set(false);
          }
        });

        // Starting at the current animation time makes the fade begin on the next frame rather
        // than at an earlier timestamp.
        animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
        _foregroundView.getView().setAnimation(animation);
      } else {
        // A duration of 0 or less skips the animation, so the foreground appears at once.
        _crossfadeToForegroundInitiated.set(false);
      }
    }
  }

  private final Runnable _crossfadeRunnable = new Runnable() {
    @Override
    public void run() {
      crossfadeToForegroundView();
    }
  };

  /**
   * Off the main thread with no Handler, only the deferred request is dropped, so
   * onAttachedToWindow will not start a fade.
   */
  private void postCancelCrossfadeToForegroundView() {
    if (_threadUtils.isMainThread()) {
      cancelCrossfadeToForegroundView();
    } else {
      synchronized (_needsCrossfadeOnAttach) {
        if (getHandler() == null)
          _needsCrossfadeOnAttach.set(false);
        else {
          post(new Runnable() {
            @Override
            public void run() {
              cancelCrossfadeToForegroundView();
            }
          });
        }
      }
    }
  }

  private void cancelCrossfadeToForegroundView() {
    if (!_threadUtils.isMainThread())
      throw new RuntimeException("Crossfading must be performed on the ui thread");
    // getAndSet both tests and clears, so the animation is cleared only when a fade was pending or
    // running.
    if (_crossfadeToForegroundInitiated.getAndSet(false)) {
      _foregroundView.getView().clearAnimation();
    }
  }

  /**
   * After super the view is attached, and the deferred flag is consumed under the same lock the
   * posting code uses. Only a negative duration skips the replay; a zero duration still clears the
   * initiated flag.
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    synchronized (_needsCrossfadeOnAttach) {
      if (_needsCrossfadeOnAttach.getAndSet(false)) {
        if (_crossfadeDuration >= 0) {
          postCrossfadeToForegroundView();
        }
      }
    }
  }

  /**
   * Scales of 0 or less are ignored. Example: stored 1.0 and a new scale of 1.5 applies it; a
   * second 1.5 call without force does nothing. Background and foreground get a null viewport;
   * only the viewport child gets viewWindow, translated by this view's parent-relative bounds.
   */
  @Override
  public void setScalingFactor(float anchorScalingFactor, float scale, Rect viewWindow, boolean force) {
    synchronized (this) {
      if (force || scale != _viewportViewScale) {
        if (scale > 0) {
          _viewportViewScale = scale;

          if (_backgroundView != null)
            ((IScalableContent) _backgroundView).setScalingFactor(anchorScalingFactor, scale, null, force);
          ((IScalableContent) _foregroundView).setScalingFactor(anchorScalingFactor, scale, null, force);
          if (_viewportView != null) {
            _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
            UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, viewWindow, _viewportRect);
            ((IScalableContent) _viewportView).setScalingFactor(anchorScalingFactor, scale, _viewportRect, force);
          }
          requestLayout();
        }
      }
    }
  }

  /**
   * Only the viewport child takes viewport updates, again translated relative to this view's
   * bounds.
   */
  @Override
  public void setViewportWhenScaled(Rect viewWindow, boolean force) {
    synchronized (this) {
      if (_viewportView != null) {
        _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
        UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, viewWindow, _viewportRect);
        ((IScalableContent) _viewportView).setViewportWhenScaled(_viewportRect, force);
      }
    }
  }

  @Override
  public View getView() {
    return this;
  }

  /**
   * Returns false without touching the children, so the group keeps one layer treatment.
   */
  @Override
  public boolean setLayerType(int layerType) {
    // Treat this as a unit (don't recurse the layer type change)
    return false;
  }

  /**
   * Sums every present child. Example: foreground 4 and background 2 with no viewport gives 6.
   */
  @Override
  public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
    int mem = _foregroundView.getMemoryEstimate(state);
    if (_backgroundView != null) {
      mem += _backgroundView.getMemoryEstimate(state);
    }
    if (_viewportView != null) {
      mem += _viewportView.getMemoryEstimate(state);
    }
    return mem;
  }

  /**
   * Takes the spec sizes whatever their mode, and lets each child be at most that size.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
    int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    this.setMeasuredDimension(parentWidth, parentHeight);
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).measure(
          MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
          MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST)
      );
    }
  }

  /**
   * Every child that is not GONE fills this view's full local bounds, whatever its measured size,
   * so the layers line up exactly.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    final int parentLeft = 0;
    final int parentTop = 0;
    final int parentRight = parentLeft + getWidth();
    final int parentBottom = parentTop + getHeight();
    for (int i = 0; i < getChildCount(); i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() != View.GONE) {
        child.layout(parentLeft, parentTop, parentRight, parentBottom);
      }
    }
  }
}
