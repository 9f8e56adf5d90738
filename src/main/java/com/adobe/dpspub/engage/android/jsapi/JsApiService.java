package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

import static com.adobe.dpspub.engage.android.debug.log.DpsLogCategory.JS_BRIDGE;

/**
 * One service can be shared by several mediators. Each activation registers its mediator, and
 * later updates go to all of them.
 */
public abstract class JsApiService {
    protected boolean _active = false;
    /**
     * As a set, re-activating with the same mediator does not double its updates. Held weakly, as
     * signals hold their handlers: a mediator lives as long as the web view it bridges, and drops
     * out once that view is gone.
     */
    protected Set<JsApiMediator> _mediators = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<JsApiMediator, Boolean>()));

    //region Service Methods (Javascript -> Java)
    public JSONObject activate(JsApiMediator mediator) {
        _mediators.add(mediator);
        JSONObject initJson = null;
        // onActivate runs only on the first activation. Later mediators get getInitJson, so setup
        // such as hooking signals happens once.
        if (!_active) {
            _active = true;
            initJson = onActivate();
        } else {
            initJson = getInitJson();
        }

        return initJson;
    }

    public void processAction(JsApiAction action) {
        if (action.action.equals("add")) {
            add(action);
        } else if (action.action.equals("call")) {
            call(action);
        } else {
            DpsLog.w(JS_BRIDGE, "Unknown JS action: %s", action.action);
        }
    }

    protected void add(JsApiAction action) {}
    protected void call(JsApiAction action) {}
    //endregion

    //region Platform Methods (Java -> Javascript)
    protected void sendUpdate(JSONObject jsonUpdate) {
        sendUpdate(jsonUpdate, null);
    }

    protected void sendUpdate(JSONObject jsonUpdate, String relativePath) {
        // Updates sent before the first activation are dropped.
        if (_active) {
            String name = getName();
            // For example, name "libraryService" and relativePath "folioMap" give
            // "libraryService.folioMap". Null or empty gives just the name.
            String path = Strings.isNullOrEmpty(relativePath) ? name : String.format("%s.%s", name, relativePath);
            for (JsApiMediator mediator : getMediators()) {
                mediator.sendJsonUpdate(jsonUpdate, path);
            }
        }
    }

    /**
     * A copy keeps the caller's loop stable if a mediator is added meanwhile.
     */
    protected List<JsApiMediator> getMediators() {
        synchronized (_mediators) {
            return new ArrayList<>(_mediators);
        }
    }

    public JSONObject onActivate() {
        return getInitJson();
    }
    //endregion

    //region Abstract Methods
    public abstract String getName();
    protected abstract JSONObject getInitJson();
    //endregion
}
