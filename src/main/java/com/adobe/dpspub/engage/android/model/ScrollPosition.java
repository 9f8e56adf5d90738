package com.adobe.dpspub.engage.android.model;

import java.io.Serializable;

/**
 * A reading position inside a folio (which article) or inside an article (which page): the scroll
 * offset, the range of indices shown and the index in focus. Positions compare by value.
 */
public class ScrollPosition implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The position of a folio or article that has not been scrolled yet. */
    public static final ScrollPosition BEGINNING = new ScrollPosition(0, 0, 0, 0);

    private final int _x;
    private final int _firstIndex;
    private final int _lastIndex;
    private final int _focusIndex;

    public ScrollPosition(int x, int firstIndex, int lastIndex, int focusIndex) {
        _x = x;
        _firstIndex = firstIndex;
        _lastIndex = lastIndex;
        _focusIndex = focusIndex;
    }

    public int getFirstIndex() {
        return _firstIndex;
    }

    public int getLastIndex() {
        return _lastIndex;
    }

    public int getFocusIndex() {
        return _focusIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ScrollPosition)) {
            return false;
        }
        ScrollPosition other = (ScrollPosition) o;
        return _x == other._x && _firstIndex == other._firstIndex &&
                _lastIndex == other._lastIndex && _focusIndex == other._focusIndex;
    }

    @Override
    public int hashCode() {
        return ((_x * 31 + _firstIndex) * 31 + _lastIndex) * 31 + _focusIndex;
    }

    @Override
    public String toString() {
        return String.format("ScrollPosition(x=%d, first=%d, last=%d, focus=%d)", _x, _firstIndex, _lastIndex, _focusIndex);
    }
}
