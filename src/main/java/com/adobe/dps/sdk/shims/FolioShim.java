/*
 * Turns library folios into Bundles for SDK clients, relays their changes to bound listeners and
 * starts their state operations. objectToBundle is the only place in this shim that hands out IPC
 * ids, so bind and action find a folio only after some earlier answer has serialized it. The two
 * id maps and the binding map are guarded by the shim's monitor; action reaches them only through
 * the synchronized getByIpcId. Operations inside answers are serialized by whichever shim the
 * binder holds for their class.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;
import android.os.RemoteException;

import com.adobe.dps.sdk.BundleUtils;
import com.adobe.dps.sdk.IBindingListener;
import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.PropertyChange;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Serves the library's folios. A folio gets one IPC id per binder when it is first serialized;
 * the id refers to it weakly, so it resolves to null once the folio is gone. A bound listener
 * receives each property change of the folio as {IPC_ID, PROPERTY_NAME, OLD_VALUE, NEW_VALUE}.
 * Its actions download, update and archive start the folio's operation as the library screen
 * does; opening a folio is the global openFolio action.
 */
public class FolioShim implements SdkShim<Folio>
{
    /**
     * Source of IPC ids, query builders and the shims of other types.
     */
    private final ViewerSdkService.SdkBinder _binder;
    /**
     * Builds the download, update and archive operations that action starts.
     */
    private final OperationFactory _operationFactory;
    /**
     * The executor action hands to each operation it starts.
     */
    private final BackgroundExecutor _executor;
    /**
     * IPC id to folio. The reference is weak, so this map never keeps a folio alive; a cleared
     * entry makes getByIpcId answer null, and bind and action then fail.
     */
    private final HashMap<String, WeakReference<Folio>> _foliosByIpcId = new HashMap<String, WeakReference<Folio>>();
    /**
     * Reverse of the map above, with the folio as a weak key, so a folio serialized twice gets the
     * same IPC id both times while it is still referenced.
     */
    private final WeakHashMap<Folio, String> _ipcIdsByFolio = new WeakHashMap<Folio, String>();
    /**
     * Keyed by IPC id, then by listener id, as in OperationShim.
     */
    private final HashMap<String, HashMap<String, IpcBinding<Folio>>> _bindingMap = new HashMap<String, HashMap<String, IpcBinding<Folio>>>();


    /**
     * Registration name, equal to Folio's simple name.
     */
    public static String getName()
    {
        return "Folio";
    }


    public FolioShim(ViewerSdkService.SdkBinder binder, OperationFactory operationFactory, BackgroundExecutor executor)
    {
        _binder = binder;
        _operationFactory = operationFactory;
        _executor = executor;
    }


