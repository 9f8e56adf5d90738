/*
 * Builds the caches, remote provider and prefetchers that FolioPreviewProvider uses, handing each
 * one the collaborators injected here. The memory cache, disk cache and remote provider are new
 * objects on every call; FolioPreviewProvider asks for each once in its constructor and for a new
 * prefetcher at each reset. The disk cache needs the field-injected _helper, so it can only be
 * created after injection has finished.
 */
package com.adobe.dpspub.engage.android.library.preview;

import android.content.Context;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.distribution.DistributionService;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.persistence.ApplicationOpenHelper;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.factories.StreamFactory;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProviderDependencyFactory {

    private final SignalFactory _signalFactory;
    private final BackgroundExecutor _executor;
    private final FileUtils _fileUtils;
    private final BitmapFactory _bitmapFactory;
    private final StreamFactory _streamFactory;
    private final DistributionService _distributionService;
    /**
     * Set by injection after the constructor returns, not through the constructor.
     */
    @Inject ApplicationOpenHelper _helper;

    @Inject
    public FolioPreviewProviderDependencyFactory(SignalFactory signalFactory,
                                                 BackgroundExecutor executor,
                                                 FileUtils fileUtils,
                                                 BitmapFactory bitmapFactory,
                                                 StreamFactory streamFactory,
                                                 DistributionService distributionService) {
        _signalFactory = signalFactory;
        _executor = executor;
        _fileUtils = fileUtils;
        _bitmapFactory = bitmapFactory;
        _streamFactory = streamFactory;
        _distributionService = distributionService;
    }

    /**
     * Uses the application's private directory of this name, which Android creates if it does not
     * exist yet.
     */
    private static File getCacheDirectory() {
        return MainApplication.getAppContext().getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
    }

    public PreviewCache createDiskCache() {
        return new DiskPreviewCache(getCacheDirectory(), new DiskPreviewCache.RecordManager(_helper),
                _fileUtils, _streamFactory, _bitmapFactory, _executor);
    }

    public PreviewCache createMemoryCache() {
        return new MemoryPreviewCache();
    }

    public PreviewProvider createRemotePreviewProvider() {
        return new RemotePreviewProvider(_distributionService, _bitmapFactory);
    }

    /**
     * Passes the calling provider back into the prefetcher, along with this factory's own signal
     * factory and executor.
     */
    public PreviewPrefetcher createPreviewPrefetcher(PreviewCache previewCache, FolioPreviewProvider previewProvider, PreviewLoadPriority.PreviewLoadPriorityGenerator prioritizer, int portraitWidth, int landscapeWidth, List<Folio> folioList, Orientation highPriorityOrientation) {
        return new PreviewPrefetcher(previewCache, previewProvider, prioritizer, portraitWidth, landscapeWidth, folioList, highPriorityOrientation, _signalFactory, _executor);
    }
}
