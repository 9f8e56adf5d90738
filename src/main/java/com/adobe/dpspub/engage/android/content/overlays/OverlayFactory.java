/*
 * Turns a folio overlay model into the view that displays it. It picks a view class from the
 * overlay's runtime type and passes each view only the injected services it uses. Image overlays
 * can become a crossfade of a thumbnail view, a main view and, for PDF assets, a viewport view.
 * Hyperlink overlays are rewritten as button overlays whose click opens the link. Multi-state
 * overlays get this factory itself, so their states are later built through createStateView.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.content.LoadPriority;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.RendererFactory;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.content.overlays.web.WebOverlayView;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.AudioOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ButtonOverlay;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.HyperlinkOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ImageOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ImagePanOverlay;
import com.adobe.dpspub.engage.android.foliomodel.ImageSequenceOverlay;
import com.adobe.dpspub.engage.android.foliomodel.MultiStateOverlay;
import com.adobe.dpspub.engage.android.foliomodel.OnEventOverlayBinding;
import com.adobe.dpspub.engage.android.foliomodel.OpenLinkAction;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.PdfAsset;
import com.adobe.dpspub.engage.android.foliomodel.RasterAsset;
import com.adobe.dpspub.engage.android.foliomodel.ScrollableFrameOverlay;
import com.adobe.dpspub.engage.android.foliomodel.VideoOverlay;
import com.adobe.dpspub.engage.android.foliomodel.WebviewOverlay;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.folioview.model.VideoOverlayViewModel;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.pdf.PdfManager;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.BitmapUtils;
import com.adobe.dpspub.engage.android.utils.MediaUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single instance per object graph. Its dependencies are set by field injection after
 * construction, so none is available inside a constructor.
 */
@Singleton
public class OverlayFactory
{
   @Inject
   SignalFactory _signalFactory;

   @Inject
   MediaPlaybackManager _mediaManager;

   @Inject
   ThreadUtils _threadUtils;

   @Inject
   BackgroundExecutor _executor;

   @Inject
   ActivityLifecycleService _activityLifecycleService;

   @Inject
   RendererFactory _rendererFactory;

   @Inject
   OverlayBindingActionService _bindingService;

   @Inject
   FolioViewModel _folioViewModel;

   @Inject
   FolioViewUtils _folioViewUtils;

   @Inject
   BitmapUtils _bitmapUtils;

   @Inject
   BitmapFactory _bitmapFactory;

   @Inject
   PdfManager _pdfManager;

   @Inject
   MediaUtils _mediaUtils;

