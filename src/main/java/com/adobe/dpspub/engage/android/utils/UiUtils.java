package com.adobe.dpspub.engage.android.utils;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

/**
 * Static view helpers.
 */
public class UiUtils
{
    private UiUtils()
    {
    }

    /**
     * Invalidates the view from any thread, on the next animation frame where the platform
     * offers it (API 16), otherwise on the next message loop pass.
     */
    public static void postInvalidateWithCompatibility(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            view.postInvalidateOnAnimation();
        }
        else
        {
            view.postInvalidate();
        }
    }

    /**
     * Expresses the parent's viewport in the child's coordinates. childPosition is the child's
     * bounds in the parent; out receives parentViewport moved by the child's offset, so (0,0) is
     * the child's top left corner. The result is not clipped to the child: parts outside it mean
     * the viewport only partly covers (or misses) the child. A null parentViewport gives an empty
     * rect.
     */
    public static void setChildViewportRectRelativeToParentViewportRect(Rect childPosition, Rect parentViewport, Rect out)
    {
        if (parentViewport == null)
        {
            out.setEmpty();
            return;
        }

        out.set(parentViewport);
        out.offset(-childPosition.left, -childPosition.top);
    }
}
