package com.adobe.dpspub.engage.android.content.overlays;

import android.content.Context;

import com.adobe.dpspub.engage.android.content.CrossfadeView;
import com.adobe.dpspub.engage.android.content.IContent;
import com.adobe.dpspub.engage.android.content.LoadPriority;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

/**
 * Crossfade between content views that also carries its overlay model and article, so it can be
 * treated as an overlay view.
 */
public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {
    private final Article _article;
    private final Overlay _overlay;

    public CrossfadeOverlayView(Context context, LoadPriority.ContentType type, IContent view1, IContent view2,
                                IContent viewFinal, SignalFactory signalFactory, Article article, Overlay overlay,
                                int inPort) {
        // inPort is passed through unchanged; this class only adds the overlay data and article.
        super(context, type, view1, view2, viewFinal, signalFactory, inPort);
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
