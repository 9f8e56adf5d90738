/*
 * Handles JavaScript bridge calls under the "dialogService" path by opening a url in the app or
 * handing it out of the app. call reads "method" and "url" from the action data. "open" starts
 * WebViewActivity from the current activity with the url as an extra, and "openExternal" passes
 * the parsed Uri to the injected ExternalIntentHandler. getInitJson gives the JS side only the
 * path.
 */
package com.adobe.dpspub.engage.android.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.WebViewActivity;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The DialogApi allows us to work with physical dialogs like the WebViewActivity or the process of starting
 * an Intent
 */
@Singleton
public class DialogApi extends JsApiService
{
    ExternalIntentHandler _externalIntentHandler;

    /**
     * constructor
     *
     * @param externalIntentHandler for start intents to other applications
     */
    @Inject
    public DialogApi(ExternalIntentHandler externalIntentHandler) {
        _externalIntentHandler = externalIntentHandler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "dialogService";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JSONObject getInitJson() {
        // Stays null if building the JSON fails, so callers can get null instead of an init
        // object.
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("path", getName());
        } catch ( JSONException e ) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
            json = null;
        }
        return json;
    }

    /**
     * {@inheritDoc}
     *
     * @param action the action to be handled
     */
    @Override
    protected void call(JsApiAction action) {
        try {
            // Both keys are required: getString throws JSONException when either is missing. Even
            // a request with an unknown method but no url ends in the catch below and logs "Method
            // not found" rather than the unsupported-method warning.
            String method = action.data.getString("method");
            String url = action.data.getString("url");

            if(method.equals("open")){
                openUrl(url);
            } else if(method.equals("openExternal")){
                _externalIntentHandler.handleUri(Uri.parse(url));
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE,  "Warning: the method received from javascript is not supported by native viewer");
            }

        } catch ( JSONException e ) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE,e,"Method not found on call action");
        }
    }

    /**
     * opens the url into a WebViewActivity
     *
     * @param url the url to open
     */
    private void openUrl(String url){
        // When there is no current activity, the url is dropped and only an error is logged.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if(currentActivity != null)
        {
            Intent i = new Intent(currentActivity, WebViewActivity.class);
            i.putExtra("url",url);
            // If a WebViewActivity already exists in the task, this flag brings it to the front
            // instead of creating a second instance.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(i);
        }
        else
        {
            DpsLog.e(DpsLogCategory.ACTIVITY,"Cannot open folio because the currentActivity is null");
        }
    }
}
