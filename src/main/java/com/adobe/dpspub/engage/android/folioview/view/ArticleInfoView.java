package com.adobe.dpspub.engage.android.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adobe.dpspub.engage.android.model.Article;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.signal.Signal;

import java.util.List;

/**
 * Placeholder shown in an article view until the article's manifest is read: the article's title
 * and, for the focus article, a progress spinner. Its children are made here, so the layout that
 * inflates it needs no children.
 */
public class ArticleInfoView extends LinearLayout {

    private final TextView _titleView;
    private final ProgressBar _progressBar;

    private Article _article = null;

    /**
     * Keeps the title current; the title may only arrive with the article's metadata.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Article>> changes) {
            for (PropertyChange<Article> change : changes) {
                if (change.getPropertyName().equals("title")) {
                    // Signals may come from any thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateTitle();
                        }
                    });
                    break;
                }
            }
        }
    };

    public ArticleInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        _titleView = new TextView(context);
        _titleView.setGravity(Gravity.CENTER);
        addView(_titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        _progressBar = new ProgressBar(context);
        _progressBar.setIndeterminate(true);
        addView(_progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the given article and follows its title until {@link #removeContent()}.
     */
    public void setArticle(Article article) {
        removeContent();
        _article = article;
        _article.getChangedSignal().add(_changeHandler);
        updateTitle();
    }

    /**
     * Stops following the article and clears the view.
     */
    public void removeContent() {
        if (_article != null) {
            _article.getChangedSignal().remove(_changeHandler);
            _article = null;
        }
        _titleView.setText(null);
    }

    /**
     * Only the focus article (distance 0) shows the progress spinner.
     */
    public void setDistanceFromFocusArticle(int distanceFromFocusArticle) {
        _progressBar.setVisibility(distanceFromFocusArticle == 0 ? VISIBLE : INVISIBLE);
    }

    private void updateTitle() {
        if (_article != null) {
            _titleView.setText(_article.getTitle());
        }
    }
}
