/*
 * Shared, injectable entry point for building the concrete lifecycle delegates. Each method passes
 * its arguments unchanged to the delegate's package-private constructor, so code outside this
 * package gets HTML asset and web overlay delegates through this factory.
 */
package com.adobe.dpspub.engage.android.content.delegates;

import com.adobe.dpspub.engage.android.content.HtmlAssetView;
import com.adobe.dpspub.engage.android.content.LoadPriority;
import com.adobe.dpspub.engage.android.content.overlays.web.WebOverlayView;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentLifecycleDelegateFactory {

  @Inject
  public ContentLifecycleDelegateFactory() {
  }

  public HtmlAssetLifecycleDelegate createHtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
    return new HtmlAssetLifecycleDelegate(htmlAssetView, contentType, signalFactory);
  }

  /**
   * With shouldAutoStart on and an autoStartDelay of 0, the resulting delegate loads its view as
   * soon as it comes near or into view.
   */
  public WebOverlayLifecycleDelegate createWebOverlayLifecycleDelegate(WebOverlayView webOverlayView, boolean shouldAutoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityService, SignalFactory signalFactory) {
    return new WebOverlayLifecycleDelegate(webOverlayView, shouldAutoStart, autoStartDelay, executor, activityService, signalFactory);
  }
}
