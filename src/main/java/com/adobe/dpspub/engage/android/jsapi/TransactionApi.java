/*
 * Bridges library operations to a JavaScript transaction manager named transactionManager.
 * Requests arriving through add build an operation via OperationFactory from the transaction type
 * and folio, register it in _allOperations and attach signal handlers. call looks the operation up
 * by the id embedded in the action path and starts, pauses, resumes, cancels or suspends it.
 * Handlers created in init, which onActivate runs, turn state changes, progress and removal into
 * JSON updates under _allTransactions. Removal drops the operation from the map and sends a remove
 * message, and getInitJson reports every current Folio-owned operation and registers handlers for
 * it too.
 */
package com.adobe.dpspub.engage.android.jsapi;

import android.app.Activity;

import com.adobe.dpspub.engage.android.LibraryActivity;
import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.ViewerException;
import com.adobe.dpspub.engage.android.ViewerExceptionCode;
import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.entitlement.exceptions.EntitlementException;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.BaseFolioDownload;
import com.adobe.dpspub.engage.android.library.operation.FolioArchive;
import com.adobe.dpspub.engage.android.library.operation.FolioDownload;
import com.adobe.dpspub.engage.android.library.operation.FolioDownloadProgress;
import com.adobe.dpspub.engage.android.library.operation.FolioPurchase;
import com.adobe.dpspub.engage.android.library.operation.FolioUpdate;
import com.adobe.dpspub.engage.android.library.operation.GetFolioInfo;
import com.adobe.dpspub.engage.android.library.operation.LibraryUpdate;
import com.adobe.dpspub.engage.android.library.operation.LoadPreview;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.library.operation.OperationManager;
import com.adobe.dpspub.engage.android.library.operation.OperationOwner;
import com.adobe.dpspub.engage.android.library.operation.OperationState;
import com.adobe.dpspub.engage.android.library.operation.ViewFolio;
import com.adobe.dpspub.engage.android.library.operation.exceptions.DistributionException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.FolioDownloadException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.ManifestRetrievalFailedException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.MetadataRetrievalFailedException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.NetworkUnavailableException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.OperationException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.PartDownloadException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.PurchasingException;
import com.adobe.dpspub.engage.android.library.operation.exceptions.SectionDownloadException;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Strings;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Exposes library transactions (operations) to the javascript api
@Singleton
public class TransactionApi extends JsApiService {

    // signal handlers are kept so they can be removed from the operations again
    private Signal.Handler<Operation<Void>> _operationRemovedHandler;
    /**
     * Handlers for operations that are not downloads. Both are created in init and stay null until
     * onActivate has run.
     */
    private Signal.Handler<Operation<Void>> _operationStateChangeHandler=null;
    /**
     * Downloads get their own three handlers, typed to FolioDownloadProgress, because they also
     * report progress. The same handler instances are added to every download.
     */
    private Signal.Handler<Operation<FolioDownloadProgress>> _downloadCompleteHandler=null,_downloadStateChangeHandler=null,_downloadProgressHandler=null;

    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _libraryOperationFactory;
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject OperationManager _operationManager;
    @Inject BackgroundExecutor _executor;

    /**
     * Maps operation id to operation for lookup in call. Entries are added by
     * registerSignalHandler and removed by operationComplete.
     */
    protected Map<String, Operation<?>> _allOperations=new HashMap<String, Operation<?>>();

    @Override
    public String getName() {
        // This name is the root of the add path built in sendTransactionAdd and the start of the
        // prefix that call skips in action paths.
        return "transactionManager";
    }

    @Override
    public JSONObject onActivate() {
        // Handlers are recreated on every activation. This must happen before any operation is
        // registered, because registration adds these handler fields to the operation signals.
        init();
        return super.onActivate();
    }

    @Inject public TransactionApi() {
    }

