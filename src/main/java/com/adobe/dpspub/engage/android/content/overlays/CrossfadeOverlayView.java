/*
 * A CrossfadeView that also carries the article and overlay it was built for, and hands them back
 * through IOverlayView's getData and getArticle.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;

import com.adobe.dpspub.engage.android.content.CrossfadeView;
import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.content.LoadPriority;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {
    /**
     * Held only to answer getData and getArticle. Every crossfade behavior comes from
     * CrossfadeView.
     */
    private final Article _article;
    private final Overlay _overlay;

    public CrossfadeOverlayView(Context context, LoadPriority.ContentType type, IContent backgroundView, IContent foregroundView,
                                IContent viewportView, SignalFactory signalFactory, Article article, Overlay overlay,
                                int crossfadeDuration) {
        // crossfadeDuration is passed through unchanged; this class only adds the overlay data and article.
        super(context, type, backgroundView, foregroundView, viewportView, signalFactory, crossfadeDuration);
        _article = article;
        _overlay = overlay;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
}
