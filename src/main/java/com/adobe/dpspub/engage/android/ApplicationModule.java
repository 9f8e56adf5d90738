/*
 * Declares the Dagger 1 module behind the application graph, built around one MainApplication. The
 * injects list names every class the graph may inject or build by its runtime class.
 * staticInjections names classes whose static @Inject fields are filled when injectStatics is
 * called on the graph. A class can appear in both lists, as Folio and FolioArchive do, because
 * instance and static fields are injected separately. complete = false lets bindings depend on
 * types other modules provide, and library = true keeps providers that no listed class uses from
 * failing validation.
 */
package com.adobe.dpspub.engage.android;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayStartTracker;
import com.adobe.dpspub.engage.android.analytics.overlays.OverlayTracker;
import com.adobe.dpspub.engage.android.analytics.overlays.VideoOverlayTracker;
import com.adobe.dpspub.engage.android.auth.AuthenticationFragment;
import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.content.AssetView;
import com.adobe.dpspub.engage.android.content.CrossfadeView;
import com.adobe.dpspub.engage.android.content.HtmlAssetView;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.MemoryManager;
import com.adobe.dpspub.engage.android.content.overlays.AnimatorSetFactory;
import com.adobe.dpspub.engage.android.content.overlays.BackgroundAudioService;
import com.adobe.dpspub.engage.android.content.overlays.CrossfadeOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.CustomVideoControls;
import com.adobe.dpspub.engage.android.content.overlays.CustomVideoView;
import com.adobe.dpspub.engage.android.content.overlays.FullscreenVideoActivity;
import com.adobe.dpspub.engage.android.content.overlays.ImageOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.ImagePanOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.ImageSequenceOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.ScrollableFrameOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.SlideshowAnimator;
import com.adobe.dpspub.engage.android.content.overlays.VideoOverlayView;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayActionTasks;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.content.overlays.web.WebOverlayView;
import com.adobe.dpspub.engage.android.distribution.DistributionService;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.folioview.FolioActivity;
import com.adobe.dpspub.engage.android.folioview.controller.ArticleContentViewController;
import com.adobe.dpspub.engage.android.folioview.controller.ArticleViewController;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewController;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.model.ContentViewModel;
import com.adobe.dpspub.engage.android.folioview.model.VideoOverlayViewModel;
import com.adobe.dpspub.engage.android.folioview.toc.TocListAdapter;
import com.adobe.dpspub.engage.android.folioview.toc.TocListItemView;
import com.adobe.dpspub.engage.android.folioview.toc.TocListView;
import com.adobe.dpspub.engage.android.folioview.view.ScrollView2D;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.jsapi.JsApiMediator;
import com.adobe.dpspub.engage.android.jsapi.LibraryApiMediator;
import com.adobe.dpspub.engage.android.jsapi.ReadingApiMediator;
import com.adobe.dpspub.engage.android.library.CoverGridView;
import com.adobe.dpspub.engage.android.library.CoverView;
import com.adobe.dpspub.engage.android.library.EntitlementBannerView;
import com.adobe.dpspub.engage.android.library.HtmlLibraryView;
import com.adobe.dpspub.engage.android.library.model.LibraryViewModel;
import com.adobe.dpspub.engage.android.library.operation.ArticleParse;
import com.adobe.dpspub.engage.android.library.operation.BaseFolioDownload;
import com.adobe.dpspub.engage.android.library.operation.BaseSectionDownload;
import com.adobe.dpspub.engage.android.library.operation.DownloadManager;
import com.adobe.dpspub.engage.android.library.operation.FolioArchive;
import com.adobe.dpspub.engage.android.library.operation.FolioDownload;
import com.adobe.dpspub.engage.android.library.operation.FolioParse;
import com.adobe.dpspub.engage.android.library.operation.FolioPurchase;
import com.adobe.dpspub.engage.android.library.operation.FolioUpdate;
import com.adobe.dpspub.engage.android.library.operation.GetFolioInfo;
import com.adobe.dpspub.engage.android.library.operation.LibraryUpdate;
import com.adobe.dpspub.engage.android.library.operation.LoadPreview;
import com.adobe.dpspub.engage.android.library.operation.PartDownload;
import com.adobe.dpspub.engage.android.library.operation.RegisterReceipt;
import com.adobe.dpspub.engage.android.library.operation.SectionDownload;
import com.adobe.dpspub.engage.android.library.operation.SectionUpdate;
import com.adobe.dpspub.engage.android.library.operation.SignIn;
import com.adobe.dpspub.engage.android.library.operation.SignOut;
import com.adobe.dpspub.engage.android.library.operation.StackDownloadManager;
import com.adobe.dpspub.engage.android.library.operation.Subscribe;
import com.adobe.dpspub.engage.android.library.operation.ViewFolio;
import com.adobe.dpspub.engage.android.library.settings.SettingsActivity;
import com.adobe.dpspub.engage.android.library.settings.StorageSelectorFragment;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.FolioPart;
import com.adobe.dpspub.engage.android.model.OtherFolioPart;
import com.adobe.dpspub.engage.android.model.Section;
import com.adobe.dpspub.engage.android.model.Subscription;
import com.adobe.dpspub.engage.android.pdf.MuPdfLibrary;
import com.adobe.dpspub.engage.android.persistence.UpgradeHelper;
import com.adobe.dpspub.engage.android.placeholder.SdcardBrowserActivity;
import com.adobe.dpspub.engage.android.signal.collection.SignalingArrayList;
import com.adobe.dpspub.engage.android.signal.collection.SignalingHashMap;
import com.adobe.dpspub.engage.android.utils.StorageLocation;
import com.adobe.dpspub.engage.android.webview.DpsWebViewClient;
import com.adobe.dpspub.engage.android.webview.DpsWebViewGestureListener;
import com.adobe.dpspub.engage.android.webview.DpsWebViewJavascriptInterface;
import com.adobe.dpspub.engage.android.webview.InAppBrowserFragment;
import com.adobe.dpspub.engage.android.webview.JavascriptEventToViewerGesture;
import com.adobe.reader.ARApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The application's object graph: the classes that inject themselves or are built by the graph
 * (injects, by runtime class), the classes with static injections, and the bindings that no
 * {@code @Inject} constructor gives.
 */
