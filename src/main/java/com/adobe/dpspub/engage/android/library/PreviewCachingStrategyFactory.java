/*
 * Singleton factory that hands each new PreviewCachingStrategy the given grid view along with one
 * shared injected FolioPreviewProvider.
 */
package com.adobe.dpspub.engage.android.library;

import com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {
    @Inject FolioPreviewProvider _folioPreviewProvider;

    @Inject public PreviewCachingStrategyFactory() {
    }

    public PreviewCachingStrategy create( final CoverGridView coverGridView ) {
        // The provider is null here unless this factory got its members injected.
        return new PreviewCachingStrategy(coverGridView, _folioPreviewProvider);
    }
}
