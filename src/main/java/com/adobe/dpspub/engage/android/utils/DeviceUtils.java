package com.adobe.dpspub.engage.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.model.Orientation;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Facts about the device and the installed app (ids, versions, display, orientation, memory),
 * and the orientation requests made to activities. Everything is read when asked, through the
 * application context.
 */
@Singleton
public class DeviceUtils
{
    @Inject
    public DeviceUtils()
    {
    }

    /**
     * @return the device's ANDROID_ID
     */
    public String getDeviceId()
    {
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return manufacturer and model, e.g. "Samsung SM-T800"
     */
    public String getDeviceName()
    {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * @return the app's package name
     */
    public String getApplicationId()
    {
        return getContext().getPackageName();
    }

    /**
     * @return the app's versionName, or null when the manifest declares none
     */
    public String getMarketingVersion()
    {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : null;
    }

    /**
     * @return the app's versionCode (the build number) as text, or "" when the build carries
     * none (versionCode 0, as in development builds)
     */
    public String getClientVersion()
    {
        PackageInfo info = getPackageInfo();
        return (info != null && info.versionCode > 0) ? Integer.toString(info.versionCode) : "";
    }

    /**
     * @return the orientation of the current configuration
     */
    public Orientation getCurrentOrientation()
    {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * @return the display rotation, a Surface.ROTATION_* value
     */
    public int getCurrentRotation()
    {
        return getDisplay().getRotation();
    }

    /**
     * @return the natural orientation of the device, the one it has at rotation 0
     */
    public Orientation getDefaultOrientation()
    {
        int rotation = getCurrentRotation();
        boolean rotated = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        boolean landscape = getCurrentOrientation() == Orientation.LANDSCAPE;
        return (landscape != rotated) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * @return the full display size held upright (width the short side)
     */
    public Dimension getPortraitDisplaySpace()
    {
        Point size = getRealDisplaySize();
        return new Dimension(Math.min(size.x, size.y), Math.max(size.x, size.y));
    }

    /**
     * @return the full display size held sideways (width the long side)
     */
    public Dimension getLandscapeDisplaySpace()
    {
        Point size = getRealDisplaySize();
        return new Dimension(Math.max(size.x, size.y), Math.min(size.x, size.y));
    }

    /**
     * @return the size available to the app in the current orientation, without the system bars
     */
    public Dimension getUsableScreenDimensions()
    {
        Point size = new Point();
        getDisplay().getSize(size);
        return new Dimension(size.x, size.y);
    }

    /**
     * @return the most memory the VM will let this app use, in MB
     */
    public int getMaxMemory()
    {
        return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
    }

    /**
     * Applies the orientation lock the activity declares in the manifest
     * (android:screenOrientation) as its requested orientation.
     */
    public void setOrientationFromManifestLock(Activity activity)
    {
        ActivityInfo info = getActivityInfo(activity);
        if (info != null)
        {
            activity.setRequestedOrientation(info.screenOrientation);
        }
    }

    /**
     * Requests the orientations the content supports. A portrait or landscape lock still lets the
     * sensor pick between the two ends; BOTH leaves the choice to the system.
     *
     * @param respectManifestLock when true, only the orientations that both the content and the
     *                            activity's manifest lock allow are requested
     */
    public void setRequestedOrientation(Activity activity, SupportedOrientations supportedOrientations,
            boolean respectManifestLock)
    {
        SupportedOrientations orientations = supportedOrientations;
        if (respectManifestLock)
        {
            orientations = SupportedOrientations.lowestCommonSupportedOrientation(orientations,
                    getManifestLock(activity));
        }

        if (orientations == SupportedOrientations.PORTRAIT_ONLY)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        else if (orientations == SupportedOrientations.LANDSCAPE_ONLY)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        else if (orientations == SupportedOrientations.BOTH)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else
        {
            DpsLog.w(DpsLogCategory.ACTIVITY, "No orientation can be requested for %s (manifest lock respected: %s)",
                    supportedOrientations, respectManifestLock);
        }
    }

    /**
     * @return the orientations the activity's manifest entry allows; BOTH when it declares no
     * portrait or landscape lock
     */
    private SupportedOrientations getManifestLock(Activity activity)
    {
        ActivityInfo info = getActivityInfo(activity);
        if (info == null)
        {
            return SupportedOrientations.BOTH;
        }

        switch (info.screenOrientation)
        {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return SupportedOrientations.PORTRAIT_ONLY;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return SupportedOrientations.LANDSCAPE_ONLY;
            default:
                return SupportedOrientations.BOTH;
        }
    }

    private ActivityInfo getActivityInfo(Activity activity)
    {
        try
        {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            DpsLog.e(DpsLogCategory.ACTIVITY, e, "No manifest entry for %s", activity.getComponentName());
            return null;
        }
    }

    private PackageInfo getPackageInfo()
    {
        Context context = getContext();
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            DpsLog.e(DpsLogCategory.UTILS, e, "No package info for %s", context.getPackageName());
            return null;
        }
    }

    private Point getRealDisplaySize()
    {
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getDisplay().getRealSize(size);
        }
        else
        {
            getDisplay().getSize(size);
        }
        return size;
    }

    private Display getDisplay()
    {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    private static Context getContext()
    {
        return MainApplication.getAppContext();
    }
}
