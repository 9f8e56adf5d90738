package com.adobe.dpspub.engage.android.content.delegates;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.adobe.dpspub.engage.android.content.overlays.OverlayLifecycleDelegate;
import com.adobe.dpspub.engage.android.content.overlays.web.WebOverlayView;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

/**
 * Loads web overlay content according to window position and auto-start settings; an auto-start
 * delay of 0 means content loads as soon as it is near or in view.
 */
public class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate {

  private final WebOverlayView _webOverlayView;
  private final boolean _shouldAutoStart;
  private final int _autoStartDelay;
  private final Object _loadContentLock = new Object();

  private Runnable _loadRunnable = new Runnable() {
    @Override
    public void run() {
      _webOverlayView.loadContent();
    }
  };
  private Runnable _unloadRunnable = new Runnable() {
    @Override
    public void run() {
      _webOverlayView.unloadContent();
    }
  };

  WebOverlayLifecycleDelegate(WebOverlayView webOverlayView, boolean shouldAutoStart, int autoStartDelay, Executor autoStartExecutor, ActivityLifecycleService activityService, SignalFactory signalFactory) {
    super(webOverlayView, shouldAutoStart, autoStartDelay, autoStartExecutor, activityService, signalFactory);
    _webOverlayView = webOverlayView;
    _autoStartDelay = autoStartDelay;
    _shouldAutoStart = shouldAutoStart;
  }

  @Override
  public void onAutoStart() {
    super.onAutoStart();
    DpsLog.d(DpsLogCategory.WEBVIEW, "onAutoStart()");
    // Tracking is recorded before the load is posted.
    if (_shouldAutoStart) {
      _webOverlayView.getTracker().trackStart(true);
      loadContent();
    }
  }

  /* (non-Javadoc)
   * @see com.adobe.dpspub.engage.android.content.overlays.OverlayLifecycleDelegate#canAutoStart()
   */
  @Override
  protected boolean canAutoStart() {
    // Can auto start if in view, focused, and no visibility blocker other than the overlay itself
    return 
        _state == LifecycleState.IN_VIEW && _isFocused && 
        (_visibilityBlockers.isEmpty() || (_visibilityBlockers.size() == 1 && _visibilityBlockers.contains(_webOverlayView)));
  }

  @Override
  public void onInView() {
    super.onInView();
    DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");

    // If auto start content is loaded right away, still can't be ready
    // to display until auto start occurs
    if (_shouldAutoStart && _autoStartDelay == 0) {
      loadContent();
    } else {
      setReadyState(ReadyState.FULL);
    }
  }

  @Override
  public void onNear(int priority, WindowLocation location) {
    // Captured before super overwrites _state.
    LifecycleState previousState = _state;
    super.onNear(priority, location);
    DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");

    // Transitioning to near after having been greater than near
    if (previousState.ordinal() > LifecycleState.NEAR.ordinal()) {
      // hide keyboard if it was up
      InputMethodManager imm = (InputMethodManager) this._webOverlayView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      // Flag 0 requests a plain hide with no extra conditions.
      imm.hideSoftInputFromWindow(_webOverlayView.getWindowToken(), 0);
      this._webOverlayView.clearFocus();
    }

    // If auto start content is loaded right away then
    // normally we expect it to have loaded already, but we
    // load it again in case it failed to load.
    if (_shouldAutoStart && _autoStartDelay == 0) {
      loadContent();
    }
  }

  @Override
  public void onOutside() {
    // Unload only when coming from FAR or closer; a repeat onOutside, or one coming from EXIT_FAR,
    // posts nothing.
    LifecycleState previousState = _state;
    super.onOutside();
    DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");
    if (previousState.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
      unloadContent();
    }
    // Auto start is reset even when no unload was posted.
    resetAutoStart();
  }

  @Override
  public void onExitFar() {
    super.onExitFar();
    DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
    unloadContent();
    resetAutoStart();
  }

  @Override
  public void onUnfocus() {
    super.onUnfocus();
    DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");

    // When auto start content is unfocused while still near/inview, we want
    // to defer the unload operation until the next load.
    // Otherwise we want to make sure the content is unloaded.
    if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal() && _shouldAutoStart && _autoStartDelay == 0) {
      _webOverlayView.forceNextReload();
    } else {
      unloadContent();
    }
  }

  private void loadContent() {
    postExclusively(_loadRunnable);
  }

  private void unloadContent() {
    postExclusively(_unloadRunnable);
  }

  /**
   * Cancels any pending load or unload before posting, so the latest request wins. The lock keeps
   * cancel and post together across threads.
   */
  private void postExclusively(Runnable runnable){
    synchronized (_loadContentLock) {
      removeSupercededCallbacks();
      _webOverlayView.post(runnable);
    }
  }

  private void removeSupercededCallbacks() {
    _webOverlayView.removeCallbacks(_unloadRunnable);
    _webOverlayView.removeCallbacks(_loadRunnable);
  }
}
