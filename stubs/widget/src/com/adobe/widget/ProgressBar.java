package com.adobe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.adobe.dpspub.engage.android.R;

/**
 * Stand-in for com.adobe.widget.ProgressBar, a progress bar from an outside widget library that is
 * not in this tree. It is the platform progress bar, styled by the theme's app-namespace
 * progressBarStyle and reading the app-namespace ProgressBar attributes (R.styleable.ProgressBar)
 * that have a public setter: max, progress, secondaryProgress, indeterminate, progressDrawable,
 * indeterminateDrawable, interpolator and the minimum and maximum sizes. indeterminateOnly,
 * indeterminateDuration, indeterminateBehavior and mirrorForRtl take effect through their android:
 * forms only.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.progressBarStyle);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar, defStyle, 0);
        try {
            Drawable progressDrawable = a.getDrawable(R.styleable.ProgressBar_progressDrawable);
            if (progressDrawable != null) {
                setProgressDrawable(progressDrawable);
            }
            Drawable indeterminateDrawable = a.getDrawable(R.styleable.ProgressBar_indeterminateDrawable);
            if (indeterminateDrawable != null) {
                setIndeterminateDrawable(indeterminateDrawable);
            }
            int interpolator = a.getResourceId(R.styleable.ProgressBar_interpolator, 0);
            if (interpolator != 0) {
                setInterpolator(context, interpolator);
            }
            if (a.hasValue(R.styleable.ProgressBar_minWidth)) {
                setMinWidth(a.getDimensionPixelSize(R.styleable.ProgressBar_minWidth, getMinWidth()));
            }
            if (a.hasValue(R.styleable.ProgressBar_maxWidth)) {
                setMaxWidth(a.getDimensionPixelSize(R.styleable.ProgressBar_maxWidth, getMaxWidth()));
            }
            if (a.hasValue(R.styleable.ProgressBar_minHeight)) {
                setMinHeight(a.getDimensionPixelSize(R.styleable.ProgressBar_minHeight, getMinHeight()));
            }
            if (a.hasValue(R.styleable.ProgressBar_maxHeight)) {
                setMaxHeight(a.getDimensionPixelSize(R.styleable.ProgressBar_maxHeight, getMaxHeight()));
            }
            // max before progress, so a progress above the old max is not cut.
            if (a.hasValue(R.styleable.ProgressBar_max)) {
                setMax(a.getInt(R.styleable.ProgressBar_max, getMax()));
            }
            if (a.hasValue(R.styleable.ProgressBar_progress)) {
                setProgress(a.getInt(R.styleable.ProgressBar_progress, getProgress()));
            }
            if (a.hasValue(R.styleable.ProgressBar_secondaryProgress)) {
                setSecondaryProgress(a.getInt(R.styleable.ProgressBar_secondaryProgress, getSecondaryProgress()));
            }
            if (a.hasValue(R.styleable.ProgressBar_indeterminate)) {
                setIndeterminate(a.getBoolean(R.styleable.ProgressBar_indeterminate, isIndeterminate()));
            }
        } finally {
            a.recycle();
        }
    }
}
