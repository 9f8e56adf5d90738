package com.adobe.dpspub.engage.android.jsapi;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container class for the JS api's action objects that we receive when JS calls
 * us
 */
public class JsApiAction {

    /** the action that was sent from JS */
    public final String action;
    /** the path of the API to call something on */
    public final String path;
    /** the data container to tell more about the action */
    public final JSONObject data;

    private static final Pattern _pathPattern = Pattern.compile("\\.");

    /**
     * constructor
     *
     * @param json the object that came from JS
     * @throws JSONException
     */
    public JsApiAction( JSONObject json ) throws JSONException {
        action = json.getString("action");
        path = json.getString("path");
        data = json.getJSONObject("data");
    }

    /**
     * splits the path variable into parts so that we are able to gather informations about the destination
     *
     * @return the destination API
     */
    public String getDestination() {
        return _pathPattern.split(path)[0];
    }
}