    private void init() {
        // The removal and state-change handlers only forward to the shared handler methods. The
        // download variants differ from these only in generic type.
        _operationRemovedHandler = new Signal.Handler<Operation<Void>>() {
            @Override
            public void onDispatch(Operation<Void> source) {
                onOperationRemove(source);
            }
        };
        _operationStateChangeHandler=new Signal.Handler<Operation<Void>>(){
            @Override
            public void onDispatch(Operation<Void> source) {
                onOperationStateChange(source);
            }
        };
        _downloadCompleteHandler=new Signal.Handler<Operation<FolioDownloadProgress>>() {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> source) {
                onOperationRemove(source);
            }
        };
        _downloadStateChangeHandler=new Signal.Handler<Operation<FolioDownloadProgress>>() {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> source) {
                onOperationStateChange(source);
            }
        };
        _downloadProgressHandler=new Signal.Handler<Operation<FolioDownloadProgress>>() {
          // This field lives in the one handler instance shared by all downloads, so it holds the
          // last value computed from whichever download reported most recently.
          private int _lastProgress=-1;
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> source) {
                try {
                    FolioDownloadProgress progress = source.getProgress();
                    // Scaled to thousandths, so updates are throttled to changes of a tenth of a
                    // percent. For example, 512 of 1000 bytes gives 512, and an update is sent
                    // only when that differs from the last value.
                    int progressPercent = (int)(1000.0 * progress.getBytesDownloaded() / progress.getTotalBytes());
                    if (progressPercent != _lastProgress) {
                        _lastProgress = progressPercent;
                        JSONObject update = new JSONObject();
                        // The update carries the step and a percent value from normalizeProgress,
                        // for example 51.2 for 512 of 1000 bytes, not the thousandths value used
                        // for throttling.
                        update.put("step", getDownloadStep(source));
                        update.put("progress", normalizeProgress(progress));
                        sendTransactionUpdate(update, source);
                    }
                } catch(JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
                }
            }
        };
    }

    @Override
    protected JSONObject getInitJson(){
        // Returns null if any JSON step fails, so the caller gets either the full snapshot or
        // nothing.
        JSONObject json=null;
        try {
            json = new JSONObject();
            json.put("path", getName());
            JSONObject jUpdate=new JSONObject();
            JSONArray allTransactions=new JSONArray();
            // Copies the current operations map, then copies its values into a list, so the loop
            // is not affected by operations added or removed meanwhile.
            Map<String, Operation<?>> cop=_operationManager.getCurrentOperations().clone();
            ArrayList<Operation<?>> snapshot=new ArrayList<Operation<?>>(cop.values());// to avoid concurrent modification while iterating
            for(Operation<?> operation : snapshot) {
                OperationOwner oo=operation.getOwner();
                // Only operations owned by a Folio are reported, since each entry carries a folio
                // id.
                if (oo==null || !(oo instanceof Folio))
                    continue;
                Folio f=(Folio)oo;
                JSONObject jOperation=getOperationPropsJSON(operation);
                // Each entry has the same props as an update, plus id, folio id and type string.
                jOperation.put("id", operation.getId());
                jOperation.put("folio", f.getId());
                jOperation.put("type", getOperationType(operation));
                allTransactions.put(jOperation);
                // make sure we update on these as well
                registerSignalHandler(operation.getId(), operation);
            }
            // Resulting shape: {path: transactionManager, update: {_allTransactions: [entry,
            // ...]}}.
            jUpdate.put("_allTransactions", allTransactions);
            json.put("update", jUpdate);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            json=null;
        }
        return json;
    }

    @Override
    protected void add(JsApiAction action) {
        try {
            Operation<?> operation=null;
            // type and id are required: getString throws JSONException if either is missing, and
            // the whole request is then only logged, with no remove message sent. folio is
            // optional and defaults to the empty string.
            String type = action.data.getString("type");
            String id = action.data.getString("id");
            String folioId = action.data.optString("folio");
            JSONObject jOperation=action.data;
            // A missing or empty folio id gives a null folio, which makes every folio-based type
            // below create nothing and end in a remove message.
            Folio folio=(Strings.isNullOrEmpty(folioId)?null :(Folio)_libraryModel.getFolios().get(folioId));
            if (type.equals("LibraryUpdateTransaction")) {
                // Library-wide types are only created while the library model has no current
                // state-changing operation.
                if (_libraryModel.getCurrentStateChangingOperation()==null) {
                    operation = _libraryOperationFactory.createUpdate(id, _libraryModel);
                }
            } else if (type.equals("PreviewImageTransaction")) {
                if (folio!=null) {
                    // Missing keys fall back to the optBoolean and optInt defaults of false and 0,
                    // so a request without isPortrait, width or height asks for a landscape
                    // preview of 0 by 0.
                    boolean isPortrait=action.data.optBoolean("isPortrait");
                    int width=action.data.optInt("width"), height=action.data.optInt("height");
                    operation = _libraryOperationFactory.createLoadPreview(id, folio, (isPortrait?Orientation.PORTRAIT:Orientation.LANDSCAPE), width, height);
                }
            } else if (type.equals("DownloadTransaction")) {
                // Download, update, archive and purchase also require the folio to allow a new
                // state-changing operation.
                if ((folio!=null)&&(folio).isNewStateChangingOperationAllowed()) {
                    operation =_libraryOperationFactory.createFolioDownload(id, folio);
                }
            } else if (type.equals("ViewTransaction")) {
                if (folio!=null)
                    operation = _libraryOperationFactory.createViewFolio(id, folio);
            } else if (type.equals("UpdateTransaction")) {
                if ((folio!=null)&&(folio).isNewStateChangingOperationAllowed()) {
                    operation = _libraryOperationFactory.createFolioUpdate(id, folio);
                }
            } else if (type.equals("ArchiveTransaction")) {
                if ((folio!=null)&&(folio).isNewStateChangingOperationAllowed()) {
                    operation = _libraryOperationFactory.createFolioArchive(id, folio);
                }
            } else if (type.equals("PurchaseTransaction")) {
                if ((folio!=null)&&(folio).isNewStateChangingOperationAllowed()) {
                    Activity a=MainApplication.getCurrentActivity();
                    // Purchase also needs the current activity to be a LibraryActivity, which is
                    // passed to the purchase; otherwise nothing is created.
                    operation = ((a instanceof LibraryActivity)?_libraryOperationFactory.createFolioPurchase(id, folio, (LibraryActivity) a) :null);
                }
            } else if (type.equals("UserSigninTransaction")) {
                if (_libraryModel.getCurrentStateChangingOperation()==null) {
                    // Missing credentials become empty strings via optString and are passed on as
                    // such.
                    String username = action.data.optString("username");
                    String password = action.data.optString("password");
                    String authToken = action.data.optString("token");
                    operation = _libraryOperationFactory.createSignIn(id, username, password, authToken);
                }
            } else if (type.equals("UserSignoutTransaction")) {
                if (_libraryModel.getCurrentStateChangingOperation()==null) {
                    operation = _libraryOperationFactory.createSignOut(id);
                }
            } else if (type.equals("FolioInfoTransaction")) {
                if (_libraryModel.getCurrentStateChangingOperation()==null) {
                    // This type reads the id from productId rather than folio, and does not use
                    // the folio looked up above.
                    String folioId2 = action.data.optString("productId");
                    operation = _libraryOperationFactory.createGetFolioInfo(id, folioId2, _libraryModel);
                }
            } else {
                // An unrecognized type leaves the operation null, so it gets a remove message
                // below.
                DpsLog.w(DpsLogCategory.JS_BRIDGE,"Warning: transaction type received from javascript is not recognized");
            }

            // A created operation is registered, announced to the other mediators and given an
            // initial props update. A null one is reported back as removed, so the id the page
            // proposed is dropped again.
            if (operation!=null) {
                registerOperation(id, operation, jOperation);
                sendOperationProperties(operation);
            } else
                sendRemoveSignal(id);
        } catch(JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on add action");
        }
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // The id is whatever lies between the fixed prefix and the trailing quote and bracket,
            // so transactionManager._allTransactions['x1'] gives x1. Only the prefix length is
            // skipped; its text is not checked.
            int startIndex = ("transactionManager._allTransactions['").length(), endIndex = action.path.length() - ("']").length();
            String id=action.path.substring(startIndex, endIndex);
            Operation<?> operation = _allOperations.get(id);
            // An unknown id is only logged, and a method name matching none of the branches does
            // nothing at all. A missing method key throws, and the catch below logs it.
            String method = action.data.getString("method");
            if (operation != null && method != null) {
                if (method.equals("start")) {
                    try {
                        // Operations run on the injected background executor. A second start is
                        // caught and logged rather than propagated.
                        operation.start(_executor);
                    } catch(Operation.DoubleStartException e) {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Unexpected double start");
                    }
                } else if (method.equals("pause")) {
                    // pause, resume, cancel and suspend report refusal by returning false, which
                    // is only logged.
                    if (!operation.pause())
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "pause failed, operation id =%s" , id);
                } else if (method.equals("resume")) {
                    if (!operation.resume())
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "resume failed, operation id =%s" , id);
                } else if (method.equals("cancel")) {
                    if (!operation.cancel())
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "cancel failed, operation id =%s" , id);
                } else if (method.equals("suspend")) {
                    if (!operation.suspend())
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "suspend failed, operation id =%s" , id);
                }
            } else
                DpsLog.w(DpsLogCategory.JS_BRIDGE,"Warning: the opertion id or method received from javascript is not recognized by native viewer");

        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");

        }
    }

    /**
     * Adds the operation to _allOperations and subscribes handlers. Downloads get removal, state
     * and progress handlers; other operations get only removal and state handlers.
     */
    protected void registerSignalHandler(String operationId, Operation<?> operation) {
        _allOperations.put(operationId, operation);
        if (operation instanceof BaseFolioDownload) {
            BaseFolioDownload bfd = ((BaseFolioDownload) operation);
            bfd.getRemovedSignal().add(_downloadCompleteHandler);
            bfd.getStateChangeSignal().add(_downloadStateChangeHandler);
            bfd.getProgressSignal().add(_downloadProgressHandler);
        } else {
            // Raw Signal.Handler casts let the Void-typed handlers attach to the signals of
            // operations of any progress type.
            operation.getRemovedSignal().add((Signal.Handler) _operationRemovedHandler);
            operation.getStateChangeSignal().add((Signal.Handler) _operationStateChangeHandler);
        }
    }

    /**
     * A null jOperation registers the operation without announcing it. add always passes the
     * request JSON here.
     */
    protected void registerOperation(String operationId, Operation<?> operation, JSONObject jOperation) throws JSONException {
        registerSignalHandler(operationId, operation);
        if (jOperation!=null) {
            sendTransactionAdd(jOperation);
        }
    }

    private void sendOperationProperties(Operation<?> operation) {
        try {
            sendTransactionUpdate(getOperationPropsJSON(operation), operation);
        } catch(JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
        }
    }

    /**
     * Returns an empty object for a null operation and a partly filled one if a put fails; it
     * never returns null.
     */
    private JSONObject getOperationPropsJSON(Operation<?> operation){
        JSONObject props=new JSONObject();
        try {
            if (operation != null) {
                props.put("isCancelable", operation.isCancelable());
                props.put("isPausable", operation.isPausable());
                props.put("isDeterminate", operation.isDeterminate());

                props.put("state", getOperationState(operation));
                if (operation instanceof BaseFolioDownload) {
                    BaseFolioDownload source = ((BaseFolioDownload) operation);
                    props.put("step", getDownloadStep(source));
                    // Downloads also carry step and percent progress, so a newly registered or
                    // listed download shows how far it has got.
                    FolioDownloadProgress fdp=(FolioDownloadProgress) source.getProgress();
                    props.put("progress", normalizeProgress(fdp));
                }
            }
        } catch(JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
        }
        return props;
    }

    private void operationComplete(Operation<?> operation) {
        // The operation is dropped from the map first, so later calls for this id are ignored even
        // if the page has not yet processed the remove message.
        _allOperations.remove(operation.getId());
        try {
            Throwable t=operation.getThrowable();
            // An error update is sent before the remove message, and only when the operation holds
            // a throwable. ViewerException subtypes map through getErrorCode, and anything else
            // through getGenericErrorCode.
            if (t!=null) {
                JSONObject jOperationError = new JSONObject();
                if (t instanceof ViewerException) {
                    jOperationError.put("code", getErrorCode((ViewerException) t));
                } else {
                    jOperationError.put("code", getGenericErrorCode(t));
                }
                JSONObject jUpdate = new JSONObject();
                jUpdate.put("error", jOperationError);
                sendTransactionUpdate(jUpdate, operation);
            }
            sendRemoveSignal(operation.getId());
        } catch(JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
        }
    }

    private void sendRemoveSignal(String id) {
        try {
            JSONObject jUpdate = new JSONObject();
            // Sent on the list path as {remove: id}, not on the entry's own path.
            jUpdate.put("remove", id);
            sendUpdate(jUpdate, "_allTransactions");
        } catch(JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
        }
    }

    private void onOperationStateChange(Operation<?> source) {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "operationStateChange, %s", source.getState());
        try {
            JSONObject update = new JSONObject();
            update.put("state", getOperationState(source));
            if (source instanceof LoadPreview) {
                update.put("previewImageURL", ((LoadPreview)source).getPreviewImagePath());
            } else if (source instanceof BaseFolioDownload) {
                update.put("step", getDownloadStep((BaseFolioDownload) source));
            } else if (source instanceof GetFolioInfo) {
                // For folio info, the folio id list is added only once the operation has completed
                // with a folio, as a one-element array.
                if((source.getState().equals(OperationState.COMPLETED)) && (((GetFolioInfo) source).getFolio()!=null)) {
                    JSONArray completedJSON = new JSONArray();
                    completedJSON.put(((GetFolioInfo) source).getFolio().getId());
                    update.put("folios", completedJSON);
                }
            }
            sendTransactionUpdate(update, source);
        } catch(JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE,e);
        }
    }

    private void onOperationRemove(Operation<?> source) {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "operation[%s] removed", source.getId());
        if (source instanceof BaseFolioDownload) {
            // Handlers stay attached when a failure is not terminal, so later signals from that
            // operation still reach this class. In every case, operationComplete then removes the
            // operation from the map and sends a remove message.
            if ((source.getState()!=OperationState.FAILED) || source.isFailureTerminal()) {
                source.getRemovedSignal().remove((Signal.Handler) _downloadCompleteHandler);
                source.getProgressSignal().remove((Signal.Handler) _downloadProgressHandler);
                source.getStateChangeSignal().remove((Signal.Handler) _downloadStateChangeHandler);
            }
        }else {
            if ((source.getState()!=OperationState.FAILED) || source.isFailureTerminal()) {
                source.getRemovedSignal().remove((Signal.Handler) _operationRemovedHandler);
                source.getStateChangeSignal().remove((Signal.Handler) _operationStateChangeHandler);
            }
        }
        operationComplete(source);
    }

    private void sendTransactionUpdate(JSONObject update, Operation<?> source) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("update", update);
        // The path is relative to this service: _allTransactions['x1'] for id x1, the same form
        // that call parses.
        sendUpdate(message, "_allTransactions['"+source.getId()+"']");
    }

    private void sendTransactionAdd(JSONObject jOperation) throws JSONException {
        // Nothing is announced while the service is inactive.
        if (!_active)
            return;
        String id=jOperation.getString("id");
        String[] ids=null;
        String prefix=null;
        // Ids starting with Native- get no prefix and go to every mediator. Otherwise the text
        // before the first dash names the mediator the request came from, so abc-7 gives abc, and
        // that mediator is skipped.
        if (!id.startsWith("Native-"))
            ids = id.split("-");
        if (ids!=null && ids.length>0)
            prefix=ids[0];
        for(JsApiMediator m : getMediators()) {
            DpsLog.d(DpsLogCategory.JS_BRIDGE, "TransactionManager.sendTransactionAdd, message.id=%s, mediatorId=%s", prefix!=null?prefix:"null", m.getId());
            if (prefix!=null && prefix.equals(m.getId()))
                continue;   // don't send back to the mediator we came from
            // Each mediator gets its own one-element add array on the list path.
            JSONArray transactions=new JSONArray();
            transactions.put(jOperation);
            JSONObject add=new JSONObject();
            add.put("add", transactions);
            m.sendJsonUpdate(add, this.getName()+"._allTransactions");
        }
    }

    private float normalizeProgress(FolioDownloadProgress progress) {
        // Gives a percent with a fractional part, computed in double: 256 of 1024 bytes gives
        // 25.0.
        double totalBytes = progress.getTotalBytes();
        return (float)(progress.getBytesDownloaded() / totalBytes * 100.0);
    }

    private int getOperationState(Operation<?> operation) {
        OperationState currentState=operation.getState();
        // Maps states to numbers: initialized 0, paused 100, active 200, completed 400, and
        // cancelled or suspended -1. Any state not listed here also gives 0.
        int stateValue=0;
        if (currentState==OperationState.INITIALIZED)
            return stateValue;
        else if (currentState==OperationState.PAUSED)
            stateValue=100;
        else if (currentState==OperationState.ACTIVE)
            stateValue=200;
        else if (currentState==OperationState.COMPLETED)
            stateValue=400;
        else if (currentState==OperationState.FAILED) {
            // A failed download reports 100, the same as paused, while other failed operations
            // report -100.
            if (operation instanceof BaseFolioDownload)
                stateValue=100;
            else
                stateValue=-100;
        } else if (currentState==OperationState.CANCELLED)
            stateValue=-1;
        else if (currentState==OperationState.SUSPENDED)
            stateValue=-1;

        return stateValue;
    }

    private int getDownloadStep(Operation<FolioDownloadProgress> operation) {
        FolioDownloadProgress.State currentState=operation.getProgress().getState();
        // Gives one of three steps by enum order relative to DOWNLOADING: states before it give 0,
        // DOWNLOADING itself gives 1, and later states give 2.
        return ((currentState.ordinal()<FolioDownloadProgress.State.DOWNLOADING.ordinal())?0:((currentState.ordinal()>FolioDownloadProgress.State.DOWNLOADING.ordinal())?2:1));
    }

    private String getOperationType(Operation<?> operation) {
        // Checked in this order, so a class passing several tests gets the first matching name.
        // Any other operation type gets an empty string.
        return (operation instanceof FolioDownload ? "DownloadTransaction" :
                ((operation instanceof FolioUpdate) ? "UpdateTransaction" :
                        ((operation instanceof LoadPreview) ? "PreviewImageTransaction" :
                                ((operation instanceof LibraryUpdate) ? "LibraryUpdateTransaction" :
                                        ((operation instanceof ViewFolio) ? "ViewTransaction" :
                                                ((operation instanceof FolioArchive) ? "ArchiveTransaction" :
                                                        ((operation instanceof FolioPurchase) ? "PurchaseTransaction" :
                                                                ((operation instanceof GetFolioInfo) ? "FolioInfoTransaction" : ""))))))));
    }

    private int getGenericErrorCode(Throwable t) {
        //  -900 unknown
        //  -100 connection error
        if (t instanceof UnknownHostException)
            return -100;

        return -900;
    }

    private int getErrorCode(ViewerException e) {
        if (e instanceof DistributionException) {
            // Distribution errors map as follows: invalid ticket -150, bad response or unexpected
            // content type -510, anything else -110.
            if (e.getErrorCode()==ViewerExceptionCode.INVALID_TICKET)
                return -150;
            else if ((e.getErrorCode()==ViewerExceptionCode.BAD_RESPONSE)||(e.getErrorCode()==ViewerExceptionCode.UNEXPECTED_CONTENT_TYPE))
                return -510;
            return -110;
        } else if (e instanceof FolioDownloadException) {
            // Download errors map by error code, and codes not listed give -900.
            if((e.getErrorCode()==ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD)||(e.getErrorCode()==ViewerExceptionCode.SD_FILESYSTEM_ERROR)||(e.getErrorCode()==ViewerExceptionCode.EXTERNAL_STORAGE_ERROR))
                return -500;
            else if (e.getErrorCode()==ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED)
                return -100;
            else if (e.getErrorCode()==ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED)
                return -300;
            else if((e.getErrorCode()==ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED)||(e.getErrorCode()==ViewerExceptionCode.APP_VERSION_NOT_SUPPORTED))
                return -400;
            else if(e.getErrorCode()==ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED)
                return -150;
            return -900;
        } else if (e instanceof EntitlementException) {
            // Entitlement errors give -150 only for invalid credentials; other codes give -900.
            if (e.getErrorCode()==ViewerExceptionCode.INVALID_CREDENTIALS)
                return -150;
            return -900;
        }
        // The remaining types are tested in order and the first match wins. Anything unmatched
        // gives -900.
        return ((e instanceof ManifestRetrievalFailedException) ? -510 :
            ((e instanceof MetadataRetrievalFailedException) ? -510 :
                ((e instanceof NetworkUnavailableException) ? -100 :
                    ((e instanceof OperationException) ? -900 :
                        ((e instanceof PurchasingException) ? -210 :
                            ((e instanceof SectionDownloadException) ? -510 :
                                ((e instanceof PartDownloadException) ? -510 : -900)))))));
    }

}
