/*
 * Drives an HtmlAssetView's loading from lifecycle events. Coming near or into view loads it,
 * moving to OUTSIDE or EXIT_FAR unloads it, and losing focus while still nearby only marks the
 * view to reload next time. Load and unload requests are posted to the view's message queue. Each
 * new request cancels whichever one is still pending, so only the latest request runs.
 */
package com.adobe.dpspub.engage.android.content.delegates;

import com.adobe.dpspub.engage.android.content.HtmlAssetView;
import com.adobe.dpspub.engage.android.content.LoadPriority;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.folioview.controller.WindowLocation;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

public class HtmlAssetLifecycleDelegate extends ContentLifecycleDelegate {

  private final HtmlAssetView _htmlAssetView;
  /**
   * Guards the cancel-then-post pair so two threads cannot interleave and leave both runnables
   * queued.
   */
  private final Object _loadContentLock = new Object();

  private Runnable _loadRunnable = new Runnable() {
    @Override
    public void run() {
      _htmlAssetView.loadContent();
    }
  };
  private Runnable _unloadRunnable = new Runnable() {
    @Override
    public void run() {
      _htmlAssetView.unloadContent();
    }
  };

  HtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
    super(htmlAssetView, contentType, signalFactory);
    _htmlAssetView = htmlAssetView;
  }

  @Override
  public void onInView() {
    super.onInView();
    DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");
    loadContent();
  }

  @Override
  public void onNear(int priority, WindowLocation location) {
    super.onNear(priority, location);
    DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");
    loadContent();
  }

  @Override
  public void onOutside() {
    super.onOutside();
    DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");
    unloadContent();
  }

  @Override
  public void onExitFar() {
    super.onExitFar();
    DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
    unloadContent();
  }

  @Override
  public void onUnfocus() {
    super.onUnfocus();
    DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");

    // When content is unfocused while still near/inview, we want
    // to defer the unload operation until the next load.
    // However if the content is outside or exit far, we want to 
    // make sure the content is unloaded.
    if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
      _htmlAssetView.forceNextReload();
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

  private void postExclusively(Runnable runnable){
    // Because both runnables are removed before posting, an unload posted right after a load
    // replaces it; a quick NEAR then OUTSIDE leaves only the unload queued.
    synchronized (_loadContentLock) {
      removeSupercededCallbacks();
      _htmlAssetView.post(runnable);
    }
  }

  private void removeSupercededCallbacks() {
    _htmlAssetView.removeCallbacks(_unloadRunnable);
    _htmlAssetView.removeCallbacks(_loadRunnable);
  }
}
