/*
 * Lays out one row of equally wide cover views, bottom-aligned on a shared baseline. The
 * constructor inflates numColumns CoverViews in column order. onMeasure derives the shared cover
 * width from the row width, hands it to each child and to the preview provider, and sizes the row
 * to its tallest child. onLayout then places the children using the width that onMeasure stored,
 * so measuring must come before layout.
 */
package com.adobe.dpspub.engage.android.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider;
import com.adobe.dpspub.engage.android.library.preview.PreviewLoadPriority;

import java.util.ArrayList;
import java.util.List;

public class CoverGroup extends ViewGroup {
    private final int _horizontalSpacing;
    private final int _verticalSpacing;
    private final int _paddingLeft;
    private final int _paddingRight;
    private int _numColumns;
    private List<CoverView> _coverViews;
    private FolioPreviewProvider _previewProvider;
    private Dimension _coverDimension = new Dimension(0, 0);
    private int _coverWidth = 0;

    /**
     * numColumns must be positive, since onMeasure divides by it.
     */
    public CoverGroup(Context context, int numColumns, int horizontalSpacing, int verticalSpacing,
                      PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator,
                      FolioPreviewProvider previewProvider) {
        super(context);

        _numColumns = numColumns;
        _coverViews = new ArrayList<CoverView>(_numColumns);
        _previewProvider = previewProvider;

        _horizontalSpacing = horizontalSpacing;
        _verticalSpacing = verticalSpacing;
        _paddingLeft = _horizontalSpacing;
        _paddingRight = _horizontalSpacing;

        // Create CoverViews for this CoverGroup to manage
        for (int i = 0; i < numColumns; i++) {
            // Inflate cover view from library layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the layout root's own layout parameters are ignored, and the cast
            // requires that root to be a CoverView.
            CoverView view = (CoverView) inflater.inflate(
                    R.layout.cover_layout, null);

            view.setLoadPriorityGenerator(loadPriorityGenerator);

            _coverViews.add(view);
            addView(view);
        }
    }

    // This class holds references to all CoverViews
    // It will always have exactly _numColumns of them
    public CoverView getCoverView(int position) {
        return _coverViews.get(position);
    }

    public int getNumColumns() {
        return _numColumns;
    }

    public int getCoverWidth() {
        return _coverWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int coverLeft = _paddingLeft;

        // Position each CoverView horizontally
        for (int i = 0; i < _numColumns; ++i) {
            CoverView view = getCoverView(i);

            // Top and bottom are counted up from the row's bottom, so covers of different heights
            // share a baseline _verticalSpacing above it: with spacing 20, a row measured at 420
            // for a 400-pixel tallest child places a 350-pixel child from 50 to 400.
            view.layout(
                    coverLeft, // left
                    getMeasuredHeight() - view.getMeasuredHeight() - _verticalSpacing, // top
                    coverLeft + view.getMeasuredWidth(), // right
                    getMeasuredHeight() - _verticalSpacing // bottom
            );

            // Move the left boundary to the right
            coverLeft += _coverWidth + _horizontalSpacing;

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width left after both paddings and the gaps between columns is split evenly, and
        // integer division drops the remainder: width 1000, spacing 20 and 3 columns give (1000 -
        // 40 - 20 - 20) / 3 = 306, so covers start at 20, 346 and 672, and 22 pixels stay unused
        // on the right.
        _coverWidth = (width - (_horizontalSpacing * (_numColumns - 1)) - _paddingLeft - _paddingRight) / _numColumns;
        if (_coverDimension.width != _coverWidth) {
            _previewProvider.setPortraitWidthToCache(_coverWidth);
        }

        int maxHeight = 0;
        // Measure children to get their height, width
        for (int i = 0; i < _numColumns; ++i) {
            CoverView view = getCoverView(i);
            view.setCoverWidth(_coverWidth);
            // Forces a fresh measure pass for the child even when its measure spec is unchanged,
            // since setCoverWidth may have changed what it must report.
            view.forceLayout();
            view.measure(
                    MeasureSpec.makeMeasureSpec(_coverWidth,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED)
            );
            if (view.getMeasuredHeight() > maxHeight) {
                maxHeight = view.getMeasuredHeight();
            }
        }

        // Report how much space this row needs to occupy
        setMeasuredDimension(width, maxHeight + _verticalSpacing);
    }
}