@Module(
        injects = {
                UpgradeHelper.class,
                // Activities, fragments, services and views that inject themselves
                LibraryActivity.class,
                FolioActivity.class,
                FullscreenVideoActivity.class,
                SdcardBrowserActivity.class,
                NativeLibraryFragment.class,
                HtmlLibraryFragment.class,
                AuthenticationFragment.class,
                StorageSelectorFragment.class,
                InAppBrowserFragment.class,
                ViewerSdkService.class,
                ViewerSdkService.SdkBinder.class,
                BackgroundAudioService.class,
                CoverGridView.class,
                EntitlementBannerView.class,
                HtmlLibraryView.class,
                AssetView.class,
                ImageOverlayView.class,
                CrossfadeView.class,
                CrossfadeOverlayView.class,
                CustomVideoControls.class,
                ImagePanOverlayView.class,
                VideoOverlayView.class,
                TocListItemView.class,
                TocListView.class,
                HtmlAssetView.class,
                WebOverlayView.class,
                LibraryViewModel.class,
                StackDownloadManager.class,
                BitmapFactory.class,
                MediaPlaybackManager.class,
                MemoryManager.class,
                OverlayBindingActionService.class,
                OverlayActionTasks.ParallelActionTask.class,
                OverlayActionTasks.OpenLinkActionTask.class,
                SlideshowAnimator.class,
                ContentViewModel.class,
                VideoOverlayViewModel.class,
                TocListAdapter.class,
                FolioViewController.class,
                ArticleViewController.class,
                JsApiMediator.class,
                LibraryApiMediator.class,
                ReadingApiMediator.class,
                StorageLocation.class,
                DpsWebViewJavascriptInterface.class,
                DpsWebViewGestureListener.class,
                DpsWebViewClient.class,
                JavascriptEventToViewerGesture.class,
                OverlayTracker.class,
                OverlayStartTracker.class,
                VideoOverlayTracker.class,
                CoverView.class,
                SettingsActivity.class,
                ScrollView2D.class,
                ArticleContentViewController.class,
                CustomVideoView.class,
                ImageSequenceOverlayView.class,
                ScrollableFrameOverlayView.class,
                // Operations, injected by OperationFactory or loaded through their DAOs
                ArticleParse.class,
                FolioArchive.class,
                FolioDownload.class,
                FolioParse.class,
                FolioPurchase.class,
                FolioUpdate.class,
                GetFolioInfo.class,
                LibraryUpdate.class,
                LoadPreview.class,
                PartDownload.class,
                RegisterReceipt.class,
                SectionDownload.class,
                SectionUpdate.class,
                SignIn.class,
                SignOut.class,
                Subscribe.class,
                ViewFolio.class,
                // Model objects, injected by FolioFactory or loaded through their DAOs
                Folio.class,
                Article.class,
                OtherFolioPart.class,
                Section.class,
                Subscription.class
        },
        staticInjections = {
                SignalingHashMap.class,
                SignalingArrayList.class,
                BaseFolioDownload.class,
                BaseSectionDownload.class,
                FolioArchive.class,
                BitmapFactory.class,
                FolioViewUtils.class,
                MuPdfLibrary.class,
                ARApp.class,
                FolioPart.class,
                Section.class,
                Folio.class,
                Subscription.class
        },
        complete = false,
        library = true
)
public class ApplicationModule {

