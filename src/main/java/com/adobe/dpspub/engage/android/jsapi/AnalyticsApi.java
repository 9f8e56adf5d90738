/*
 * Bridges analytics requests from JavaScript to the native TrackerService. The bridge hands each
 * request to call as a JsApiAction whose data holds a method name and an event object, and the
 * event object holds a variables object. call picks one of three methods, copies the variables
 * into a tracker call, and logs a warning for any other method name. getInitJson gives the bridge
 * only the path under which the service is addressed. getCustomEventType turns the name of a
 * custom event into one of ten tracker event types.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.analytics.PurchaseType;
import com.adobe.dpspub.engage.android.analytics.TrackEventType;
import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AnalyticsApi extends JsApiService
{
    /**
     * Set once by the injected constructor, and every tracking call in call goes through it.
     */
    TrackerService _trackerService;

    @Inject
    AnalyticsApi(final TrackerService trackerService)
    {
        _trackerService = trackerService;
    }

    @Override
    public String getName()
    {
        return "analyticsService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        // Produces {"path":"analyticsService"}, or null if a JSONException occurs.
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            json.put("path", getName());
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            // getString and getJSONObject throw JSONException when "method", "event" or
            // "variables" is missing, which jumps to the catch, so nothing is tracked and the
            // unsupported-method warning is not logged either.
            String method = action.data.getString("method");

            JSONObject event = action.data.getJSONObject("event");
            // Both objects are read before the method is known, so even an unsupported method name
            // needs them present to reach the warning branch.
            JSONObject variables = event.getJSONObject("variables");

            if (method.equals("trackPurchaseStart"))
            {
                // optString yields an empty string for a missing key, so absent variables reach
                // the tracker as "" and not null. The start event passes "" in the slot where the
                // complete event passes purchasePrice; the other literal "" and the two nulls are
                // the same in both calls.
                _trackerService.trackFolioPurchaseExtra(
                        TrackEventType.FOLIO_PURCHASE_START,
                        PurchaseType.fromString(variables.optString("entitlementCategory")),
                        variables.optString("productId"),
                        "",
                        variables.optString("folioManifestId"),
                        "",
                        null,
                        null,
                        variables.optString("screenId"),
                        variables.optString("stackId"),
                        variables.optString("stackTitle"),
                        variables.optString("customVariable1"),
                        variables.optString("customVariable2"),
                        variables.optString("customVariable3"),
                        variables.optString("customVariable4"),
                        variables.optString("customVariable5"),
                        variables.optString("customVariable6"),
                        variables.optString("customVariable7"),
                        variables.optString("customVariable8"),
                        variables.optString("customVariable9"),
                        variables.optString("customVariable10")
                );
            }
            else if (method.equals("trackPurchaseComplete") )
            {
                // Same argument list as the start call, except for the event type and the
                // forwarded purchasePrice.
                _trackerService.trackFolioPurchaseExtra(
                        TrackEventType.FOLIO_PURCHASE_COMPLETE,
                        PurchaseType.fromString(variables.optString("entitlementCategory")),
                        variables.optString("productId"),
                        "",
                        variables.optString("folioManifestId"),
                        variables.optString("purchasePrice"),
                        null,
                        null,
                        variables.optString("screenId"),
                        variables.optString("stackId"),
                        variables.optString("stackTitle"),
                        variables.optString("customVariable1"),
                        variables.optString("customVariable2"),
                        variables.optString("customVariable3"),
                        variables.optString("customVariable4"),
                        variables.optString("customVariable5"),
                        variables.optString("customVariable6"),
                        variables.optString("customVariable7"),
                        variables.optString("customVariable8"),
                        variables.optString("customVariable9"),
                        variables.optString("customVariable10")
                );
            }
            else if (method.equals("trackCustomEvent") )
            {
                // optString never returns null, so a missing analyticsEvent arrives as "" and maps
                // to no type.
                TrackEventType trackEventType = getCustomEventType( event.optString("analyticsEvent"));

                // An unmatched name is dropped here with no warning, e.g. "customEvent11" or
                // "CustomEvent1".
                if(trackEventType != null)
                {
                    // Unlike the purchase calls, this one passes no purchase type and no
                    // placeholder arguments, and purchasePrice is forwarded as is.
                    _trackerService.trackCustom(
                        trackEventType,
                        variables.optString("productId"),
                        variables.optString("folioManifestId"),
                        variables.optString("purchasePrice"),

                        variables.optString("screenId"),
                        variables.optString("stackId"),
                        variables.optString("stackTitle"),
                        variables.optString("customVariable1"),
                        variables.optString("customVariable2"),
                        variables.optString("customVariable3"),
                        variables.optString("customVariable4"),
                        variables.optString("customVariable5"),
                        variables.optString("customVariable6"),
                        variables.optString("customVariable7"),
                        variables.optString("customVariable8"),
                        variables.optString("customVariable9"),
                        variables.optString("customVariable10")
                    );
                }
            }
            else
            {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e)
        {
            // The exception is logged and swallowed, so call returns normally on a malformed
            // request.
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Matches the exact, case-sensitive names "customEvent1" through "customEvent10" to
     * CUSTOM_EVENT1 through CUSTOM_EVENT10. For example, "customEvent7" gives CUSTOM_EVENT7, while
     * null or any other string gives null.
     */
    private TrackEventType getCustomEventType(String eventString )
    {
        TrackEventType type = null;

        if(eventString != null)
        {
            if(eventString.equals("customEvent1"))
                type = TrackEventType.CUSTOM_EVENT1;
                else
            if(eventString.equals("customEvent2"))
                type = TrackEventType.CUSTOM_EVENT2;
                else
            if(eventString.equals("customEvent3"))
                type = TrackEventType.CUSTOM_EVENT3;
                else
            if(eventString.equals("customEvent4"))
                type = TrackEventType.CUSTOM_EVENT4;
                else
            if(eventString.equals("customEvent5"))
                type = TrackEventType.CUSTOM_EVENT5;
                else
            if(eventString.equals("customEvent6"))
                type = TrackEventType.CUSTOM_EVENT6;
                else
            if(eventString.equals("customEvent7"))
                type = TrackEventType.CUSTOM_EVENT7;
                else
            if(eventString.equals("customEvent8"))
                type = TrackEventType.CUSTOM_EVENT8;
                else
            if(eventString.equals("customEvent9"))
                type = TrackEventType.CUSTOM_EVENT9;
                else
            if(eventString.equals("customEvent10"))
                type = TrackEventType.CUSTOM_EVENT10;
        }

        return type;
    }
}
