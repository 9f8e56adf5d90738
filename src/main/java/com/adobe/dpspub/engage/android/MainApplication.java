package com.adobe.dpspub.engage.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.persistence.UpgradeHelper;
import com.adobe.dpspub.engage.android.utils.Version;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.List;

/**
 * Main Application class for the Java portion of the Viewer, to enable global access to the application context
 */
public class MainApplication extends Application {

    /**
     * These stay null until onCreate runs.
     */
    private static Activity _currentActivity = null;
    private static Context _context = null;
	private static MainApplication _application = null;
	private ObjectGraph _graph;

    /**
     * Viewer version num
     */
    public static final Version VIEWER_VERSION = new Version(32, 3, 1);

    /**
     * Lowest version of the folio format that this viewer supports.
     */
    public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);

    @Override
    public void onCreate() {
        _context = getApplicationContext();
        // Set before init() so getApplication() and getAppContext() work while the graph is built
        // and the upgrade runs.
        _application = this;

		this.init();

        // init() runs before super.onCreate, so the graph exists before any activity or fragment
        // constructor injects itself.
        super.onCreate();
    }

	protected void init() {
		// Subclasses can override getModules to add or replace modules.
		_graph = ObjectGraph.create(getModules().toArray());
		// Fills static @Inject fields declared by the modules.
		_graph.injectStatics();

		UpgradeHelper upgradeHelper = getApplicationGraph().get(UpgradeHelper.class);
		// Runs synchronously at startup, before any activity is created.
		upgradeHelper.upgradeViewer();
	}

	protected List<Object> getModules() {
		return Arrays.asList((Object)
				new ApplicationModule(this));
	}

    /**
     * Gets the application context
     * @return Context - the application context
     */
    public static Context getAppContext() {
        return MainApplication._context;
    }

    /**
     * Gets the current activity
     * @return current activity
     */
    public static Activity getCurrentActivity() {
        return MainApplication._currentActivity;
    }

    /**
     * Sets the current activity
     * @param activity - current activity
     */
    public static void setCurrentActivity(Activity activity) {
        DpsLog.d(DpsLogCategory.ACTIVITY,"MainApplication.setCurrentActivity(): %s", activity);
        // Nothing clears this automatically; it holds whatever was set last, including null.
        MainApplication._currentActivity = activity;
    }

	/**
	 * Gets the main application.
	 * @return MainApplication - the application
	 */
	public static MainApplication getApplication() {
		return _application;
	}

    /**
     * Returns a string from the apps resources
     * @param resId Resource ID - must exist in the namespace
     * @return The localized string
     */
    public static String getResourceString(int resId) {
        // An unknown id throws Resources.NotFoundException.
        return MainApplication.getAppContext().getResources().getString(resId);
    }

	public ObjectGraph getApplicationGraph() {
		// Null until onCreate has called init().
		return _graph;
	}
}
