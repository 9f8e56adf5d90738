package com.adobe.dpspub.engage.android.folioview.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * The content view of the folio activity: the folio view, with the table of contents as a drawer
 * on the left.
 * <p>
 * While the drawer is hidden, touches that no child takes are left to the activity, whose gesture
 * detector pages through the folio; only touches that start on the left edge go to the drawer, so
 * it can be dragged open.
 */
public class FolioDrawerLayout extends DrawerLayout {

    /**
     * Width of the left edge strip from which the drawer can be dragged open, in dp.
     */
    private static final int EDGE_SIZE_DP = 20;

    /**
     * Drawer listener that is also told when a drawer is about to be opened.
     */
    public static class DpsDrawerListener extends DrawerLayout.SimpleDrawerListener {
        /**
         * Called before a drawer is opened by {@link FolioDrawerLayout#openDrawer(int)}.
         *
         * @param gravity the gravity of the drawer
         */
        public void onDrawerOpening(int gravity) {
        }
    }

    private DpsDrawerListener _dpsDrawerListener = null;

    /**
     * Whether the current touch, from its down on, belongs to the drawer.
     */
    private boolean _isDrawerTouch = false;

    public FolioDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DpsDrawerListener listener) {
        _dpsDrawerListener = listener;
        super.setDrawerListener(listener);
    }

    @Override
    public void openDrawer(int gravity) {
        if (_dpsDrawerListener != null) {
            _dpsDrawerListener.onDrawerOpening(gravity);
        }
        super.openDrawer(gravity);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float edgeSize = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
            _isDrawerTouch = isDrawerVisible(Gravity.LEFT) || ev.getX() < edgeSize;
        }
        // DrawerLayout takes every touch it sees; the others must reach the activity.
        return _isDrawerTouch && super.onTouchEvent(ev);
    }
}
