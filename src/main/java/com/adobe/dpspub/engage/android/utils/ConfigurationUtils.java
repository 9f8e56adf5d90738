package com.adobe.dpspub.engage.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Static facts about how the app was built.
 */
public class ConfigurationUtils
{
    private ConfigurationUtils()
    {
    }

    /**
     * @return true for a debuggable (development) build
     */
    public static boolean isDevelopmentBuild(Context context)
    {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
