/*
 * Turns activity start and stop callbacks into app-level start, install and close events and
 * passes them to one handler. initWithHandler must be called first; until then both monitor
 * methods return at once. Each start adds the activity class name to a list and, while a startup
 * is pending, dispatches APP_START, plus APP_INSTALL once per stored preference flag. A stop that
 * empties the list outside a configuration change dispatches APP_CLOSE and re-arms the startup
 * event for the next start.
 */
package com.adobe.dpspub.engage.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory;

import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AnalyticsAppStartCloseMonitor
{
    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    private Signal.Handler<TrackEvent> _handler = null;
    private List<String> _startedActivities;
    private boolean _shouldDispatchStartupEvent;

    @Inject
    public AnalyticsAppStartCloseMonitor()
    {
    }

    public void initWithHandler(Signal.Handler<TrackEvent> handler)
    {
        // Only the first handler is kept; later calls change nothing and do not reset the list or
        // the pending-startup flag.
        if (_handler == null) {
            _handler = handler;
            _startedActivities = new LinkedList<>();
            _shouldDispatchStartupEvent = true;
        }
    }

    public void monitorActivityStarted(TrackEvent event)
    {
        if (_handler == null) {
            return;
        }
        // A list rather than a set, so an activity class started twice needs two stops before the
        // list can empty.
        _startedActivities.add(event.activityClassName);
        if (_shouldDispatchStartupEvent) {
            event.activity.getCacheDir();

            TrackEvent coldStartTrackEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_START);
            _handler.onDispatch(coldStartTrackEvent);

            // The flag is read before dispatch and written after it, so APP_INSTALL goes out only
            // while the stored "appInstalled" value is absent or false.
            if (isFreshInstall()) {
                TrackEvent installTrackEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_INSTALL);
                _handler.onDispatch(installTrackEvent);

                persistInstalledFlag();
            }

            // Later starts in the same session add to the list but dispatch nothing until a close
            // re-arms this flag.
            _shouldDispatchStartupEvent = false;
        }
    }

    /**
     * Returns the live list, not a copy, and null before initWithHandler has run.
     */
    public List<String> getStartedActivitiesList()
    {
        return _startedActivities;
    }

    private boolean isFreshInstall()
    {
        SharedPreferences sharedPrefs = _sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE);
        return !sharedPrefs.getBoolean("appInstalled", false);
    }

    private void persistInstalledFlag()
    {
        SharedPreferences sharedPrefs = _sharedPreferencesFactory.getSharedPreferences("AnalyticsPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("appInstalled", true);
        // apply writes to disk in the background, while the in-memory preference is updated at
        // once.
        editor.apply();
    }

    public void monitorActivityStopped(TrackEvent event)
    {
        if (_handler == null) {
            return;
        }
        // A stop for a class not in the list is ignored, so it can never trigger APP_CLOSE.
        if (_startedActivities.remove(event.activityClassName)) {
            // A stop caused by a configuration change, such as rotation, is followed by a restart,
            // so it must not count as closing the app.
            if (!event.isChangingConfigurations && _startedActivities.size() == 0) {
                TrackEvent coldCloseTrackEvent = TrackEvent.duplicateEventWithBasicProperties(event, TrackEventType.APP_CLOSE);
                _handler.onDispatch(coldCloseTrackEvent);
                _shouldDispatchStartupEvent = true;
            }
        }
    }
}
