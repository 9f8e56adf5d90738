/*
 * Builds the displayable content for one article tile, picking a builder by the runtime type of
 * the tile's content asset. Raster content becomes a CrossfadeView over an optional thumbnail
 * background and a foreground, PDF content adds a third viewport layer, and HTML content becomes
 * an HtmlAssetView. Each layer's renderer is obtained from the injected RendererFactory, and the
 * injected SignalFactory is handed to every view created. All fields are assigned by injection
 * after the empty constructor runs, so the builders depend on injection having completed first.
 */
package com.adobe.dpspub.engage.android.content;

import android.content.Context;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.HtmlAsset;
import com.adobe.dpspub.engage.android.foliomodel.PdfAsset;
import com.adobe.dpspub.engage.android.foliomodel.RasterAsset;
import com.adobe.dpspub.engage.android.foliomodel.Tile;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.pdf.PdfManager;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One shared instance per injector; the inject adapter creates it with the empty constructor and
 * then assigns every field below, so the fields are null until that step finishes.
 */
@Singleton
public class ContentFactory 
{

    @Inject RendererFactory _rendererFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PdfManager _pdfManager;
    @Inject FolioViewModel _folioViewModel;
    @Inject SignalFactory _signalFactory;
    @Inject ActivityLifecycleService _activityLifecycleService;

    @Inject public ContentFactory() {}

    /**
     * Returns null when the tile is null or its content is not a raster, PDF or HTML asset. The
     * browse thumbnail is forwarded only when it is a RasterAsset and is null otherwise; for
     * example, a tile with raster content and a raster thumbnail gets a two-layer crossfade.
     */
    public IContent contentForTile(Article article, Tile tile, Context context) {
        IContent content = null;
        if (tile != null) {
            RasterAsset browseThumbnail = null;
            if (tile.browseThumbnail instanceof RasterAsset)
                browseThumbnail = (RasterAsset) tile.browseThumbnail;
            if (tile.content instanceof RasterAsset)
                content = contentForRasterAsset(article, (RasterAsset) tile.content, browseThumbnail, context);
            else if (tile.content instanceof PdfAsset)
                content = contentForPdfAsset(article, (PdfAsset) tile.content, browseThumbnail, context);
            else if (tile.content instanceof HtmlAsset)
                content = contentForHtmlAsset(article, (HtmlAsset) tile.content, browseThumbnail, context);
        }

        return content;
    }

    private CrossfadeView contentForRasterAsset(Article article, RasterAsset asset, RasterAsset browseThumbnail, Context context) {
        // The background layer exists only when a thumbnail was supplied; otherwise CrossfadeView
        // receives null for it, and the viewport slot is always null for raster content.
        AssetView backgroundRenderer = (browseThumbnail == null) ? null : new AssetView(context, browseThumbnail,
                _rendererFactory.rendererForAsset(article, browseThumbnail), LoadPriority.ContentType.TILE_BACKGROUND,
                _signalFactory);
        AssetView foregroundRenderer = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset),
                LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, backgroundRenderer,
                foregroundRenderer, null, _signalFactory, -1);
    }

    private CrossfadeView contentForPdfAsset(Article article, PdfAsset asset, RasterAsset browseThumbnail,
                                             Context context) {
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", asset.uri.toString(), browseThumbnail.uri.toString());
        AssetView backgroundRenderer = new AssetView(context, browseThumbnail, _rendererFactory.rendererForAsset(
                article, browseThumbnail), LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);
        // Foreground and viewport render the same PDF asset; they differ only in the last flag
        // passed to rendererForPdfAsset (false here, true below) and in their load priority type.
        AssetView foregroundRenderer = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article,
                asset, false, false), LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);
        AssetView viewportRenderer = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article,
                asset, false, true), LoadPriority.ContentType.TILE_VIEWPORT, _signalFactory);
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, backgroundRenderer,
                foregroundRenderer, viewportRenderer, _signalFactory, -1);
    }

    private IContent contentForHtmlAsset(Article article, HtmlAsset asset, RasterAsset browseThumbnail,
                                         Context context) {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
        // HTML tiles get a single view with no background or viewport layer, and only this content
        // type is given the activity lifecycle service.
        return new HtmlAssetView(context, asset, LoadPriority.ContentType.TILE_FOREGROUND,
                article.getAndResetNamedAnchor(), article.isTrustedContent(), _signalFactory,
                _activityLifecycleService);
    }
}
