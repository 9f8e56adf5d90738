/*
 * Publishes the folio currently shown by FolioViewModel to JavaScript under
 * readingService.currentFolio. Activation hooks the current folio's signals and subscribes to the
 * model's folio-changed signal. A change unhooks the old folio, hooks the new one and sends a full
 * replacement, while updates to the current folio come through sendFolioUpdate.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.signal.ChangeSignalMessage;
import com.adobe.dpspub.engage.android.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

import static com.adobe.dpspub.engage.android.debug.log.DpsLogCategory.JS_BRIDGE;

/**
 * Api that gives JavaScript access to the current folio and its changes.
 */
@Singleton
public class ReadingApi extends FolioApiService {
    private FolioViewModel _folioViewModel;

    private Signal.Handler<ChangeSignalMessage<Folio>> _currentFolioChanged = null;

    @Inject
    public ReadingApi(FolioViewModel folioViewModel) {
        _folioViewModel = folioViewModel;
    }

    //region JsService Methods
    /**
     * @return the Javascript name of this service. This is used as the namespace name to access
     * the data offered through this service.
     */
    public String getName() {
        return "readingService";
    }

    /**
     * Returns {"path":"readingService","update":{"currentFolio":...}}, or null on a JSONException,
     * which the mediator drops from the initialize message.
     */
    protected JSONObject getInitJson() {
        JSONObject initJson;
        try {
            initJson = getFolioUpdateJson(getCurrentFolio());
        } catch (JSONException ex) {
            initJson = null;
            DpsLog.e(JS_BRIDGE, ex);
        }
        return initJson;
    }

    public JSONObject onActivate() {
        // init has to come before the subscription below, because it creates _currentFolioChanged.
        init();
        addFolioSignals(getCurrentFolio());

        _folioViewModel.getCurrentFolioChangedSignal().add(_currentFolioChanged);

        return super.onActivate();
    }

    /**
     * The folio argument is not used. With only one current folio, every update goes to
     * readingService.currentFolio as {"update": jsonUpdate}.
     */
    protected void sendFolioUpdate(JSONObject jsonUpdate, Folio folio) throws JSONException {
        JSONObject update = new JSONObject();
        update.put("update",jsonUpdate);
        sendUpdate(update, "currentFolio");
    }
    //endregion

    //region Initialization Methods
    protected void init() {
        super.init();

        // signal handlers
        _currentFolioChanged = new Signal.Handler<ChangeSignalMessage<Folio>>() {
            @Override
            public void onDispatch(ChangeSignalMessage<Folio> message) {
                onCurrentFolioChanged(message.getOldValue(), message.getNewValue());
            }
        };
    }
    //endregion

    //region Getters/Setters
    private Folio getCurrentFolio() {
        return _folioViewModel.getCurrentFolio();
    }
    //endregion

    //region Private Methods
    //region Signal Handlers
    private void onCurrentFolioChanged(Folio oldFolio, Folio newFolio) {
        // When the new folio is null, the old one is only unhooked and no message is sent.
        removeFolioSignals(oldFolio);

        if (newFolio != null) {
            addFolioSignals(newFolio);

            try {
                // Sent with no relative path, so the target is readingService.
                // JsApiMediator.sendJsonUpdate overwrites the "path" key with that same value.
                sendUpdate(getFolioUpdateJson(newFolio));
            } catch (JSONException ex) {
                DpsLog.e(JS_BRIDGE, ex);
            }
        }
    }
    //endregion

    private JSONObject getFolioUpdateJson(Folio folio) throws JSONException {
        // create root object
        JSONObject rootJson = new JSONObject();
        rootJson.put("path", getName());

        // update json object
        JSONObject updateJson = new JSONObject();

        updateJson.put("currentFolio", getFolioJson(folio));

        rootJson.put("update", updateJson);

        return rootJson;
    }
    //endregion
}
