package com.adobe.dpspub.engage.android.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.utils.Version;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import static com.adobe.dpspub.engage.android.debug.log.DpsLogCategory.JS_BRIDGE;

/**
 * Mediates communication between JsApiService instances and a WebView.
 * This class can be used to create a link between one or more services running in Android Java
 * code and a WebView.
 */
public class JsApiMediator {
    @Inject
    ThreadUtils _threadUtils;

    /**
     * 1024 * 1024 = 1,048,576. sendToBridge compares this with the character length of the
     * serialized message.
     */
    public static int MESSAGE_CHUNK_SIZE = 1024 * 1024;

    // map of available services
    protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();

    private String _bridgeLocation = null;
    private Version _apiVersion = null;
    private String _apiId = null;
    private Boolean _canSendPartialInput = null;

    private WebView _webView = null;

    public JsApiMediator(WebView webView) {
        _webView = webView;

        // inject this mediator's members (and those of subclasses) from the application graph
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    //region JavascriptInterface implementations
    @JavascriptInterface
    public void out(String jsonData) {
        try {
            Object json = new JSONTokener(jsonData).nextValue();
            if (json instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) json;
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Elements must be objects. A bad element throws, which stops the elements
                    // after it, and the whole payload is logged.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    processJson(jsonObject);
                }
            } else if (json instanceof JSONObject) {
                processJson((JSONObject) json);
            }
        } catch (JSONException ex) {
            DpsLog.e(JS_BRIDGE, "Can't parse JSON data from bridge: %s", jsonData);
        }
    }
    //endregion

    /**
     * Sends JSON updates to the Javascript world for a specific service.
     * @param jsonData JSON object specifying the updates
     * @param servicePath Path to the updated service data with respect to the service root.
     */
    public void sendJsonUpdate(JSONObject jsonData, String servicePath) {
        try {
            // This writes "path" into the caller's object, replacing any "path" already there.
            jsonData.put("path", servicePath);
            JSONArray jsonArray = new JSONArray();
            // The bridge's input takes an array, so a single update is wrapped in a one-element
            // array.
            jsonArray.put(jsonData);

            sendToBridge(jsonArray, "_update");
        } catch (JSONException ex) {
            DpsLog.e(JS_BRIDGE, ex);
        }
    }

    protected String getJsApiReadyEventType() {
        return "";
    }

    protected String getJsApiActionsEventType() {
        return "";
    }

    //region Private Methods
    private void initializeServices() {
        // Services are activated in _services insertion order, so entries in the _initialize array
        // follow that order. Services returning null are left out.
        JSONArray initJson = new JSONArray();

        // activate every service and collect its init JSON
        for (JsApiService jsService : _services.values()) {
            JSONObject jsonObject = jsService.activate(this);
            if (jsonObject != null) {
                initJson.put(jsonObject);
            }
        }

        // send the message to the Javascript world
        sendToBridge(initJson, "_initialize");
    }

    /**
     * BridgeInitialized has to arrive before anything is sent, because _bridgeLocation is inserted
     * into the javascript: URL. The ready event sets _apiVersion, which canSendPartialInput reads.
     * A missing key throws up to out(). Actions for a destination not in _services are dropped.
     */
    private void processJson(JSONObject jsonObject) throws JSONException {
        JSONObject event = jsonObject.getJSONObject("event");

        String eventType = event.getString("type");
        if (eventType.equals("BridgeInitialized")) {
            _bridgeLocation = event.getString("bridgeLocation");
        } else if (eventType.equals(getJsApiReadyEventType())) {
            _apiVersion = Version.fromString(event.getString("version"));
            _apiId = event.getString("id");

            DpsLog.v(JS_BRIDGE, "%s: version: %s id: %s",
                    getJsApiReadyEventType(), _apiVersion, _apiId);

            initializeServices();
        } else if (eventType.equals(getJsApiActionsEventType())) {
            JSONArray actions = event.getJSONArray("actions");
            int length = actions.length();
            for (int i = 0; i < length; i++) {
                // process the requested actions
                JSONObject action = actions.getJSONObject(i);
                JsApiAction processedAction = new JsApiAction(action);
                if (_services.containsKey(processedAction.getDestination())) {
                    _services.get(processedAction.getDestination()).processAction(processedAction);
                }
            }
        }
    }

    /**
     * @return true if the {@link JsApiMediator#_apiVersion} supports dividing JSON messages into chunks
     */
    private boolean canSendPartialInput() {
        // The result is cached on the first call, so a later ready event with another version does
        // not change it. The comparison is strict: version 1.0 gives false.
        if (_canSendPartialInput == null) {
            _canSendPartialInput = _apiVersion.compareTo(new Version(1, 0)) > 0;
        }

        return _canSendPartialInput;
    }

    /**
     * Sends the message to the JavaScript handler.
     * @param jsonObjects JSON object describing the message
     */
    private void sendToBridge(JSONArray jsonObjects, final String method) {
        final String messageString = jsonObjects.toString();

        if (!canSendPartialInput() || (messageString.length() <= MESSAGE_CHUNK_SIZE)) {

        } else {


        }

        // loadUrl is run on the UI thread because this can be reached from the JavaScript callback
        // in out().
        _threadUtils.runOnUiThread(new Runnable() {
            public void run() {
                // For example, bridge location "bridge" and method "_update" give:
                // javascript:bridge.input([{...}],'_update'). The JSON text is inserted as a
                // literal.
                _webView.loadUrl(String.format(Locale.US,
                        "javascript:%s.input(%s,'%s')",
                        _bridgeLocation, messageString, method));
            }
        });
    }
    //endregion

    //region Getters/Setters
    public String getId() {
        return _apiId;
    }
    //endregion
}
