package com.adobe.dpspub.engage.android.folioview.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of one article inside the folio scroll view. It holds either the article's info view,
 * while the article manifest is being read, or the view of the article's content; both fill it.
 */
public class ArticleView extends FrameLayout {

    public ArticleView(Context context) {
        super(context);
    }
}
