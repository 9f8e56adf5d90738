package com.adobe.dpspub.engage.android.utils;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Visits the items of a list by distance from a start index, alternating between the sides.
 * With OUTWARD_HIGH_INDEX_FIRST and start 3 the order is 3, 4, 2, 5, 1, ...; once one side is
 * used up the other side continues alone. Indices outside the list are skipped. The list is read
 * as the iteration goes and must not change meanwhile.
 */
public class DpsIterator<T> implements Iterator<T>
{
    /**
     * The order of the visit.
     */
    public enum TraversalType
    {
        /**
         * The start index, then the next higher index before the next lower one at each distance.
         */
        OUTWARD_HIGH_INDEX_FIRST
    }

    private final List<T> _list;
    private int _nextHigherIndex;
    private int _nextLowerIndex;
    private boolean _higherSideNext;
    private int _indexOfNextItem = -1;

    /**
     * @param list the items
     * @param startIndex the index to start from
     * @param traversalType the order of the visit
     * @param skipStartIndex true to leave out the item at the start index itself
     */
    public DpsIterator(List<T> list, int startIndex, TraversalType traversalType, boolean skipStartIndex)
    {
        _list = list;
        _nextHigherIndex = startIndex + 1;
        _nextLowerIndex = startIndex - 1;
        _higherSideNext = traversalType == TraversalType.OUTWARD_HIGH_INDEX_FIRST;

        if (!skipStartIndex && startIndex >= 0 && startIndex < list.size())
        {
            _indexOfNextItem = startIndex;
        }
        else
        {
            advance();
        }
    }

    @Override
    public boolean hasNext()
    {
        return _indexOfNextItem >= 0;
    }

    /**
     * @return the list index of the item the next call to next() returns, or -1 when there is
     * none
     */
    public int getIndexOfNextItem()
    {
        return _indexOfNextItem;
    }

    @Override
    public T next()
    {
        if (_indexOfNextItem < 0)
        {
            throw new NoSuchElementException();
        }
        T item = _list.get(_indexOfNextItem);
        advance();
        return item;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    private void advance()
    {
        _indexOfNextItem = -1;
        int size = _list.size();
        while (_nextHigherIndex < size || _nextLowerIndex >= 0)
        {
            boolean takeHigher = _nextLowerIndex < 0 || (_higherSideNext && _nextHigherIndex < size);
            int candidate = takeHigher ? _nextHigherIndex++ : _nextLowerIndex--;
            _higherSideNext = !takeHigher;
            if (candidate >= 0 && candidate < size)
            {
                _indexOfNextItem = candidate;
                return;
            }
        }
    }
}
