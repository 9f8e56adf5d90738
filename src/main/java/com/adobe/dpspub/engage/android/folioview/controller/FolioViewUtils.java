/*
 * Works out which orientation a folio or article is shown in, then picks the matching
 * per-orientation data: overlay bounds, tiles, page counts, layout policy, smooth scrolling and
 * dimensions. Each article method gets its orientation from the article's folio rather than from
 * the article itself. Only folios that support both orientations consult the injected DeviceUtils,
 * so that static field must be filled before those calls.
 */
package com.adobe.dpspub.engage.android.folioview.controller;

import android.graphics.Rect;

import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.HtmlAsset;
import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.foliomodel.Tile;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Simple Utilities for processing view related functions
 *
 */
@Singleton
public class FolioViewUtils {
    /**
     * Static, so it is set by the static-injection adapter and not by the constructor.
     */
    @Inject static DeviceUtils _deviceUtils;

	@Inject
	public FolioViewUtils() {}

    public Orientation getCurrentFolioOrientation(Folio folio) {
        // Portrait is the fallback for any supported-orientations value other than BOTH or
        // LANDSCAPE_ONLY.
        Orientation folioOrientation = Orientation.PORTRAIT;
        if (folio.getSupportedOrientations() == SupportedOrientations.BOTH) {
            folioOrientation = _deviceUtils.getCurrentOrientation();
        } else if (folio.getSupportedOrientations() == SupportedOrientations.LANDSCAPE_ONLY) {
            folioOrientation = Orientation.LANDSCAPE;
        }
        return folioOrientation;
    }

    public Rect getCurrentOverlayBounds(Overlay overlay, Orientation orientation) {
        return orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds;
    }

    public Rect getCurrentOverlayBounds(Overlay overlay, Article article) {
        return getCurrentOverlayBounds(overlay,getArticleOrientation(article));
    }

    public Orientation getArticleOrientation(Article article) {
        return getCurrentFolioOrientation(article.getFolio());
    }

    public boolean articleIsPortrait(Article article) {
        return getArticleOrientation(article) == Orientation.PORTRAIT;
    }

    /*
     * Return the Dimension of the Folio in the current interface orientation.
     * Note that in the case of a "both orientation" folio, the current Android
     * interface orientation might differ from the current "folio" orientation,
     * so the current folio orientation is used.
     */
    public Dimension getCurrentFolioDimensions(Folio folio) {
        TargetDimension td = folio.getTargetDimensions();
        // Portrait puts the narrow side first and landscape the wide side first; for example,
        // narrow 768 and wide 1024 give (768, 1024) in portrait and (1024, 768) in landscape.
        return getCurrentFolioOrientation(folio) == Orientation.PORTRAIT ? new Dimension(td.narrowDimension, td.wideDimension) : new Dimension(td.wideDimension, td.narrowDimension);
    }

    public List<Tile> getCurrentArticleTiles(Article article) {
        return articleIsPortrait(article) ? article.getPortraitTiles() : article.getLandscapeTiles();
    }

    /**
     * -1 from the article means no page count is stored, so the count falls back to the number of
     * tiles for that orientation. For example, -1 with 5 portrait tiles gives 5. The result stays
     * -1 when the tile list is null too.
     */
    public int getCurrentArticleNumberOfPages(Article article) {
        int pages;
        if (articleIsPortrait(article)) {
            pages = article.getPortraitPages();
            if (pages == -1) {
                List<Tile> tiles = article.getPortraitTiles();
                pages = tiles == null ? -1 : tiles.size();
            }
        } else {
            pages = article.getLandscapePages();
            if (pages == -1) {
                List<Tile> tiles = article.getLandscapeTiles();
                pages = tiles == null ? -1 : tiles.size();
            }
        }
        return pages;
    }

    public LayoutType getCurrentArticleLayoutPolicy(Article article) {
        return articleIsPortrait(article) ? article.getPortraitLayoutPolicy() : article.getLandscapeLayoutPolicy();
    }

    public boolean isCurrentArticleSmoothscrolling(Article article) {
        return articleIsPortrait(article) ? article.isPortraitSmoothscrolling() : article.isLandscapeSmoothscrolling();
    }

    public Dimension getCurrentArticleDimensions(Article article) {
        TargetDimension td = article.getTargetDimensions();
        return articleIsPortrait(article) ? new Dimension(td.narrowDimension, td.wideDimension) : new Dimension(td.wideDimension, td.narrowDimension);
    }

    /**
     * Returns true as soon as any tile in the current orientation holds an HtmlAsset; a null or
     * empty tile list gives false.
     */
    public boolean isCurrentArticleHTML(Article a) {
        List<Tile> tiles = getCurrentArticleTiles(a);
        if (tiles != null) {
            for (Tile tile : tiles) {
                if(tile.content instanceof HtmlAsset) {
                    return true;
                }
            }
        }
        return false;
    }
}
