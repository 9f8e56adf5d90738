/*
 * Serializable record of one article's metadata. It holds server identity and version, download
 * sizes and checksum, page counts and tiles per orientation, layout and scrolling settings,
 * display text and media flags, thumbnails, tags and a local root directory. Every field is public
 * and starts as null, so null means the value was not supplied. Readers must check the Boolean,
 * Integer and Long wrappers before unboxing them.
 */
package com.adobe.dpspub.engage.android.model.vo;

import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.foliomodel.Tile;
import com.adobe.dpspub.engage.android.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * DO NOT add any complex member variable or member method.
 */

public class ArticleDescriptor implements Serializable{
    public String id = null;

    public String serverId = null;
    /**
     * Boxed so that an absent server version stays null instead of reading as zero.
     */
    public Integer serverVersion = null;
    public Long downloadSize = null;
    public Long uncompressedSize = null;
    public String md5 = null;
    public String section = null;           // i.e. section that an article belongs to.

    /**
     * When this is set through DownloadPriority.fromString, unknown or missing text also ends up
     * here as null.
     */
    public DownloadPriority downloadPriority = null;

    /**
     * Page counts and tile lists come in portrait and landscape pairs, so code working on one
     * orientation reads the matching pair.
     */
    public Integer portraitPages = null;
    public Integer landscapePages = null;
    public List<Tile> portraitTiles = null;
    public List<Tile> landscapeTiles = null;

    public LayoutType portraitLayoutPolicy = null;
    public SupportedOrientations orientations = null;
    public Boolean isPortraitSmoothscrolling = null;
    public LayoutType landscapeLayoutPolicy = null;
    public Boolean isLandscapeSmoothscrolling = null;

    public String title = null;
    public String description = null;
    public String author = null;
    public String kicker = null;
    public Boolean hasPhoto = null;
    public Boolean hasVideo = null;
    public Boolean hasAudio = null;
    public Boolean hasSlideshow = null;
    public Boolean isAdvertisement = null;
    public Boolean hideFromToc = null;
    public TargetDimension targetDimensions = null;

    public Version formatVersion = null;
    public Version targetViewerVersion = null;

    /**
     * This is the only field without an explicit initializer, but as an Integer it still starts as
     * null.
     */
    public Integer index;

    public String portraitThumbnail = null;
    public String landscapeThumbnail = null;
    public String tocThumbnail = null;

    public Date lastUpdated = null;
    public Boolean alwaysDisplayOverlays = null;
    public Boolean enableZooming = null;

    public ArrayList<String> tags = null;
    public ArrayList<String> intents = null;
    public HashMap<String, String> otherMetadata = null;

    public File root = null;

    // Tells if this article is from a trusted source.
    public Boolean isTrustedContent = null;
}
