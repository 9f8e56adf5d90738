package com.adobe.dpspub.engage.android.folioview.controller;

import android.app.Activity;
import android.content.Context;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.Folio;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the view controllers of the reader.
 */
@Singleton
public class ViewControllerFactory {

    @Inject
    SettingsService _settingsService;

    @Inject
    public ViewControllerFactory() {
    }

    /**
     * Creates the HUD controller of the activity, set up with the folio's title and number.
     */
    public HudViewController createHudViewController(Activity activity, Folio folio) {
        HudViewController controller = new HudViewController(activity, _settingsService);
        controller.initWithFolio(folio);
        return controller;
    }

    public FolioViewController createFolioController(Folio folio, Context context) {
        return new FolioViewController(folio, context);
    }

    /**
     * @param fillDimension the viewport size HTML articles are scaled to fill, or null
     */
    public ArticleViewController createArticleController(Article article, int index, Context context,
                                                         int distanceFromFocusArticle, boolean visibleToUser,
                                                         float scale, Dimension fillDimension) {
        return new ArticleViewController(article, index, context, distanceFromFocusArticle, visibleToUser, scale,
                fillDimension);
    }

    /**
     * @param fillDimension the viewport size HTML articles are scaled to fill, or null
     */
    public ArticleContentViewController createArticleContentController(Article article, Context context,
                                                                       int distanceFromFocusArticle,
                                                                       boolean visibleToUser, float scale,
                                                                       Dimension fillDimension) {
        return new ArticleContentViewController(article, context, distanceFromFocusArticle, visibleToUser, scale,
                fillDimension);
    }
}
