package com.adobe.dpspub.engage.android.folioview.controller;

import com.adobe.dpspub.engage.android.content.delegates.IContentLifecycle.LifecycleState;

/**
 * The locations of the content window around the focus article: the article in view, and the
 * articles (or article slices) next to it and further away on either side. Right is towards
 * higher article indices. The order of the constants is the order in which memory is reserved.
 * <p>
 * Each location has a lifecycle state for the content it holds. The memory manager lowers it after
 * an out-of-memory error; {@link #reset()} restores the default.
 */
public enum WindowLocation {
    IN_VIEW(LifecycleState.IN_VIEW, 0),
    NEAR_RIGHT(LifecycleState.NEAR, 1),
    NEAR_LEFT(LifecycleState.NEAR, -1),
    FAR_RIGHT(LifecycleState.FAR, 1),
    FAR_LEFT(LifecycleState.FAR, -1);

    private final LifecycleState _defaultLifecycleState;

    /**
     * -1 left, 0 center, 1 right.
     */
    private final int _side;

    /**
     * Changed from the memory manager's thread, read on the UI thread.
     */
    private volatile LifecycleState _lifecycleState;

    WindowLocation(LifecycleState defaultLifecycleState, int side) {
        _defaultLifecycleState = defaultLifecycleState;
        _side = side;
        _lifecycleState = defaultLifecycleState;
    }

    public LifecycleState getLifecycleState() {
        return _lifecycleState;
    }

    public void setLifecycleState(LifecycleState lifecycleState) {
        _lifecycleState = lifecycleState;
    }

    /**
     * Restores the default lifecycle state of this location.
     */
    public void reset() {
        _lifecycleState = _defaultLifecycleState;
    }

    boolean isLeftSide() {
        return _side < 0;
    }

    boolean isRightSide() {
        return _side > 0;
    }
}
