package com.adobe.dpspub.engage.android.foliomodel.parser;

import android.net.Uri;

import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class ContentStack extends FolioDescriptor {
    
    private static final long serialVersionUID = 1L;
    
    /** Uri for the TOC. Not relevant to ContentStack renditions */
    public Uri toc;
    
    /** Specifies whether the pages can scroll smoothly on both axes */
    public SupportedOrientations smoothScrolling = SupportedOrientations.NONE;

    /** Specifies bound and scrolling axes */
    public LayoutType layout = LayoutType.VERTICAL;

    /** Specifies whether overlays are always displayed or only when the canvas is zoomed */
    public boolean alwaysDisplayOverlays = true;

    /** Enables or disables zooming on both axes of the canvas */
    public boolean enableZooming = false;
    
    /**
     * These four lists have no initializer and stay null until assigned, unlike tags and intents,
     * which start empty.
     */
    public List<ContentStackAsset> portraitAssets;
    public List<ContentStackAsset> landscapeAssets;
    public List<Overlay> portraitOverlays;
    public List<Overlay> landscapeOverlays;
    
    ///////////////////////////////////////////////////////////////////
    // Metadata
    ///////////////////////////////////////////////////////////////////
    public String subFolio;
    public String contentId;
    /**
     * Text metadata defaults to empty strings, while subFolio, contentId and lastUpdated default
     * to null.
     */
    public String title = "";
    public String description = "";
    public String author = "";
    public Date lastUpdated;
    public String kicker = "";
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<String> intents = new ArrayList<String>();
    public boolean hasPhoto = false;
    public boolean hasVideo = false;
    public boolean hasAudio = false;
    public boolean hasSlideshow = false;
    public boolean isAdvertisement = false;
    public boolean hideFromToc = false;
    /**
     * HashMap gives no iteration order for these extra entries.
     */
    public HashMap<String, String> otherMetadata = new HashMap<String, String>();
    public String section = "";
    
    //////////////////////////////////////////////////////////////////
    // Other stuff
    //////////////////////////////////////////////////////////////////
    public boolean isTrustedContent = false;
}
