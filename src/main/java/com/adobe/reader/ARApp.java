/*
 * Holds process-wide static state and helpers: the app Context, a bitmap pool wrapper and injected
 * device utilities, plus SDK-level, device-model and memory checks. Static injection must fill
 * _bitmapPool before init runs, since init wraps it in an ARBitmapPool. init must also come before
 * the memory helpers, which dereference getAppContext() without a null check. getMaxHeapLimit
 * derives its value once from getMemoryClass and caches it.
 */
package com.adobe.reader;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.adobe.dpspub.engage.android.foliomodel.Dimension;
import com.adobe.dpspub.engage.android.image.BitmapPool;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

public class ARApp {
	private static ARBitmapPool _arBitmapPool = null;
	private static Context _context = null;

	private static final double PRE_HONEYCOMB_MAX_HEAP_LIMIT = 0.7;
	private static final double POST_HONEYCOMB_MAX_HEAP_LIMIT = 0.8;

	private static final String NEXUS_7 = "Nexus 7";

	@Inject static BitmapPool	   _bitmapPool;
	@Inject static DeviceUtils       _deviceUtils;

	/**
	 * Zero means not yet computed; getMaxHeapLimit fills it on its first call.
	 */
	private static double sMaxHeapLimit = 0.0;

	public static void init(Context ctx)
	{
		_context = ctx;
		_arBitmapPool = new ARBitmapPool(_bitmapPool);
	}

	public static void close() {
		// Clears the pool before dropping the context; afterwards getAppContext returns null until
		// init is called again.
		_arBitmapPool.clear();
		_context = null;
	}

	public static final Context getAppContext() {
        if (_context == null)
        {
            Log.e("ARApp", "NULL context");
            return null;
        }
		// Hands out the application-level context derived from the one passed to init.
		return _context.getApplicationContext();
	}

	public static boolean checkAndUpdateFirstLaunch() {
		return false;
	}
	public static int getCurrentMemoryUsage() {
		int memUsage;
		android.os.Debug.MemoryInfo[] info;

		// getProcessMemoryInfo takes an array of pids, so this one-element array queries only this
		// process and its result sits at index 0.
		int[] myPid = new int[] { android.os.Process.myPid() };

		ActivityManager am = (ActivityManager) getAppContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		info = am.getProcessMemoryInfo(myPid);
		// From ICS on, only the Dalvik PSS is counted. On older releases the value is total PSS
		// minus native PSS, which still includes the other category. Both are in kilobytes.
		if (runningOnICSOrAbove()) {
			memUsage = info[0].dalvikPss;
		} else {
			memUsage = info[0].getTotalPss() - info[0].nativePss;
		}

		Log.d("ARApp.getCurrentMemoryUsage", "memUsage = " + memUsage
				+ "  dalvikPss = " + info[0].dalvikPss + "  otherPss = "
				+ info[0].otherPss + "  nativePss = " + info[0].nativePss
				+ "  totalPss = " + info[0].getTotalPss());
		return memUsage;
	}

	public static boolean runningOnHoneycombOrAbove() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isNexus7() {
		return android.os.Build.MODEL.equalsIgnoreCase(NEXUS_7);
	}

	public static double getMaxHeapLimit() {
		// For example, a memory class of 64 on Honeycomb or later gives 64 * 1024 * 0.8 = 52428.8,
		// in the same kilobyte unit as getCurrentMemoryUsage.
		if (sMaxHeapLimit == 0.0) {
			final int memClass = getMemoryClass();
			if (runningOnHoneycombOrAbove())
				sMaxHeapLimit = memClass * 1024 * POST_HONEYCOMB_MAX_HEAP_LIMIT;
			else
				sMaxHeapLimit = memClass * 1024 * PRE_HONEYCOMB_MAX_HEAP_LIMIT;
			Log.d("MemoryLog ARApp.getMaxHeapLimit", "Actual heap limit = "
					+ memClass + "  maxHeapLimit = " + sMaxHeapLimit
					+ "  API level = " + android.os.Build.VERSION.SDK_INT);
		}
		return sMaxHeapLimit;
	}

	private static int getMemoryClass() {
		ActivityManager am = (ActivityManager) getAppContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();

		int largeMemoryClass = memoryClass;
		// getLargeMemoryClass is reached by reflection. Any of the caught failures leaves the
		// result at the normal memory class; on success the large class is returned instead.
		if (ARApp.runningOnHoneycombOrAbove()) {
			Method getLargeMemoryClassMethod;
			try {
				getLargeMemoryClassMethod = ActivityManager.class.getMethod(
						"getLargeMemoryClass", new Class<?>[] {});
				largeMemoryClass = (Integer) getLargeMemoryClassMethod.invoke(
						am, new Object[] {});
			} catch (NoSuchMethodException e) {
				// falls back to the normal memory class
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}

		Log.d("MemoryLog ARApp.getMemoryClass", "Memory class = " + memoryClass
				+ "  Large memory class = " + largeMemoryClass);
		return largeMemoryClass;
	}


	public static boolean runningOnICSOrAbove() {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static void setViewModePreference(int viewMode) {
		
	}

	public static int getViewModePreference() {
		return 2;
	}

	public static void setNightModePreference(boolean newNightMode) {
	}

	public static boolean getNightModePreference() {
		return false;
	}

	public static ARBitmapPool getBitmapPool()
	{
		// Null until init has run.
		return _arBitmapPool;
	}
	
	public static Dimension getDeviceScreenDimension()
	{
		// Delegates to the injected DeviceUtils, so static injection must already have happened.
		return _deviceUtils.getUsableScreenDimensions();
	}

}