    // The one application instance returned by the Context, Application and MainApplication
    // bindings and used by every provider below that needs a context.
    private final MainApplication _application;

    // Only stores the application; nothing is read from it until a provider runs.
    public ApplicationModule(MainApplication application) {
        _application = application;
    }

    // Not @Singleton, so Dagger calls this for each injection, but every call returns the same
    // application; injecting Context never yields an activity.
    @Provides
    Context provideContext() {
        return _application;
    }

    // The same object as the Context binding, under the platform's Application type.
    @Provides
    Application provideApplication() {
        return _application;
    }

    // The same object again, for classes that need methods only MainApplication has.
    @Provides
    MainApplication provideMainApplication() {
        return _application;
    }

    @Provides
    ConnectivityManager provideConnectivityManager() {
        // Looked up from the system on each injection, with no caching in the graph; the cast
        // holds because CONNECTIVITY_SERVICE returns a ConnectivityManager.
        return (ConnectivityManager) _application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The graph this module is part of; read when first asked for, once the application holds it.
     */
    @Provides
    ObjectGraph provideObjectGraph() {
        // Lets injected classes obtain further objects from the same graph, as the entry points
        // listed above can be. Not cached in this module, so each injection calls the application
        // again.
        return _application.getApplicationGraph();
    }

    /**
     * Nothing else initialises the image loader. Previews are kept on disk, where LoadPreview
     * looks for them.
     */
    @Provides
    @Singleton
    ImageLoader provideImageLoader() {
        // Universal Image Loader keeps one process-wide loader, so this returns that shared
        // instance rather than a new one.
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Only an uninitialised loader is configured here; if something set it up earlier, its
        // configuration stays and these options are never applied.
        if (!imageLoader.isInited()) {
            // Defaults for display calls that pass no options of their own: each loaded image is
            // kept in the memory cache and written to the disk cache.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            // Built with the application rather than an activity, so the process-wide loader holds
            // no reference to a screen.
            imageLoader.init(new ImageLoaderConfiguration.Builder(_application).defaultDisplayImageOptions(options).build());
        }
        return imageLoader;
    }

    @Provides
    @Singleton
    AnimatorSetFactory provideAnimatorSetFactory() {
        // @Singleton: every injection within this graph receives this same factory.
        return new AnimatorSetFactory();
    }

    /**
     * One download manager for the app, so that its stack of downloads is shared.
     */
    @Provides
    @Singleton
    DownloadManager provideDownloadManager(StackDownloadManager downloadManager) {
        // StackDownloadManager is built by the graph, since it is listed in injects; classes that
        // ask for the DownloadManager interface receive it, and @Singleton keeps a single instance
        // behind this binding.
        return downloadManager;
    }

    /**
     * The fulfillment server signs users in for the content viewer; a publisher's app signs in
     * through the entitlement server.
     */
    @Provides
    @Singleton
    AuthenticationProvider provideAuthenticationProvider(SettingsService settingsService,
                                                         dagger.Lazy<DistributionService> distributionService,
                                                         dagger.Lazy<EntitlementService> entitlementService) {
        // The choice is made once, at first injection, because the binding is @Singleton; a later
        // change of the setting does not switch providers. Both services arrive as Lazy, so only
        // the chosen one is built: with isAdobeContentViewer true, DistributionService is created
        // and no EntitlementService is constructed along this path.
        return settingsService.isAdobeContentViewer() ? distributionService.get() : entitlementService.get();
    }
}
