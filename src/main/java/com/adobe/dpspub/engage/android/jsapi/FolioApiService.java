package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.operation.BaseFolioDownload;
import com.adobe.dpspub.engage.android.library.operation.FolioArchive;
import com.adobe.dpspub.engage.android.library.operation.FolioPurchase;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationOwner;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base class for api services that deal with folios
 */
public abstract class FolioApiService extends JsApiService {
    protected static final List<String> FOLIO_STATE_PROPERTIES = Arrays.asList(new String[] {"currentStateChangingOperation", "isInstalled", "canDownload", "canPurchase"});
    protected static final Map<String, String> FOLIO_PROP_NAME_MAP = new HashMap<String, String>() {{
        put("id", "id");
        put("downloadSize",     "downloadSize");
        put("magazineTitle",     "title");
        put("canDownload",      "isDownloadable");
        put("isViewable",       "isViewable");
        put("canArchive",       "isArchivable");
        put("canUpdate",        "isUpdatable");
        put("productId",        "productId");
        put("folioNumber",      "folioNumber");
        put("date",             "publicationDate");
        put("description",      "folioDescription");
        put("price",            "price");
        put("filter",           "filter");
        put("targetDimensions", "targetDimensions");
        put("canPurchase",      "isPurchasable");
        put("entitlementType",  "entitlementType");
        put("hasSections",      "hasSections");
        put("isFree",           "broker");
        put("isCompatible",     "isCompatible");
        put("state",            "state");
        put("currentTransactions", "currentTransactions");
        put("isThirdPartyEntitled", "isThirdPartyEntitled");
        put("storeDescription",     "description");
    }};

    private Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = null;
    private Signal.Handler<List<Operation<?>>> _folioCurrentOperationsChanged = null;

    /**
     * Needs to be called from subclass on initialization.
     */
    protected void init() {

        // Create signal handlers.
        _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
            @Override
            public void onDispatch(List<PropertyChange<Folio>> updates) {
                FolioApiService.this.onFolioChanged(updates);
            }
        };

