/*
 * Gives JavaScript fixed facts about the application and answers whether a URL can be opened on
 * the device. getInitJson sends the application id, the marketing version and the viewer version
 * once. call answers "canOpenURL" requests with an update that echoes the page's callbackId next
 * to a boolean. canUrlBeOpened parses the string into a Uri and asks ExternalIntentHandler whether
 * it can handle it.
 */
package com.adobe.dpspub.engage.android.jsapi;

import android.net.Uri;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.google.common.base.Strings;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationApi extends JsApiService
{
    private DeviceUtils _deviceUtils;
    private ExternalIntentHandler _externalIntentHandler;

    @Inject
    public ConfigurationApi(DeviceUtils deviceUtils, ExternalIntentHandler externalIntentHandler)
    {
        _deviceUtils = deviceUtils;
        _externalIntentHandler = externalIntentHandler;
    }

    @Override
    public String getName()
    {
        return "configurationService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json = null;
        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();
            json.put("path", getName());
            update.put("applicationID", _deviceUtils.getApplicationId());
            update.put("applicationVersion", _deviceUtils.getMarketingVersion());
            update.put("adobeApplicationVersion", MainApplication.VIEWER_VERSION.toString());
            json.put("update", update);
        }
        catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // On failure null is returned rather than a partly filled object.
            json = null;
        }
        return json;
    }

    @Override
    protected void call(JsApiAction action)
    {
        try {
            String method = action.data.getString("method");
            if (method.equals("canOpenURL")) {
                // getString throws when url or callbackId is absent, which lands in the catch, so
                // the page gets no reply for that request.
                String url = action.data.getString("url");
                String callbackId = action.data.getString("callbackId");

                // Empty strings also get no reply; a request with url "" is dropped without a log.
                if (!Strings.isNullOrEmpty(url) && !Strings.isNullOrEmpty(callbackId)) {
                    JSONObject json = new JSONObject();
                    JSONObject update = new JSONObject();
                    update.put("callbackId", callbackId);
                    update.put("urlCanBeOpened", canUrlBeOpened(url));
                    // This reply sets no "path" key, unlike the init payload; only the callbackId
                    // ties it to the request.
                    json.put("update", update);
                    sendUpdate(json);
                }
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        }
        catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private boolean canUrlBeOpened(String url)
    {
        boolean canOpen = false;
        try {
            Uri uri = Uri.parse(url);
            // Any exception from parsing or from the handler is swallowed, and the answer falls
            // back to false.
            canOpen = _externalIntentHandler.canHandleUri(uri);
        }
        catch (Exception e) {
        }
        return canOpen;
    }
}
