package com.adobe.dpspub.engage.android.utils;

import android.util.SparseArray;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static collection helpers.
 */
public class CollectionUtils
{
    private CollectionUtils()
    {
    }

    /**
     * @return a new set of the array's values, in key order
     */
    public static <T> Set<T> sparseArrayToSet(SparseArray<T> array)
    {
        Set<T> set = new LinkedHashSet<T>();
        for (int i = 0; i < array.size(); i++)
        {
            set.add(array.valueAt(i));
        }
        return set;
    }
}