        _folioCurrentOperationsChanged = new Signal.Handler<List<Operation<?>>>() {
            @Override
            public void onDispatch(List<Operation<?>> operations) {
                FolioApiService.this.onFolioCurrentOperationsChanged(operations);
            }
        };
    }

    /**
     * This function packages up model change events into a single folio update event
     *
     * @param updates the property changes of a folio
     */
    protected void onFolioChanged(List<PropertyChange<Folio>> updates) {
        try {
            JSONObject data = new JSONObject();

            Folio folio = null;
            boolean isStateChanged = false;

            for (PropertyChange<Folio> change : updates) {
                if(folio == null)
                    folio = change.getChangedObject();

                String propertyName = FOLIO_PROP_NAME_MAP.get(change.getPropertyName());
                Object value = getFolioJsonValue(folio, change.getPropertyName(), change.getNewValue());
                if (propertyName != null && value != null)
                    data.put(propertyName, value);

                if (FOLIO_STATE_PROPERTIES.contains(change.getPropertyName()))
                    isStateChanged = true;

                if("entitlementType".equals(change.getPropertyName())) {
                    value = getFolioJsonValue(folio, "isThirdPartyEntitled",null);
                    data.put("isThirdPartyEntitled", value);
                }

                if("isFree".equals(change.getPropertyName())) {
                    value = getFolioJsonValue(folio, "price",null);
                    data.put("price", value);
                    value = getFolioJsonValue(folio, "entitlementType",null);
                    data.put("entitlementType", value);
                }
            }

            if (isStateChanged)
                data.put("state", getFolioState(folio));

            // Send the update to the javascript side.
            if (folio != null && data.length() > 0)
                sendFolioUpdate(data, folio);
        }
        catch ( JSONException e ) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
        }
    }

    protected void onFolioCurrentOperationsChanged(List<Operation<?>> operations) {
        if (operations.size() > 0) {
            OperationOwner owner = operations.get(0).getOwner();
            if (owner instanceof Folio) {
                Folio folio = (Folio)owner;
                JSONArray transactions = new JSONArray();
                for (String id : folio.getCurrentOperations().keySet()) {
                    transactions.put(id);
                }

                JSONObject properties = new JSONObject();
                try {
                    properties.put("currentTransactions", transactions);
                    sendFolioUpdate(properties, folio);
                }
                catch ( JSONException e ) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
                }
            }
        }

    }

    /**
     * Attach folio signal handlers
     *
     * @param folio the folio to listen to
     */
    protected void addFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().add(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().add(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().add(_folioCurrentOperationsChanged);
        }
    }

    /**
     * Detach folio signal handlers
     *
     * @param folio the folio to stop listening to
     */
    protected void removeFolioSignals(Folio folio) {
        if (folio != null) {
            folio.getChangedSignal().remove(_folioChangedHandler);
            folio.getCurrentOperations().getAddSignal().remove(_folioCurrentOperationsChanged);
            folio.getCurrentOperations().getRemoveSignal().remove(_folioCurrentOperationsChanged);
        }
    }

    /**
     * Subclasses MUST implement.  Send a folio update event to JavaScript.
     *
     * @param data the changed values
     * @param folio the folio that changed
     * @throws JSONException
     */
    protected abstract void sendFolioUpdate(JSONObject data, Folio folio) throws JSONException;

    /**
     * Returns a json representation of the given folio
     *
     * @param folio the folio to convert
     * @return the json representation
     * @throws JSONException
     */
    protected JSONObject getFolioJson(Folio folio) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("type", "Folio");
        for (Map.Entry<String,String> entry : FOLIO_PROP_NAME_MAP.entrySet()) {
            Object value = getFolioJsonValue(folio, entry.getKey(), null);
            result.put(entry.getValue(), value);
        }
        return result;
    }

    /**
     * Get the broker entry for the given folio
     * @param folio The folio to calculate the broker entry for
     * @return The broker value for the folio
     */
    protected String getFolioBroker(Folio folio) {
        return folio.isFree() ? "noChargeStore" : "appleStore";
    }

    /**
     * Get the state for the given folio
     * @param folio The folio to calculate the state of
     * @return The normalized state of the folio
     */
    protected Integer getFolioState(Folio folio)
    {
        Integer state = 0;
        Operation op = folio.getCurrentStateChangingOperation();
        if (op != null) {
            if (op instanceof BaseFolioDownload)
                state = 201;
            else if (op instanceof FolioPurchase)
                state = 101;
            else if (op instanceof FolioArchive)
                return null;
        }

        if (state == 0) {
            if (folio.isInstalled())
                state = 1000;
            else if (folio.canDownload())
                state = 200;
            else if (folio.canPurchase())
                state = 100;
            else
                state = 50;
        }

        return state;
    }

    protected int getFolioEntitlementType(Folio folio)
    {
        String type = folio.getEntitlementType();

        if(!Strings.isNullOrEmpty(type)){
            if(type.equals("free")) return 1;
            if(type.equals("receipt")) return 2;
            if(type.equals("subscription")) return 3;
            if(type.equals("integrator")) return 4;
            if(type.equals("promotion")) return 5;
        }else{
            if(folio.isFree() == true) return 1;
        }

        return 0;
    }

    /**
     * Get the price for the given folio
     * @param folio The folio to get the price of
     * @return The normalized price of the folio
     */
    protected String getFolioPrice(Folio folio)
    {
        String price;
        if(folio.isFree()){
            price = MainApplication.getAppContext().getResources().getString(R.string.price_free);
        }else{
            price = folio.getPrice();
        }
        return price;
    }

    /**
     * Utility method for converting values and names from the IFolio model to
     * normalized values and names
     *
     * @param folio The folio to get the value from
     * @param propName The name of the property for which we want the value
     * @param value An optional value to use.  If not specified or null, the value will be retrieved from the folio
     * @return A normalized value for the property
     */
    protected Object getFolioJsonValue(Folio folio, String propName, Object value)
    {
        Object jsonValue = null;
        if (propName.equals("id")) {
            jsonValue = value != null ? value : folio.getId();
        } else if (propName.equals("downloadSize")) {
            jsonValue = value != null ? value : folio.getDownloadSize();
        } else if (propName.equals("magazineTitle")) {
            jsonValue = value != null ? value : folio.getMagazineTitle();
        } else if (propName.equals("canDownload")) {
            jsonValue = value != null ? value : folio.canDownload();
        } else if (propName.equals("isViewable")) {
            jsonValue = value != null ? value : folio.isViewable();
        } else if (propName.equals("canArchive")) {
            jsonValue = value != null ? value : folio.canArchive();
        } else if (propName.equals("canUpdate")) {
            jsonValue = value != null ? value : folio.canUpdate();
        } else if (propName.equals("canPurchase")) {
            jsonValue = value != null ? value : folio.canPurchase();
        } else if (propName.equals("productId")) {
            jsonValue = value != null ? value : folio.getProductId();
        } else if (propName.equals("folioNumber")) {
            jsonValue = value != null ? value : folio.getFolioNumber();
        } else if (propName.equals("date")) {
            if (value != null && value instanceof Date)
                jsonValue = ((Date)value).getTime();
            else
                jsonValue = folio.getDate() != null ? folio.getDate().getTime() : null;
        } else if (propName.equals("description")) {
            jsonValue = value != null ? value : folio.getDescription();
        } else if (propName.equals("filter")) {
            jsonValue = value != null ? value : folio.getFilter();
        } else if (propName.equals("targetDimensions")) {
            jsonValue = value != null ? value : folio.getTargetDimensions() != null ? folio.getTargetDimensions().toString() : null;
        } else if (propName.equals("isCompatible")) {
            jsonValue = value != null ? value : folio.isCompatible();
        } else if (propName.equals("hasSections")) {

            jsonValue = false;
        } else if (propName.equals("isFree")) {
            jsonValue = getFolioBroker(folio);
        }
        else if (propName.equals("price")) {
            jsonValue = getFolioPrice(folio);
        }
        else if(propName.equals("entitlementType")){
            jsonValue = getFolioEntitlementType(folio);
        }
        else if (propName.equals("state")) {

            jsonValue = getFolioState(folio);
        }
        else if(propName.equals("currentTransactions")) {

            JSONArray transactions = new JSONArray();
            jsonValue = transactions;
            for (String id : folio.getCurrentOperations().keySet()) {
                transactions.put(id);
            }
        }
        else if(propName.equals("isThirdPartyEntitled")) {
            jsonValue = "integrator".equals(folio.getEntitlementType());
        }
        else if(propName.equals("storeDescription")) {
            jsonValue = value != null ? value : folio.getStoreDescription();
        }
        return jsonValue;
    }

}
