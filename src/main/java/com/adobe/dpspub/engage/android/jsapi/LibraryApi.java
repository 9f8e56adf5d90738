/*
 * Exposes the library's folio collection to JavaScript as libraryService and keeps it in step. On
 * first activation it subscribes to the collection's add and remove signals and hooks each folio's
 * own signals. From then on the handlers push add and remove deltas, and changes to a single folio
 * arrive through sendFolioUpdate. JsApiService calls onActivate only while the service is
 * inactive, and the class is a singleton, so these subscriptions are made once and every
 * registered mediator receives the same updates.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.collection.SignalingMap;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.adobe.dpspub.engage.android.debug.log.DpsLogCategory.JS_BRIDGE;

@Singleton
public class LibraryApi extends FolioApiService {
    private LibraryModel _libraryModel = null;

    /**
     * Kept as fields so the same handler objects are added to the signals; init creates them.
     */
    private Signal.Handler<List<Folio>> _folioRemovedHandler = null;
    private Signal.Handler<List<Folio>> _folioAddedHandler = null;

    @Inject
    LibraryApi(LibraryModel libraryModel) {
        _libraryModel = libraryModel;
    }

    //region FolioApiService Methods
    @Override
    public String getName() {
        return "libraryService";
    }

    @Override
    public JSONObject onActivate() {
        // init must run first because it creates both handlers; subscribing before it would
        // register null handlers.
        init();

        // add listeners for collection additions/removals
        SignalingMap<String, Folio> collection = _libraryModel.getFolios();
        // With no collection nothing is subscribed, so folios added later are not tracked by this
        // service.
        if (collection != null) {
            collection.getAddSignal().add(_folioAddedHandler);
            collection.getRemoveSignal().add(_folioRemovedHandler);

            // hook signals of the existing folios
            for (Folio folio : collection.values()) {
                addFolioSignals(folio);
            }
        }

        return super.onActivate();
    }

    /**
     * Builds {"path":"libraryService","update":{"folioMap":[...]}} with one entry per folio, and
     * an empty array when there is no collection. On a JSONException it returns null, and
     * JsApiMediator leaves null results out of the initialize message.
     */
    protected JSONObject getInitJson() {
        JSONObject result;
        try {
            result = new JSONObject();
            result.put("path", getName());

            // update json object
            JSONObject updateJson = new JSONObject();

            // folio list
            JSONArray foliosJsonArray = new JSONArray();
            SignalingMap<String, Folio> folios = _libraryModel.getFolios();
            Map<String, Folio> folioMap = folios != null ? folios.clone() : null;
            if (folioMap != null) {
                for (Folio folio : folioMap.values()) {
                    JSONObject folioUpdaterJson = getFolioJson(folio);
                    foliosJsonArray.put(folioUpdaterJson);
                }
            }

            updateJson.put("folioMap", foliosJsonArray);

            result.put("update", updateJson);

        } catch (JSONException ex) {
            DpsLog.e(JS_BRIDGE, ex);
            result = null;
        }

        return result;
    }

    protected void init() {
        super.init();
        _folioAddedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> addedFolios) {
                onFolioAdded(addedFolios);
            }
        };

        _folioRemovedHandler = new Signal.Handler<List<Folio>>() {
            @Override
            public void onDispatch(List<Folio> removedFolios) {
                onFolioRemoved(removedFolios);
            }
        };
    }

    /**
     * Targets one folio by id. For id "abc" the body {"update": jsonData} goes to path
     * libraryService.folioMap['abc'], and only while the service is active.
     */
    protected void sendFolioUpdate(JSONObject jsonData, Folio folio) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("update", jsonData);
        sendUpdate(jsonObject, "folioMap['" + folio.getId() + "']");
    }
    //endregion

    //region Private Methods
    private void sendFolioMapUpdate(JSONObject jsonData) throws JSONException {
        sendUpdate(jsonData, "folioMap");
    }

    //region Signal Handlers
    private void onFolioAdded(List<Folio> addedFolios) {
        // Hooks each new folio before describing it, then sends a single {"add":[...]} message to
        // libraryService.folioMap. An empty list still sends an empty add array.
        try {
            JSONObject jsonData = new JSONObject();
            JSONArray foliosAdded = new JSONArray();
            for (Folio folio : addedFolios) {
                addFolioSignals(folio);
                JSONObject folioUpdaterJson = getFolioJson(folio);
                foliosAdded.put(folioUpdaterJson);
            }

            jsonData.put("add", foliosAdded);
            sendFolioMapUpdate(jsonData);
        } catch (JSONException ex) {
            DpsLog.e(JS_BRIDGE, ex);
        }
    }

    /**
     * Mirrors onFolioAdded: it unhooks each folio and sends only the ids, for example
     * {"remove":["a","b"]}.
     */
    private void onFolioRemoved(List<Folio> removedFolios) {
        try {
            JSONObject jsonData = new JSONObject();
            JSONArray foliosRemoved = new JSONArray();
            for (Folio folio : removedFolios) {
                removeFolioSignals(folio);
                foliosRemoved.put(folio.getId());
            }

            jsonData.put("remove", foliosRemoved);
            sendFolioMapUpdate(jsonData);
        } catch (JSONException ex) {
            DpsLog.e(JS_BRIDGE, ex);
        }
    }
    //endregion
    //endregion
}
