package com.adobe.dpspub.engage.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.analytics.UrlDestination;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands URIs (web pages, mailto, market and other app links) to another app with an ACTION_VIEW
 * intent, when some installed activity resolves it.
 */
@Singleton
public class ExternalIntentHandler
{
    private final TrackerService _trackerService;

    @Inject
    public ExternalIntentHandler(TrackerService trackerService)
    {
        _trackerService = trackerService;
    }

    /**
     * @return true when an installed activity can view the URI
     */
    public boolean canHandleUri(Uri uri)
    {
        if (uri == null)
        {
            return false;
        }

        PackageManager packageManager = getContext().getPackageManager();
        return !packageManager.queryIntentActivities(createViewIntent(uri), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Starts the activity that views the URI, in its own task.
     *
     * @return false when no activity handles the URI
     */
    public boolean handleUri(Uri uri)
    {
        if (!canHandleUri(uri))
        {
            DpsLog.w(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activity handles %s", uri);
            return false;
        }

        try
        {
            getContext().startActivity(createViewIntent(uri));
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e, "Unable to start an activity for %s", uri);
            return false;
        }
    }

    /**
     * Like handleUri, and a URI that was handed over is reported to analytics as a URL click
     * opened outside the app.
     *
     * @param overlayId the overlay the link came from, or null when it did not come from content
     * @param overlayType the kind of source; APPLICATION for the app's own links
     */
    public boolean handleUriWithAnalytics(Uri uri, String overlayId, OverlayType overlayType)
    {
        boolean handled = handleUri(uri);
        if (handled)
        {
            _trackerService.trackURLClicks(uri.toString(), UrlDestination.IN_DEVICE_BROWSER, overlayId, overlayType);
        }
        return handled;
    }

    private static Intent createViewIntent(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Started from the application context, so it needs a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Context getContext()
    {
        return MainApplication.getAppContext();
    }
}
