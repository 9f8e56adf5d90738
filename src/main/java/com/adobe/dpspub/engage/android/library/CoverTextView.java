/*
 * Text view that applies a font loaded from the app's assets and switches among three colors read
 * from its XML attributes, starting with the default one.
 */
package com.adobe.dpspub.engage.android.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.adobe.dpspub.engage.android.R;

public class CoverTextView extends TextView {
    private int _defaultColor;
    private int _highlightColor;
    private int _darkColor;

    public CoverTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        processAttributes(context, attrs);
    }

    public CoverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        processAttributes(context, attrs);
    }

    private void processAttributes(Context context, AttributeSet attrs) {
        Resources res = context.getResources();

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CoverTextView);

        // Indexes 0 to 3 address the CoverTextView styleable entries in order: font name, then the
        // default, highlight and dark colors.
        String fontName = a.getString(0);
        if (fontName == null) {
            fontName = "Roboto-Regular";
        }
        // The asset path is built as fonts/<name>.ttf, so the font attribute names a file without
        // its extension.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
        if (typeface != null) {
            setTypeface(typeface);
        }

        // Each color attribute is read as a resource id, and a built-in color resource is used
        // when the attribute is absent.
        _defaultColor = res.getColor(a.getResourceId(1, R.color.text_color));
        _highlightColor = res.getColor(a.getResourceId(2, android.R.color.holo_blue_bright));
        _darkColor = res.getColor(a.getResourceId(3, R.color.text_color_shadow));

        setDefaultColor();

        // Recycled only after every value has been read, since the TypedArray must not be used
        // afterwards.
        a.recycle();
    }

    public void setDefaultColor() {
        setTextColor(_defaultColor);
    }

    public void setHighlightColor() {
        setTextColor(_highlightColor);
    }

    public void setDarkColor() {
        setTextColor(_darkColor);
    }

}
