package com.adobe.dpspub.engage.android.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view that holds the scroll view of a folio, the content of the folio drawer layout. It reports
 * its size, since the folio can only be laid out once the size is known.
 */
public class FolioView extends FrameLayout {

    /**
     * Told the size of the folio view each time it changes.
     */
    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h);
    }

    private OnSizeChangedListener _onSizeChangedListener = null;

    public FolioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        _onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted: the listener adds views, which must not happen in the middle of this layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                if (_onSizeChangedListener != null) {
                    _onSizeChangedListener.onSizeChanged(w, h);
                }
            }
        });
    }
}
