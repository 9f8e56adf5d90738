/*
 * Reduces a list of folio renditions to one entry per issue, or per issue and subpath for stage
 * folios, keeping the rendition that best fits the device display. filterFolioByRenditions reads
 * the portrait and landscape display spaces and the default orientation from DeviceUtils once,
 * then keeps the current best per key in a map. A viewable entry is preferred, and otherwise
 * compareFolioRenditions decides. That comparison ranks by exact display match, then by how many
 * orientations the rendition covers, then by pixel count or by smaller letterbox area. Which
 * orientations a folio supports comes from FolioDescriptorUtils, so the injected fields must be
 * set before any method runs.
 */
package com.adobe.dpspub.engage.android.utils;

import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RenditionUtils
{
    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    FolioDescriptorUtils _folioDescriptorUtils;

    @Inject
    public RenditionUtils()
    {
    }

    /**
     * Given a list of folios (the QUERY RENDITION list) and the device capabilities, returns the best candidate for each folio/directory to match the device capabilities
     */
    public List<FolioDescriptor> filterFolioByRenditions(List<FolioDescriptor> folioList)
    {
        // Keys are issueId, or issueId plus "_" plus subpath for stage folios, and each value is
        // the best hit seen so far for that key.
        Map<String, FolioDescriptor> filteredFolioListMap = new HashMap<String, FolioDescriptor>();

        // The display spaces are read once and passed into every comparison, so all hits in one
        // call are judged against the same device state.
        Dimension portraitDisplaySpace = _deviceUtils.getPortraitDisplaySpace();
        Dimension landscapeDisplaySpace = _deviceUtils.getLandscapeDisplaySpace();
        Orientation defaultOrientation = _deviceUtils.getDefaultOrientation();

        for(FolioDescriptor folioHit : folioList)
        {
            // Hits that share an issueId, and for stage folios also a subpath, compete for a
            // single slot in the result.
            String issueId = folioHit.issueId;

            // If Stage folio, keep separate folios/subpaths, so mix in subpath in key
            if(_folioDescriptorUtils.isStage(folioHit))
                issueId = issueId + "_" + folioHit.subpath;

            FolioDescriptor curBestFolioHit = filteredFolioListMap.get(issueId);
            // A viewable entry, once stored, is only replaced by a later viewable hit that compares
            // better. A stored entry that is not viewable is weighed against every later hit.
            if(curBestFolioHit == null)
            {
                // First one we've seen for this issueId (or subpath)
                filteredFolioListMap.put(issueId, folioHit);
            }
            else if(!_folioDescriptorUtils.isViewable(curBestFolioHit) || _folioDescriptorUtils.isViewable(folioHit))
            {
                // Only two cases reach here: the stored entry is not viewable, or both are
                // viewable. The outer test has already excluded a viewable stored entry facing a
                // non-viewable hit.
                if(!_folioDescriptorUtils.isViewable(curBestFolioHit) && _folioDescriptorUtils.isViewable(folioHit))
                {
                    // previous was marked invalid, but this one isn't, so replace
                    filteredFolioListMap.put(issueId, folioHit);
                }
                else
                {
                    // This is reached when both are viewable or both are not, so ranking alone
                    // decides. A positive value means the new hit is better.
                    int compMetric = compareFolioRenditions(folioHit, curBestFolioHit, portraitDisplaySpace, landscapeDisplaySpace, defaultOrientation);
                    if(compMetric > 0)
                    {
                        // better than current choice
                        filteredFolioListMap.put(issueId, folioHit);
                    }
                    else if(compMetric == 0)
                    {
                        // No difference to our criteria, so prefer oldest
                        Date newDate = folioHit.date;
                        // A dated hit replaces an undated one, and an earlier date replaces a
                        // later one. An undated new hit never replaces the stored one, so equal
                        // hits without dates keep the first seen.
                        Date curDate = curBestFolioHit.date;

                        if((newDate != null && curDate == null) || (newDate != null && curDate != null && newDate.before(curDate)) )
                            filteredFolioListMap.put(issueId, folioHit);
                    }
                }
            }
        }

        // The result holds one folio per key, in HashMap iteration order rather than input order.
        return new ArrayList<FolioDescriptor>(filteredFolioListMap.values());
    }

    /**
     * The product is computed in int before boxing; for example, 768 x 1024 gives 786432.
     */
    protected Integer getFolioPixelCount(FolioDescriptor folioDescriptor)
    {
        TargetDimension dim = folioDescriptor.targetDimensions;
        return dim.narrowDimension * dim.wideDimension;
    }

    /*
     * Marks, per supported orientation, whether the folio rendition is at least as large as the display space (1) or not (0).
     */
    protected Map<Orientation, Integer> largerThanDisplaySpace(FolioDescriptor newFolioDesc, Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace)
    {
        // Both orientations start at 0, so an orientation the folio does not support counts as not
        // covered.
        Map<Orientation, Integer> returnMap = new HashMap<Orientation, Integer>();
        returnMap.put(Orientation.LANDSCAPE, 0);
        returnMap.put(Orientation.PORTRAIT, 0);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(newFolioDesc);

        TargetDimension targetDimensions = newFolioDesc.targetDimensions;

        // A null SupportedOrientations is treated like BOTH here and in the sibling methods.
        if(supportedOrientations == null || supportedOrientations ==  SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)
        {
            // Portrait compares narrow with display width and wide with display height. For a
            // 800x1280 portrait space, a 768x1024 rendition fails because 768 < 800.
            boolean match = (targetDimensions.narrowDimension >= portraitDisplaySpace.width && targetDimensions.wideDimension >= portraitDisplaySpace.height);
            if(match)
                returnMap.put(Orientation.PORTRAIT, 1);
        }

        if(supportedOrientations == null || supportedOrientations ==  SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)
        {
            // Landscape swaps the pairing: narrow is checked against display height and wide
            // against display width.
            boolean match = (targetDimensions.narrowDimension >= landscapeDisplaySpace.height && targetDimensions.wideDimension >= landscapeDisplaySpace.width);
            if(match)
                returnMap.put(Orientation.LANDSCAPE, 1);
        }

        return returnMap;
    }

    /**
     * Computes, per orientation, the display area left empty when the rendition is scaled to fit
     * the display space. Unsupported orientations stay at Integer.MAX_VALUE, so they lose any
     * smaller-is-better comparison.
     */
    protected Map<Orientation, Integer> getFolioLetterBoxArea(FolioDescriptor newFolioDesc, Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace)
    {
        Map<Orientation, Integer> returnMap = new HashMap<Orientation, Integer>();
        returnMap.put(Orientation.LANDSCAPE, Integer.MAX_VALUE);
        returnMap.put(Orientation.PORTRAIT, Integer.MAX_VALUE);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(newFolioDesc);

        TargetDimension targetDimensions = newFolioDesc.targetDimensions;
        int longerDimensionPixels;

        if(supportedOrientations == null || supportedOrientations ==  SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)
        {
            // This is the rendition's width when it is scaled to the display height. Example: a
            // 800x1280 space and a 768x1024 rendition give 1280*768/1024 = 960, which is wider
            // than 800, so the fit-to-width branch runs.
            int heightAfterFitToWidth = (int)((float)portraitDisplaySpace.height * targetDimensions.narrowDimension / targetDimensions.wideDimension);

            int letterBoxArea;
            if(heightAfterFitToWidth > portraitDisplaySpace.width)
            {
                // fit to width
                longerDimensionPixels = (int)((float)portraitDisplaySpace.width * targetDimensions.wideDimension / targetDimensions.narrowDimension);
                // Continuing the example: 800*1024/768 = 1066 after truncation, so the area is 800
                // * (1280 - 1066) = 171200.
                letterBoxArea = portraitDisplaySpace.width * (portraitDisplaySpace.height - longerDimensionPixels);
            }
            else
            {
                // fit to height
                letterBoxArea = portraitDisplaySpace.height * (portraitDisplaySpace.width - heightAfterFitToWidth);
            }

            returnMap.put(Orientation.PORTRAIT, letterBoxArea);
        }

        if(supportedOrientations == null || supportedOrientations ==  SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)
        {
            // This is the rendition's width when it is scaled to the landscape display height. A
            // 1280x800 space with a 768x1024 rendition gives 800*1024/768 = 1066, which fits in
            // 1280, so the area is 800 * (1280 - 1066) = 171200.
            int widthAfterFitToHeight = (int)((float)landscapeDisplaySpace.height * targetDimensions.wideDimension / targetDimensions.narrowDimension);

            int letterBoxArea;
            if(widthAfterFitToHeight > landscapeDisplaySpace.width)
            {
                // fit to width
                longerDimensionPixels = (int)((float)landscapeDisplaySpace.width * targetDimensions.narrowDimension / targetDimensions.wideDimension);
                letterBoxArea = landscapeDisplaySpace.width * (landscapeDisplaySpace.height - longerDimensionPixels);
            }
            else
            {
                letterBoxArea = landscapeDisplaySpace.height * (landscapeDisplaySpace.width - widthAfterFitToHeight);
            }

            returnMap.put(Orientation.LANDSCAPE, letterBoxArea);
        }

        return returnMap;
    }

    /*
     * Marks, per supported orientation, whether the folio rendition exactly matches the display space.
     * Values are 0 for no match, 1 for a match and 2 for a match in the default orientation.
     */
    protected Map<Orientation, Integer> matchDisplaySpace(FolioDescriptor newFolioDesc, Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace, Orientation defaultOrientation)
    {
        // Unmatched or unsupported orientations stay at 0, so the sum of both values ranges from 0
        // to 3.
        Map<Orientation, Integer> returnMap = new HashMap<Orientation, Integer>();
        returnMap.put(Orientation.LANDSCAPE, 0);
        returnMap.put(Orientation.PORTRAIT, 0);

        SupportedOrientations supportedOrientations = _folioDescriptorUtils.evaluateSupportedOrientations(newFolioDesc);

        TargetDimension targetDimensions = newFolioDesc.targetDimensions;

        if(supportedOrientations == null || supportedOrientations ==  SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.PORTRAIT_ONLY)
        {
            // Matching needs exact pixel equality on both axes; being larger or smaller by one
            // pixel counts as no match.
            boolean match = (targetDimensions.narrowDimension == portraitDisplaySpace.width && targetDimensions.wideDimension == portraitDisplaySpace.height);
            if(match)
                returnMap.put(Orientation.PORTRAIT, defaultOrientation == Orientation.PORTRAIT ? 2 : 1);
        }

        if(supportedOrientations == null || supportedOrientations ==  SupportedOrientations.BOTH || supportedOrientations == SupportedOrientations.LANDSCAPE_ONLY)
        {
            boolean match = (targetDimensions.narrowDimension == landscapeDisplaySpace.height && targetDimensions.wideDimension == landscapeDisplaySpace.width);
            if(match)
                returnMap.put(Orientation.LANDSCAPE, defaultOrientation == Orientation.LANDSCAPE ? 2 : 1);
        }

        return returnMap;
    }

    /**
     * Returns a positive value when newFolioHit fits the device better, a negative value when
     * curBestFolioHit does, and 0 on a full tie. Each stage runs only if the one before found no
     * difference in kind.
     */
    protected int compareFolioRenditions(FolioDescriptor newFolioHit, FolioDescriptor curBestFolioHit, Dimension portraitDisplaySpace, Dimension landscapeDisplaySpace, Orientation defaultOrientation)
    {
        Map<Orientation, Integer> map = matchDisplaySpace(newFolioHit, portraitDisplaySpace, landscapeDisplaySpace, defaultOrientation);
        // A match in the default orientation scores 2 and in the other orientation 1. For example,
        // with a portrait default, a portrait-only exact match scores 2 and beats a landscape-only
        // match scoring 1.
        Integer newCount = map.get(Orientation.PORTRAIT) + map.get(Orientation.LANDSCAPE);

        map = matchDisplaySpace(curBestFolioHit, portraitDisplaySpace, landscapeDisplaySpace, defaultOrientation);
        Integer curBestCount = map.get(Orientation.PORTRAIT) + map.get(Orientation.LANDSCAPE);

        int retVal;

        // If either hit matches exactly, the match score alone decides, even when the other hit is
        // larger.
        if(newCount > 0 || curBestCount > 0)
        {
            retVal = newCount.compareTo(curBestCount);
        }
        else
        {
            map = largerThanDisplaySpace(newFolioHit, portraitDisplaySpace, landscapeDisplaySpace);
            // Counts from 0 to 2: the number of supported orientations in which the rendition is
            // at least as large as the display space.
            newCount = map.get(Orientation.PORTRAIT) + map.get(Orientation.LANDSCAPE);
            map = largerThanDisplaySpace(curBestFolioHit, portraitDisplaySpace, landscapeDisplaySpace);
            curBestCount = map.get(Orientation.PORTRAIT) + map.get(Orientation.LANDSCAPE);

            // The product is zero when at least one of the two counts is 0; otherwise both cover
            // the display in some orientation.
            if(newCount * curBestCount == 0)
            {
                // At least one isn't larger than the display space: prefer the larger count, then the larger pixel count
                if(newCount != curBestCount)
                {
                    retVal = newCount.compareTo(curBestCount);
                }
                else
                {
                    // With equal counts the bigger rendition wins; for example, 768x1024 (786432)
                    // beats 600x800 (480000).
                    retVal = getFolioPixelCount(newFolioHit).compareTo(getFolioPixelCount(curBestFolioHit));
                }
            }
            else
            {
                // Both renditions cover the display, so the one wasting less screen area in the
                // default orientation wins.
                Map<Orientation, Integer> newMap = getFolioLetterBoxArea(newFolioHit, portraitDisplaySpace, landscapeDisplaySpace);
                Integer newVal = newMap.get(defaultOrientation);
                map = getFolioLetterBoxArea(curBestFolioHit, portraitDisplaySpace, landscapeDisplaySpace);
                Integer curBestVal = map.get(defaultOrientation);
                retVal = -newVal.compareTo(curBestVal); // minus sign is so prefer smaller letterbox areas

                if(retVal == 0)
                {
                    // The other orientation is consulted only on a tie; unsupported orientations
                    // carry Integer.MAX_VALUE from getFolioLetterBoxArea.
                    Orientation otherOrientation = defaultOrientation == Orientation.PORTRAIT ? Orientation.LANDSCAPE : Orientation.PORTRAIT;

                    newVal = newMap.get(otherOrientation);
                    curBestVal = map.get(otherOrientation);
                    retVal = -newVal.compareTo(curBestVal); // minus sign is so prefer smaller letterbox areas
                }
            }
        }

        return retVal;
    }
}