    /**
     * Lists the folios of the database selected by the query arguments.
     */
    @Override
    public Bundle query(Bundle queryArguments)
    {
        Bundle b = new Bundle();
        ArrayList<Bundle> outputList = new ArrayList<Bundle>();
        try
        {
            // The binder turns arguments such as LIMIT or WHERE into the DAO query; each folio
            // found also gets an IPC id as objectToBundle serializes it.
            for (Folio folio : _binder.createQueryBuilder(Folio.getDao(), queryArguments).query())
            {
                outputList.add(objectToBundle(folio));
            }
            // An empty result still answers SUCCESS true with an empty RESULTS list.
            b.putBoolean("SUCCESS", true);
            b.putParcelableArrayList("RESULTS", outputList);
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.SDK, e, "Failed to query folios");
            // On a database error RESULTS is absent.
            b.putBoolean("SUCCESS", false);
        }
        return b;
    }


    @Override
    public synchronized Bundle bind(final String id, IBindingListener listener)
    {
        // Only a folio that was serialized earlier and is still in memory has an entry; an unknown
        // or collected one falls through to SUCCESS false.
        Folio folio = getByIpcId(id);
        if (folio != null)
        {
            // The IpcBinding constructor calls bind(), so the change handler is already attached
            // to the folio before the binding is stored below.
            IpcBinding<Folio> binding = new IpcBinding<Folio>(folio, listener)
            {
                // Kept so that unbind removes exactly the handler this binding added.
                private Signal.Handler<List<PropertyChange<Folio>>> _changeHandler;


                @Override
                public void bind()
                {
                    _changeHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
                    {
                        public void onDispatch(List<PropertyChange<Folio>> changes)
                        {
                            // Each change in a dispatched batch goes out as its own onUpdate call,
                            // every one tagged with the id the client bound with.
                            for (PropertyChange<Folio> change : changes)
                            {
                                Bundle b = new Bundle();
                                b.putString("IPC_ID", id);
                                BundleUtils.propertyChangeToBundle(change, b, _binder);
                                try
                                {
                                    // A failed call is logged and the remaining changes are still
                                    // sent; the binding stays attached.
                                    _listener.onUpdate(b);
                                }
                                catch (RemoteException e)
                                {
                                    DpsLog.e(DpsLogCategory.SDK, e, "Failed to send binding update to listener");
                                }
                            }
                        }
                    };
                    _object.getChangedSignal().add(_changeHandler);
                }


                @Override
                public void unbind()
                {
                    _object.getChangedSignal().remove(_changeHandler);
                }
            };

            try
            {
                // Identity comes from the listener's own id rather than the proxy object, so the
                // same client binding twice replaces its binding instead of adding a second one.
                String listenerId = listener.getId();
                // Bindings are grouped by the folio's IPC id; the inner map is created on the
                // first bind for that id.
                HashMap<String, IpcBinding<Folio>> listenerBindings = _bindingMap.get(id);
                if (listenerBindings == null)
                {
                    listenerBindings = new HashMap<String, IpcBinding<Folio>>();
                    _bindingMap.put(id, listenerBindings);
                }
                // A repeat bind of the same listener replaces, and detaches, the earlier binding.
                IpcBinding<Folio> previous = listenerBindings.put(listenerId, binding);
                if (previous != null)
                {
                    previous.unbind();
                }

                Bundle b = new Bundle();
                b.putBoolean("SUCCESS", true);
                // The answer carries the folio's current state, so the client starts from a
                // snapshot and afterwards receives only changes.
                b.putBundle("RESULT", objectToBundle(folio));
                return b;
            }
            catch (RemoteException e)
            {
                // The constructor already attached the handler, so it must be removed here, or it
                // would keep relaying to a listener that was never stored.
                binding.unbind();
                DpsLog.e(DpsLogCategory.SDK, e, "Failed to obtain unique identifier for listener");
            }
        }
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    @Override
    public synchronized Bundle unbind(String id, IBindingListener listener)
    {
        // Looks up by the same two keys bind stored under: IPC id, then listener id.
        HashMap<String, IpcBinding<Folio>> listenerBindings = _bindingMap.get(id);
        if (listenerBindings != null)
        {
            try
            {
                IpcBinding<Folio> binding = listenerBindings.remove(listener.getId());
                if (binding != null)
                {
                    // Detaches the change handler only; the folio keeps its IPC id.
                    binding.unbind();

                    Bundle b = new Bundle();
                    b.putBoolean("SUCCESS", true);
                    return b;
                }
            }
            catch (RemoteException e)
            {
                DpsLog.e(DpsLogCategory.SDK, e, "Failed to obtain unique identifier for listener");
            }
        }
        // False when nothing was bound for this id and listener, or when the listener's id could
        // not be read.
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    /**
     * Starts the folio's download, update or archive and answers the operation as RESULT; an action
     * the folio can't take now, or an unknown one, gives SUCCESS false.
     */
    @Override
    public Bundle action(String id, String actionName, Bundle actionArguments)
    {
        // Same lookup as bind: the id must come from a folio serialized earlier and still in
        // memory.
        Folio folio = getByIpcId(id);
        Operation<?> operation = null;
        if (folio != null)
        {
            // An action runs only if the folio allows it now; for example "download" on a folio
            // whose canDownload is false leaves operation null, and the call answers SUCCESS
            // false, exactly as an unknown action name does.
            if (actionName.equals("download") && folio.canDownload())
            {
                operation = _operationFactory.createFolioDownload(folio);
            }
            else if (actionName.equals("update") && folio.canUpdate())
            {
                operation = _operationFactory.createFolioUpdate(folio);
            }
            else if (actionName.equals("archive") && folio.canArchive())
            {
                operation = _operationFactory.createFolioArchive(folio);
            }
        }
        if (operation != null)
        {
            try
            {
                // RESULT is serialized after start, so it describes the operation as started.
                operation.start(_executor);

                Bundle b = new Bundle();
                b.putBoolean("SUCCESS", true);
                b.putBundle("RESULT", operationToBundle(operation));
                return b;
            }
            catch (Operation.DoubleStartException e)
            {
                // A newly created operation is not expected to be started already; if it is, a
                // warning is logged and the call answers SUCCESS false.
                DpsLog.w(DpsLogCategory.SDK, e, "Unexpected double start of %s", operation);
            }
        }
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    /**
     * The folio's IPC id and TYPE, and its properties under the names its property changes use.
     */
    @Override
    public synchronized Bundle objectToBundle(Folio folio)
    {
        Bundle b = new Bundle();

        // A folio gets its IPC id the first time it is serialized, and later calls reuse it; this
        // is the only step that adds entries to the two id maps.
        String ipcId = _ipcIdsByFolio.get(folio);
        if (ipcId == null)
        {
            ipcId = _binder.getIpcId(this);
            _ipcIdsByFolio.put(folio, ipcId);
            _foliosByIpcId.put(ipcId, new WeakReference<Folio>(folio));
        }
        b.putString("IPC_ID", ipcId);
        // TYPE is this shim's registration name, "Folio".
        b.putString("TYPE", getName());

        b.putString("id", folio.getId());
        b.putString("productId", folio.getProductId());
        b.putString("issueId", folio.getIssueId());
        b.putString("magazineTitle", folio.getMagazineTitle());
        b.putString("folioNumber", folio.getFolioNumber());
        b.putString("description", folio.getDescription());
        b.putString("storeDescription", folio.getStoreDescription());
        b.putString("filter", folio.getFilter());
        b.putString("subpath", folio.getSubpath());
        b.putSerializable("date", folio.getDate());
        // These getters may return null; the helpers then leave the key out instead of storing
        // null.
        putString(b, "formatVersion", folio.getFormatVersion());
        putString(b, "targetViewerVersion", folio.getTargetViewerVersion());
        putString(b, "supportedOrientations", folio.getSupportedOrientations());
        putString(b, "targetDimensions", folio.getTargetDimensions());
        putBoolean(b, "isRightBinding", folio.isRightBinding());
        putBoolean(b, "isFree", folio.isFree());
        putBoolean(b, "isStage", folio.isStage());
        putBoolean(b, "isViewable", folio.isViewable());
        b.putLong("downloadSize", folio.getDownloadSize());
        b.putInt("landscapePreviewVersion", folio.getLandscapePreviewVersion());
        b.putInt("portraitPreviewVersion", folio.getPortraitPreviewVersion());
        b.putString("price", folio.getPrice());
        b.putString("priceAmountMicros", folio.getPriceAmountMicros());
        b.putString("priceCurrencyCode", folio.getPriceCurrencyCode());
        b.putString("entitlementType", folio.getEntitlementType());
        b.putString("subscriberId", folio.getSubscriberId());
        b.putString("subscriberType", folio.getSubscriberType());
        b.putInt("currentServerVersion", folio.getCurrentServerVersion());
        b.putInt("installedVersion", folio.getInstalledVersion());
        b.putBoolean("isInstalled", folio.isInstalled());
        b.putBoolean("canDownload", folio.canDownload());
        b.putBoolean("canArchive", folio.canArchive());
        b.putBoolean("canUpdate", folio.canUpdate());
        b.putBoolean("canPurchase", folio.canPurchase());

        // A folio with an operation under way carries it nested, serialized by that operation's
        // own shim; with none, the key is absent.
        Operation<?> operation = folio.getCurrentStateChangingOperation();
        if (operation != null)
        {
            b.putBundle("currentStateChangingOperation", operationToBundle(operation));
        }
        return b;
    }


    /**
     * Finds the folio the bundle names by its "id" (as objectToBundle writes it).
     *
     * @return the folio, or null if the bundle names none the library holds
     */
    public Folio bundleToObject(Bundle bundle)
    {
        // Reads the folio's own id, not IPC_ID, and asks the database, so it finds a folio even
        // one this shim never gave an IPC id.
        String id = bundle.getString("id");
        if (id == null)
        {
            return null;
        }
        try
        {
            List<Folio> folios = Folio.getDao().queryForEq("id", id);
            // When several rows match, the first is returned.
            return folios.isEmpty() ? null : folios.get(0);
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.SDK, e, "Failed to look up folio %s", id);
            // A database error is logged and treated like a folio that isn't there.
            return null;
        }
    }


    /**
     * Synchronized so it reads the map under the same monitor that objectToBundle writes it with.
     */
    private synchronized Folio getByIpcId(String ipcId)
    {
        WeakReference<Folio> folioRef = _foliosByIpcId.get(ipcId);
        return folioRef != null ? folioRef.get() : null;
    }


    /**
     * Serializes the operation with the shim of its type, or else as a generic Operation, as
     * BundleUtils does for operation values of property changes.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Bundle operationToBundle(Operation<?> operation)
    {
        // Shims are registered under the operation class's simple name, so a FolioDownload finds
        // the shim named "FolioDownload"; a class with no shim of its own falls through to the
        // generic one.
        SdkShim shim = _binder.getShim(operation.getClass().getSimpleName());
        if (shim != null)
        {
            return shim.objectToBundle(operation);
        }
        // TYPE is set after serializing, so the client handles the result as a plain Operation
        // whatever the generic shim wrote.
        Bundle operationBundle = ((SdkShim) _binder.getShim(OperationShim.getName())).objectToBundle(operation);
        operationBundle.putString("TYPE", OperationShim.getName());
        return operationBundle;
    }


    /**
     * Accepts any object and stores its toString(); a null leaves the key absent.
     */
    private static void putString(Bundle b, String key, Object value)
    {
        if (value != null)
        {
            b.putString(key, value.toString());
        }
    }


    /**
     * Takes a boxed Boolean; putBoolean would throw on unboxing a null, so a null leaves the key
     * absent instead.
     */
    private static void putBoolean(Bundle b, String key, Boolean value)
    {
        if (value != null)
        {
            b.putBoolean(key, value);
        }
    }
}
