package com.adobe.dpspub.engage.android.utils;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;
import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Questions about folio descriptors (renditions) as the server lists them.
 */
@Singleton
public class FolioDescriptorUtils
{
    @Inject
    public FolioDescriptorUtils()
    {
    }

    /**
     * @return the orientations the rendition supports; null when the descriptor does not say,
     * which callers treat as BOTH
     */
    public SupportedOrientations evaluateSupportedOrientations(FolioDescriptor descriptor)
    {
        return descriptor.orientation;
    }

    /**
     * A stage folio is served from a subpath (a staging area) rather than the publication root.
     */
    public boolean isStage(FolioDescriptor descriptor)
    {
        return !Strings.isNullOrEmpty(descriptor.subpath);
    }

    /**
     * @return true when this viewer can show the rendition: its format version is known and not
     * below MINIMUM_PARSEABLE_FORMAT_VERSION, it needs no newer viewer than VIEWER_VERSION, and it
     * allows at least one orientation
     */
    public boolean isViewable(FolioDescriptor descriptor)
    {
        if (descriptor.formatVersion == null
                || descriptor.formatVersion.compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
        {
            return false;
        }
        if (descriptor.targetViewerVersion != null
                && descriptor.targetViewerVersion.compareTo(MainApplication.VIEWER_VERSION) > 0)
        {
            return false;
        }
        return evaluateSupportedOrientations(descriptor) != SupportedOrientations.NONE;
    }
}
