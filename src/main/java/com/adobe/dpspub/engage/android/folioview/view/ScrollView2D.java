package com.adobe.dpspub.engage.android.folioview.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.content.IScalableContent;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnDoubleTapListener;
import com.adobe.dpspub.engage.android.folioview.gesture.HasOnGestureListener;
import com.adobe.dpspub.engage.android.folioview.gesture.OnGestureListener;
import com.adobe.dpspub.engage.android.utils.factories.ScrollerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A view that scrolls and scales a content layout in two dimensions.
 * <p>
 * The scrollable content is a grid of chunks (pages), given in unscaled content pixels by
 * {@link #setDimensionsOfScrollableContent}. Views added to the scroll view go into its content
 * layout, placed by their {@link RelativeLayout.LayoutParams} margins and sizes in unscaled content
 * pixels; the content layout lays them out multiplied by the current scale, and scalable children
 * are told the scale and the visible part of the content.
 * <p>
 * The scale is the base scale set with {@link #setScalingFactor} times the user's zoom, which
 * pinches and double taps change within the limits set with {@link #setScalingLimits}. Scrolling
 * comes from the central gesture listener (see {@link HasOnGestureListener}); with snapping the
 * scroll settles on a chunk boundary when the gesture ends, as long as the view is not zoomed in.
 */
public class ScrollView2D extends ViewGroup implements HasOnGestureListener, HasOnDoubleTapListener,
        IScalableContent, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Told about every change of the scroll position.
     */
    public interface ScrollListener {
        void onScrollChanged(View target, int x, int y, int oldX, int oldY);
    }

    /**
     * Gets the taps on the scroll view before the scroll view handles them itself.
     */
    public interface ScrollView2DGestureListener {
        boolean onDoubleTap(MotionEvent event);

        boolean onSingleTapConfirmed(MotionEvent event);
    }

    /**
     * How scrolling behaves beyond the edges of the content.
     */
    public enum OverscrollType {
        /**
         * Scrolling stops at the edges; what is left of a scroll goes on to the views around.
         */
        NONE
    }

    /**
     * The axis on which the scroll settles on chunk boundaries.
     */
    public enum SnappingType {
        NONE, HORIZONTAL_ONLY, VERTICAL_ONLY
    }

    /**
     * An edge of the viewport, for {@link #getChunkIndex(ViewportRegion)}.
     */
    public enum ViewportRegion {
        LEFT, RIGHT, TOP, BOTTOM
    }

    /**
     * A double tap zooms in to this many times the default zoom (within the limits).
     */
    private static final float DOUBLE_TAP_ZOOM = 2.0f;

    /**
     * Duration of the scroll to a chunk boundary, in milliseconds.
     */
    private static final int SNAP_DURATION = 250;

    @Inject
    ScrollerFactory _scrollerFactory;

    private final ContentLayout _contentView;
    private final OverScroller _scroller;
    private final List<ScrollListener> _scrollListeners = new ArrayList<ScrollListener>();

    private OverscrollType _horizontalOverscrollType = OverscrollType.NONE;
    private SnappingType _snappingType = SnappingType.NONE;

    /**
     * Chunk size and count; zero chunk sizes mean no dimensions were given and the content is the
     * size of the view.
     */
    private int _chunkWidth = 0;
    private int _chunkHeight = 0;
    private float _chunksX = 1;
    private float _chunksY = 1;

    private float _anchorScalingFactor = 1.0f;
    private float _baseScalingFactor = 1.0f;
    private float _zoom = 1.0f;
    private float _minZoom = 1.0f;
    private float _maxZoom = 1.0f;
    private float _defaultZoom = 1.0f;

    private boolean _scalingEnabled = true;
    private boolean _doubletapEnabled = true;
    private boolean _scrollingEnabled = true;

    /**
     * Set when the scale changed or a child was added; the content layout tells its scalable
     * children the scale once their new positions are laid out.
     */
    private boolean _scaleChangePending = true;
    private boolean _scaleChangeEnded = true;

    /**
     * Whether the current gesture ended in a fling or snap started by this view.
     */
    private boolean _flung = false;

    private ScrollView2DGestureListener _gestureListener = null;

    private final Rect _viewWindow = new Rect();
    private final int[] _location = new int[2];

    private final OnGestureListener.SimpleOnGestureListener _onGestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            _flung = false;
            if (!_scrollingEnabled) {
                return false;
            }
            // a touch stops a running fling or snap where it is
            finishAnimation();
            return true;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D scrollDirections) {
            ScrollDescriptor descriptor = null;
            if (_scrollingEnabled) {
                int x = canScrollTowards(scrollDirections.x, getScrollX(), getMaxScrollX()) ? scrollDirections.x : 0;
                int y = canScrollTowards(scrollDirections.y, getScrollY(), getMaxScrollY()) ? scrollDirections.y : 0;
                if (x != 0 || y != 0) {
                    descriptor = new ScrollDescriptor();
                    descriptor.delta.set(x, y);
                }
            }
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D scrollDirections, Vector2D scrollAmount, ScrollDescriptor descriptor) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = descriptor.delta.x != 0 ? clamp(oldX + scrollAmount.x, getMaxScrollX()) : oldX;
            int y = descriptor.delta.y != 0 ? clamp(oldY + scrollAmount.y, getMaxScrollY()) : oldY;
            scrollTo(x, y);
            descriptor.consumed.set(x - oldX, y - oldY);
            return new Vector2D(descriptor.consumed);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!_scrollingEnabled) {
                return false;
            }
            if (isSnapping()) {
                // a fling turns the page the scroll has started towards
                int target;
                if (_snappingType == SnappingType.HORIZONTAL_ONLY) {
                    float chunk = getScaledChunkWidth();
                    if (velocityX == 0 || isOnChunkBoundary(getScrollX(), chunk)) {
                        return false;
                    }
                    target = Math.round((velocityX < 0 ? (float) Math.ceil(getScrollX() / chunk) : (float) Math.floor(getScrollX() / chunk)) * chunk);
                    snapTo(target, getScrollY());
                } else {
                    float chunk = getScaledChunkHeight();
                    if (velocityY == 0 || isOnChunkBoundary(getScrollY(), chunk)) {
                        return false;
                    }
                    target = Math.round((velocityY < 0 ? (float) Math.ceil(getScrollY() / chunk) : (float) Math.floor(getScrollY() / chunk)) * chunk);
                    snapTo(getScrollX(), target);
                }
                _flung = true;
                return true;
            }
            if (canScrollTowards((int) -Math.signum(velocityX), getScrollX(), getMaxScrollX())
                    || canScrollTowards((int) -Math.signum(velocityY), getScrollY(), getMaxScrollY())) {
                _scroller.fling(getScrollX(), getScrollY(), Math.round(-velocityX), Math.round(-velocityY),
                        0, getMaxScrollX(), 0, getMaxScrollY());
                postInvalidateOnAnimation();
                _flung = true;
                return true;
            }
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            if (!_flung) {
                settle();
            }
            _flung = false;
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (_gestureListener != null && _gestureListener.onDoubleTap(e)) {
                return true;
            }
            if (_doubletapEnabled && _minZoom < _maxZoom) {
                float zoom = _zoom > _defaultZoom ? _defaultZoom : Math.min(_maxZoom, _defaultZoom * DOUBLE_TAP_ZOOM);
                getLocationOnScreen(_location);
                finishAnimation();
                setZoom(zoom, e.getRawX() - _location[0], e.getRawY() - _location[1], true);
                settle();
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return _gestureListener != null && _gestureListener.onSingleTapConfirmed(e);
        }
    };

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _scroller = _scrollerFactory.createOverScroller(context);
        _contentView = new ContentLayout(context);
        super.addView(_contentView, -1, generateDefaultLayoutParams());
    }

    // ----------------------------------------------------------
    // Configuration
    // ----------------------------------------------------------

    public void addScrollListener(ScrollListener listener) {
        _scrollListeners.add(listener);
    }

    public void setHorizontalOverscrollType(OverscrollType type) {
        _horizontalOverscrollType = type;
    }

    public void setScalingEnabled(boolean enabled) {
        _scalingEnabled = enabled;
    }

    public void setDoubletapEnabled(boolean enabled) {
        _doubletapEnabled = enabled;
    }

    public void setScrollingEnabled(boolean enabled) {
        _scrollingEnabled = enabled;
    }

    public void setGestureListener(ScrollView2DGestureListener listener) {
        _gestureListener = listener;
    }

    /**
     * Sets the size of the scrollable content: chunksX by chunksY chunks of chunkWidth by
     * chunkHeight unscaled pixels, and the axis on which the scroll settles on chunk boundaries.
     */
    public void setDimensionsOfScrollableContent(SnappingType snappingType, int chunkWidth, float chunksX,
                                                 int chunkHeight, float chunksY) {
        _snappingType = snappingType;
        _chunkWidth = chunkWidth;
        _chunksX = chunksX;
        _chunkHeight = chunkHeight;
        _chunksY = chunksY;
        _contentView.requestLayout();
        requestLayout();
        scrollTo(clamp(getScrollX(), getMaxScrollX()), clamp(getScrollY(), getMaxScrollY()));
    }

    /**
     * Sets the limits of the user's zoom, relative to the base scale.
     *
     * @param minimum the smallest zoom
     * @param maximum the largest zoom
     * @param defaultZoom the zoom {@link #setScaleToDefault()} returns to
     * @param applyDefault whether to zoom to the default now
     */
    public void setScalingLimits(float minimum, float maximum, float defaultZoom, boolean applyDefault) {
        _minZoom = minimum;
        _maxZoom = maximum;
        _defaultZoom = defaultZoom;
        if (applyDefault) {
            setScaleToDefault();
        } else {
            setZoom(Math.max(_minZoom, Math.min(_maxZoom, _zoom)), 0, 0, true);
        }
    }

    /**
     * Returns to the default zoom, keeping the content at the top left corner of the viewport in
     * place.
     */
    public void setScaleToDefault() {
        if (_zoom != _defaultZoom) {
            setZoom(_defaultZoom, 0, 0, true);
            if (isSnapping()) {
                scrollTo(snapPosition(getScrollX(), getScaledChunkWidth(), getMaxScrollX(), _snappingType == SnappingType.HORIZONTAL_ONLY),
                        snapPosition(getScrollY(), getScaledChunkHeight(), getMaxScrollY(), _snappingType == SnappingType.VERTICAL_ONLY));
            }
        }
    }

    // ----------------------------------------------------------
    // Content
    // ----------------------------------------------------------

    /**
     * @return the layout holding the views added to this scroll view
     */
    public ViewGroup getContentView() {
        return _contentView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == _contentView) {
            super.addView(child, index, params);
        } else {
            _contentView.addView(child, index, params);
        }
    }

    // ----------------------------------------------------------
    // Scrolling
    // ----------------------------------------------------------

    /**
     * Scrolls so that the given point, in unscaled content pixels, is at the top left of the
     * viewport (as far as the content allows).
     */
    public void scrollToScaledPosition(int x, int y) {
        float scale = getEffectiveScalingFactor();
        scrollTo(clamp(Math.round(x * scale), getMaxScrollX()), clamp(Math.round(y * scale), getMaxScrollY()));
    }

    /**
     * Stops a running fling or snap where it is.
     */
    public void finishAnimation() {
        if (!_scroller.isFinished()) {
            _scroller.forceFinished(true);
        }
    }

    /**
     * Returns the index of the chunk at the given edge of the viewport; at the furthest scroll, the
     * leading edge is on the last chunk.
     */
    public int getChunkIndex(ViewportRegion region) {
        int index;
        switch (region) {
            case LEFT:
                index = getScrollX() >= getMaxScrollX() ? Integer.MAX_VALUE : (int) Math.floor((getScrollX() + 0.5f) / getScaledChunkWidth());
                return clamp(index, (int) Math.ceil(_chunksX) - 1);
            case RIGHT:
                index = (int) Math.floor((getScrollX() + getViewportWidth() - 0.5f) / getScaledChunkWidth());
                return clamp(index, (int) Math.ceil(_chunksX) - 1);
            case TOP:
                index = getScrollY() >= getMaxScrollY() ? Integer.MAX_VALUE : (int) Math.floor((getScrollY() + 0.5f) / getScaledChunkHeight());
                return clamp(index, (int) Math.ceil(_chunksY) - 1);
            case BOTTOM:
            default:
                index = (int) Math.floor((getScrollY() + getViewportHeight() - 0.5f) / getScaledChunkHeight());
                return clamp(index, (int) Math.ceil(_chunksY) - 1);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ScrollListener listener : new ArrayList<ScrollListener>(_scrollListeners)) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
        notifyViewportChanged();
    }

    @Override
    public void computeScroll() {
        if (_scroller.computeScrollOffset()) {
            scrollTo(clamp(_scroller.getCurrX(), getMaxScrollX()), clamp(_scroller.getCurrY(), getMaxScrollY()));
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return getScaledContentWidth();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    protected int computeVerticalScrollRange() {
        return getScaledContentHeight();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    private boolean isSnapping() {
        return _snappingType != SnappingType.NONE && _zoom <= _defaultZoom;
    }

    /**
     * Scrolls to the nearest chunk boundary on the snapping axis.
     */
    private void settle() {
        if (isSnapping() && _scroller.isFinished()) {
            snapTo(snapPosition(getScrollX(), getScaledChunkWidth(), getMaxScrollX(), _snappingType == SnappingType.HORIZONTAL_ONLY),
                    snapPosition(getScrollY(), getScaledChunkHeight(), getMaxScrollY(), _snappingType == SnappingType.VERTICAL_ONLY));
        }
    }

    private int snapPosition(int position, float chunk, int max, boolean snapAxis) {
        return snapAxis ? clamp(Math.round(Math.round(position / chunk) * chunk), max) : position;
    }

    private void snapTo(int x, int y) {
        x = clamp(x, getMaxScrollX());
        y = clamp(y, getMaxScrollY());
        if (x != getScrollX() || y != getScrollY()) {
            _scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), SNAP_DURATION);
            postInvalidateOnAnimation();
        }
    }

    private boolean isOnChunkBoundary(int position, float chunk) {
        return Math.abs(position - Math.round(position / chunk) * chunk) < 1;
    }

    private static boolean canScrollTowards(int direction, int position, int max) {
        return (direction > 0 && position < max) || (direction < 0 && position > 0);
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    private int getMaxScrollX() {
        return Math.max(0, getScaledContentWidth() - getViewportWidth());
    }

    private int getMaxScrollY() {
        return Math.max(0, getScaledContentHeight() - getViewportHeight());
    }

    /**
     * The width of the viewport; before the first layout, one chunk.
     */
    private int getViewportWidth() {
        return getWidth() > 0 ? getWidth() : Math.round(getScaledChunkWidth());
    }

    private int getViewportHeight() {
        return getHeight() > 0 ? getHeight() : Math.round(getScaledChunkHeight());
    }

    // ----------------------------------------------------------
    // Scaling
    // ----------------------------------------------------------

    /**
     * Sets the base scale of the content and the anchor scale passed on to scalable children. The
     * user's zoom is kept; the content is drawn at scalingFactor times the zoom.
     */
    @Override
    public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport, boolean updateRendering) {
        float scale = getEffectiveScalingFactor();
        float x = getScrollX() / scale;
        float y = getScrollY() / scale;
        _anchorScalingFactor = anchorScalingFactor;
        _baseScalingFactor = scalingFactor;
        onScaleChanged(updateRendering);
        scale = getEffectiveScalingFactor();
        scrollTo(clamp(Math.round(x * scale), getMaxScrollX()), clamp(Math.round(y * scale), getMaxScrollY()));
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean updateRendering) {
        // the children get this view's own visible part of the content
        notifyViewportChanged();
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (!_scalingEnabled || _minZoom >= _maxZoom) {
            return false;
        }
        finishAnimation();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float zoom = Math.max(_minZoom, Math.min(_maxZoom, _zoom * detector.getScaleFactor()));
        getLocationOnScreen(_location);
        setZoom(zoom, detector.getFocusX() - _location[0], detector.getFocusY() - _location[1], false);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        getLocationOnScreen(_location);
        setZoom(_zoom, detector.getFocusX() - _location[0], detector.getFocusY() - _location[1], true);
        settle();
    }

    /**
     * Sets the user's zoom, keeping the content under the focus point (in view pixels) in place.
     */
    private void setZoom(float zoom, float focusX, float focusY, boolean ended) {
        float oldScale = getEffectiveScalingFactor();
        float contentX = (getScrollX() + focusX) / oldScale;
        float contentY = (getScrollY() + focusY) / oldScale;
        _zoom = zoom;
        onScaleChanged(ended);
        float scale = getEffectiveScalingFactor();
        scrollTo(clamp(Math.round(contentX * scale - focusX), getMaxScrollX()),
                clamp(Math.round(contentY * scale - focusY), getMaxScrollY()));
    }

    private void onScaleChanged(boolean ended) {
        // an ended change must reach the children even if more changes follow before the layout
        _scaleChangeEnded = _scaleChangePending ? (_scaleChangeEnded || ended) : ended;
        _scaleChangePending = true;
        _contentView.requestLayout();
        requestLayout();
        awakenScrollBars();
    }

    private float getEffectiveScalingFactor() {
        return _baseScalingFactor * _zoom;
    }

    private float getScaledChunkWidth() {
        return (_chunkWidth > 0 ? _chunkWidth : getWidth() / _baseScalingFactor) * getEffectiveScalingFactor();
    }

    private float getScaledChunkHeight() {
        return (_chunkHeight > 0 ? _chunkHeight : getHeight() / _baseScalingFactor) * getEffectiveScalingFactor();
    }

    private int getScaledContentWidth() {
        return Math.round(getScaledChunkWidth() * _chunksX);
    }

    private int getScaledContentHeight() {
        return Math.round(getScaledChunkHeight() * _chunksY);
    }

    /**
     * The visible part of the content, in the content layout's (scaled) pixels.
     */
    private Rect getViewWindow() {
        _viewWindow.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        return _viewWindow;
    }

    private void notifyViewportChanged() {
        Rect viewWindow = getViewWindow();
        for (int i = 0; i < _contentView.getChildCount(); i++) {
            View child = _contentView.getChildAt(i);
            if (child instanceof IScalableContent) {
                ((IScalableContent) child).setViewportWhenScaled(viewWindow, true);
            }
        }
    }

    // ----------------------------------------------------------
    // Layout
    // ----------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getScaledContentWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getScaledContentHeight() : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        _contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        _contentView.layout(0, 0, _contentView.getMeasuredWidth(), _contentView.getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted: scroll listeners may add views, which must not happen in the middle of a layout.
        post(new Runnable() {
            @Override
            public void run() {
                int x = clamp(getScrollX(), getMaxScrollX());
                int y = clamp(getScrollY(), getMaxScrollY());
                if (x != getScrollX() || y != getScrollY()) {
                    scrollTo(x, y);
                } else {
                    // the chunks at the viewport's edges depend on its size
                    onScrollChanged(x, y, x, y);
                }
            }
        });
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    // ----------------------------------------------------------
    // Gestures
    // ----------------------------------------------------------

    @Override
    public OnGestureListener getOnGestureListener() {
        return _onGestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _onGestureListener;
    }

    /**
     * Lays out the views of the scroll view at their unscaled bounds times the current scale.
     */
    private class ContentLayout extends ViewGroup {

        ContentLayout(Context context) {
            super(context);
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            super.addView(child, index, params);
            // the new child is told the scale once it has been laid out
            _scaleChangePending = true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float scale = getEffectiveScalingFactor();
            int width = Math.max(getScaledContentWidth(), MeasureSpec.getSize(widthMeasureSpec));
            int height = Math.max(getScaledContentHeight(), MeasureSpec.getSize(heightMeasureSpec));
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Rect bounds = getScaledBounds(child, scale, width, height);
                child.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            float scale = getEffectiveScalingFactor();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    Rect bounds = getScaledBounds(child, scale, getWidth(), getHeight());
                    child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
                }
            }
            if (_scaleChangePending) {
                _scaleChangePending = false;
                Rect viewWindow = getViewWindow();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof IScalableContent) {
                        ((IScalableContent) child).setScalingFactor(_anchorScalingFactor, scale, viewWindow, _scaleChangeEnded);
                    }
                }
            }
        }

        /**
         * Scales the margins and size of the child's layout params; the right and bottom edges are
         * rounded from the scaled far edge, so neighbouring children stay flush.
         */
        private Rect getScaledBounds(View child, float scale, int parentWidth, int parentHeight) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = Math.round(lp.leftMargin * scale);
            int top = Math.round(lp.topMargin * scale);
            int right = lp.width >= 0 ? Math.round((lp.leftMargin + lp.width) * scale) : parentWidth;
            int bottom = lp.height >= 0 ? Math.round((lp.topMargin + lp.height) * scale) : parentHeight;
            return new Rect(left, top, right, bottom);
        }

        @Override
        protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
            return p instanceof MarginLayoutParams;
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        @Override
        protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
            return new RelativeLayout.LayoutParams(p);
        }

        @Override
        public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new RelativeLayout.LayoutParams(getContext(), attrs);
        }

        @Override
        public boolean shouldDelayChildPressedState() {
            return false;
        }
    }
}