   /**
    * Creates a view given an overlay and an orientation, or null for an unsupported overlay type.
    */
   public IOverlayView contentForOverlay(Context context, Article article, Overlay overlay, IOverlayDataStore overlayDataStore, Orientation orientation)
   {
      // Stays null for any overlay type not matched below, and also when a helper finds no asset
      // or bounds for the orientation; callers have to handle a null view.
      IOverlayView content = null;

      // The instanceof checks run in order and the first match wins, so a subtype must be tested
      // before its supertype.
      if (overlay instanceof ImageOverlay)
      {
         content = contentForImageOverlay(context, article, (ImageOverlay) overlay, orientation);
      }
      else if (overlay instanceof HyperlinkOverlay)
      {
         // Can yield null when the hyperlink has no bounds for the requested orientation.
         content = contentForHyperlinkOverlay(context, article, (HyperlinkOverlay) overlay, overlayDataStore, orientation);
      }
      else if (overlay instanceof MultiStateOverlay)
      {
         content = contentForContainerOverlay(context, article, (MultiStateOverlay) overlay, overlayDataStore, orientation);
      }
      else if (overlay instanceof ButtonOverlay)
      {
         content = contentForButtonOverlay(context, article, (ButtonOverlay) overlay, overlayDataStore, orientation);
      }
      else if (overlay instanceof WebviewOverlay)
      {
         content = new WebOverlayView(context, article, (WebviewOverlay) overlay, overlayDataStore, _activityLifecycleService, _signalFactory);
      }
      else if (overlay instanceof VideoOverlay)
      {
         // Video views do not take the raw overlay. They take the view model FolioViewModel keeps
         // for this overlay and article, and the cast assumes that model is a
         // VideoOverlayViewModel.
         content = new VideoOverlayView(context, article, (VideoOverlayViewModel) _folioViewModel.getOverlay(overlay, article), orientation, _bindingService,  _activityLifecycleService, _signalFactory);
      }
      else if (overlay instanceof ScrollableFrameOverlay)
      {
         content = new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay) overlay, orientation, _signalFactory);
      }
      else if (overlay instanceof ImageSequenceOverlay)
      {
         content = new ImageSequenceOverlayView(article, (ImageSequenceOverlay) overlay, context, orientation, _bitmapUtils, _activityLifecycleService);
      }
      else if (overlay instanceof ImagePanOverlay) {
         content = new ImagePanOverlayView(context, article, (ImagePanOverlay) overlay, orientation, _signalFactory);
      }
      else if (overlay instanceof AudioOverlay)
      {
         content = new AudioOverlayView(context, article, (AudioOverlay) overlay, orientation, _bindingService, _executor, _activityLifecycleService, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
      }

      return content;
   }

   /**
    * Any orientation other than PORTRAIT falls back to the landscape asset and thumbnail.
    */
   private IOverlayView contentForImageOverlay(Context context, Article article, ImageOverlay overlay, Orientation orientation)
   {
      Asset asset;
      Asset pdfThumbnail;

      if (orientation == Orientation.PORTRAIT)
      {
         asset = overlay.portraitAsset;
         pdfThumbnail = overlay.portraitPdfThumbnail;
      }
      else
      {
         asset = overlay.landscapeAsset;
         pdfThumbnail = overlay.landscapePdfThumbnail;
      }

      // With no asset for the orientation nothing can be drawn, so the method logs a warning and
      // returns null.
      if (asset == null)
      {
         DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", orientation);
         return null;
      }

      IOverlayView content;
      // A PDF asset decides three things: which renderer the thumbnail uses, that the main view
      // uses a PDF renderer, and that a viewport view is added.
      boolean pdfRender = asset instanceof PdfAsset;
      ImageOverlayView thumbnailImageOverlayView = null;

      // For a PDF, the thumbnail view gets a renderer for the thumbnail asset. Otherwise it reuses
      // a renderer for the main asset while still being given pdfThumbnail as its asset. It loads
      // at OVERLAY_BACKGROUND priority, below the main view's OVERLAY.
      if (pdfThumbnail != null)
      {
         // create a thumbnail image overlay view if there is a thumbnail asset
         thumbnailImageOverlayView = new ImageOverlayView(context, article, overlay, pdfThumbnail, orientation,
               pdfRender ?
               _rendererFactory.rendererForAsset(article, pdfThumbnail) :
               _rendererFactory.rendererForAsset(article, asset),
               LoadPriority.ContentType.OVERLAY_BACKGROUND, _signalFactory, !pdfRender);
      }

      // The main view renders a PDF with the flags (true, false); the viewport view below uses
      // (true, true).
      content = new ImageOverlayView(context, article, overlay, asset, orientation,
            pdfRender ?
            _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, false) :
            _rendererFactory.rendererForAsset(article, asset),
            LoadPriority.ContentType.OVERLAY, _signalFactory, !pdfRender);

      ImageOverlayView backgroundImageOverlayView = null;

      // create a viewport image overlay view if this is a pdf document
      if (pdfRender)
      {
         // A third view of the same PDF asset, loaded at OVERLAY_VIEWPORT priority.
         backgroundImageOverlayView = new ImageOverlayView(context, article, overlay, asset, orientation, _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, true), LoadPriority.ContentType.OVERLAY_VIEWPORT, _signalFactory, !pdfRender);
      }

      // A raster asset without a thumbnail stays a plain ImageOverlayView. A raster asset with a
      // thumbnail is wrapped with a null viewport view. A PDF asset is always wrapped, because its
      // viewport view is never null.
      if (backgroundImageOverlayView != null || thumbnailImageOverlayView != null)
      {
         // crossfade between the thumbnail, the main view and the viewport view
         content = new CrossfadeOverlayView(context, LoadPriority.ContentType.OVERLAY, thumbnailImageOverlayView, content, backgroundImageOverlayView, _signalFactory, article, overlay, -1);
      }

      // The description goes on the outermost view returned, which is the crossfade wrapper when
      // one was created.
      if (overlay.contentDescriptionForAutomation != null)
         content.getView().setContentDescription(overlay.contentDescriptionForAutomation);

      return content;
   }

   /**
    * Converts the hyperlink into a ButtonOverlay with the same id and bounds, then builds it
    * through the normal button path.
    */
   private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article article, HyperlinkOverlay overlay, IOverlayDataStore overlayDataStore, Orientation orientation)
   {
      ButtonOverlayView content;
      Rect bounds;

      if (orientation == Orientation.PORTRAIT)
         bounds = overlay.portraitBounds;
      else
         bounds = overlay.landscapeBounds;

      // Missing bounds for the current orientation give no view at all, even if the other
      // orientation has bounds.
      if (bounds == null)
         content = null;
      else
      {
         ButtonOverlay buttonOverlay = new ButtonOverlay(overlay.id);
         buttonOverlay.portraitBounds = overlay.portraitBounds;
         buttonOverlay.landscapeBounds = overlay.landscapeBounds;
         buttonOverlay.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;

         // A single click binding carries the link's URI, its navigation-confirmation flag and its
         // open-in-application flag.
         OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
         binding.action = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation, overlay.openInApplication);
         buttonOverlay.bindings.add(binding);

         // Asset size comes from the current orientation's bounds and is shared by both
         // orientations. For example, bounds (10, 20, 110, 70) give Dimension(100, 50) for both
         // the portrait and the landscape up-state asset.
         if (overlay.upStateAssetUri != null)
         {
            RasterAsset asset = new RasterAsset(overlay.upStateAssetUri, new Dimension(bounds.width(), bounds.height()));
            buttonOverlay.portraitNormalAsset = buttonOverlay.landscapeNormalAsset = asset;
         }

         if (overlay.downStateAssetUri != null)
         {
            RasterAsset asset = new RasterAsset(overlay.downStateAssetUri, new Dimension(bounds.width(), bounds.height()));
            buttonOverlay.portraitDownAsset = buttonOverlay.landscapeDownAsset = asset;
         }

         content = contentForButtonOverlay(context, article, buttonOverlay, overlayDataStore, orientation);
         // The button view's own tracking is switched off for hyperlinks.
         content.getTracker().setOwnTrackingEnabled(false);
      }

      return content;
   }

   private ButtonOverlayView contentForButtonOverlay(Context context, Article article, ButtonOverlay overlay, IOverlayDataStore overlayDataStore, Orientation orientation)
   {
      return new ButtonOverlayView(article, overlay, overlayDataStore, context, orientation, _bindingService, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
   }

   private MultiStateOverlayView contentForContainerOverlay(Context context, Article article, MultiStateOverlay overlay, IOverlayDataStore overlayDataStore, Orientation orientation)
   {
      // Passing this lets the multi-state view build its states through createStateView. A new
      // PlaySlideshowTaskFactory is made for each view.
      return new MultiStateOverlayView(article, overlay, overlayDataStore, context, orientation, this,
         _activityLifecycleService, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils, _bindingService);
   }

   /**
    * Package-private. StateView is also given this factory, so nested overlays inside a state can
    * be built by the same dispatch.
    */
   StateView createStateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore overlayDataStore, Orientation orientation, OverlayTracker containerTracker)
   {
      return new StateView(context, article, state, overlayDataStore, orientation, this, _folioViewUtils, _threadUtils, containerTracker, _signalFactory);
   }

   RemoteViews getViewForAudioNotification()
   {
      // Built against the application context's package rather than a caller's context, using the
      // audio_notification layout; a new RemoteViews is made on each call.
      return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.audio_notification);
   }

   NotificationCompat.Builder getBuilderForAudioNotification(Context context)
   {
      // Returns a new, unconfigured builder on each call.
      return new NotificationCompat.Builder(context);
   }
}
