package com.adobe.dpspub.engage.android.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The wall clock, injectable so that time can be controlled where it is read.
 */
@Singleton
public class TimeUtils
{
    @Inject
    public TimeUtils()
    {
    }

    /**
     * @return System.currentTimeMillis()
     */
    public long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }
}
