/*
 * Bridges Operation objects to remote SDK clients, passing everything as Bundles. objectToBundle
 * serializes an operation and, on first sight, registers it under an IPC id taken from the binder,
 * holding it only weakly. bind, unbind and action later turn that id back into the live operation
 * through getByIpcId, so an operation must be serialized before clients can act on it. A binding
 * hooks the operation's state-change signal and pushes "exception" and "state" updates to the
 * listener. The base query gathers results from five sibling shims fetched from the binder, and
 * the subclasses shown here override query and reuse the rest.
 */
package com.adobe.dps.sdk.shims;

import android.os.Bundle;
import android.os.RemoteException;

import com.adobe.dps.sdk.IBindingListener;
import com.adobe.dps.sdk.ViewerSdkService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.operation.Operation;
import com.adobe.dpspub.engage.android.library.operation.OperationState;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OperationShim<T extends Operation> implements SdkShim<T>
{
    /**
     * Bindings are keyed first by IPC id, then by listener id. One operation can therefore have
     * several listeners, and a listener binding the same id again replaces its earlier entry.
     */
    private HashMap<String, HashMap<String, IpcBinding<T>>> _bindingMap = new HashMap<String, HashMap<String, IpcBinding<T>>>();
    protected final ViewerSdkService.SdkBinder _binder;
    /**
     * Maps each IPC id returned through handleSubQuery to the shim that produced the result.
     */
    private HashMap<String, SdkShim<?>> _ipcShimMap = new HashMap<String, SdkShim<?>>();
    /**
     * Maps IPC ids to weak references, which do not keep operations alive. Once an operation is
     * collected, its id resolves to null and is treated as unknown.
     */
    protected BiMap<String, WeakReference<T>> _ipcIdMap = HashBiMap.create();


    public static String getName()
    {
        return "Operation";
    }


    public OperationShim(ViewerSdkService.SdkBinder binder)
    {
        _binder = binder;
    }


    @Override
    public Bundle query(Bundle queryArguments)
    {
        // We support the query for SDK shim objects, accumulate the results and return
        Bundle b = new Bundle();

        ArrayList<Bundle> outputList = new ArrayList<Bundle>();

        // Accumulate all related objects from all of the SDK shim classes
        FolioDownloadShim folioDownloadShim = (FolioDownloadShim)_binder.getShim(FolioDownloadShim.getName());
        FolioUpdateShim folioUpdateShim = (FolioUpdateShim)_binder.getShim(FolioUpdateShim.getName());
        FolioArchiveShim folioArchiveShim = (FolioArchiveShim)_binder.getShim(FolioArchiveShim.getName());
        LibraryUpdateShim libraryUpdateShim = (LibraryUpdateShim)_binder.getShim(LibraryUpdateShim.getName());
        SignInShim signInShim = (SignInShim)_binder.getShim(SignInShim.getName());

        // The non-short-circuit |= runs every sub-query, so each shim gets its results added.
        // SUCCESS is true if at least one shim supports the query, even with zero results. For
        // example, SignInShim answers false but LibraryUpdateShim answers true, so the combined
        // answer is true.
        boolean querySupported = false;
        querySupported |= handleSubQuery(folioDownloadShim, queryArguments, outputList);
        querySupported |= handleSubQuery(folioUpdateShim, queryArguments, outputList);
        querySupported |= handleSubQuery(folioArchiveShim, queryArguments, outputList);
        querySupported |= handleSubQuery(libraryUpdateShim, queryArguments, outputList);
        querySupported |= handleSubQuery(signInShim, queryArguments, outputList);

        if (querySupported)
        {
            b.putBoolean("SUCCESS", true);
            b.putParcelableArrayList("RESULTS", outputList);
        }
        else
        {
            b.putBoolean("SUCCESS", false);
        }
        return b;
    }


    /**
     * Runs one shim's query, appends each result to outputList and records the result's IPC_ID
     * against that shim. It returns the shim's own SUCCESS flag.
     */
    private boolean handleSubQuery(SdkShim<?> shim, Bundle queryArguments, ArrayList<Bundle> outputList)
    {
        boolean querySupported;
        Bundle b = shim.query(queryArguments);
        if (b.getBoolean("SUCCESS"))
        {
            querySupported = true;
            // A supported query whose RESULTS is null or empty adds nothing but still counts as
            // supported.
            ArrayList<Bundle> results = b.getParcelableArrayList("RESULTS");
            if (results != null && results.size() > 0)
            {
                for (Bundle result : results)
                {
                    String ipcId = result.getString("IPC_ID");
                    _ipcShimMap.put(ipcId, shim);
                    outputList.add(result);
                }
            }
        }
        else
        {
            querySupported = false;
        }
        return querySupported;
    }


    /**
     * An id that was never registered, or whose operation has been collected, gives SUCCESS false.
     * Otherwise the binding is stored and the operation's current serialized form is returned as
     * RESULT. The method is synchronized, like unbind and objectToBundle, so the binding map and
     * the id map change under the same lock.
     */
    public synchronized Bundle bind(String id, IBindingListener listener)
    {
        // Bindings to Operation objects are actually to the description within (with respect to the remote interface)
        // We want to notify our binders when the state changes and when failure occurs
        T operation = getByIpcId(id);
        if (operation != null)
        {
            Bundle b = new Bundle();

            // Binding to this object type implicitly means having to support a state change listener
            IpcBinding<T> binding = new IpcBinding<T>(operation, listener)
            {
                // Kept in a field so unbind can remove this exact handler instance from the
                // signal.
                private Signal.Handler<Operation<?>> _stateChangeHandler;


                public String getIpcId()
                {
                    return id;
                }


                @Override
                public void bind()
                {
                    // bind the state change handler
                    _stateChangeHandler = new Signal.Handler<Operation<?>>()
                    {
                        // For a FAILED operation the listener gets two updates in order: first
                        // "exception", holding the serialized throwable, then "state", holding the
                        // enum name. A RemoteException on the first send is only logged, so the
                        // state update is still attempted.
                        public void onDispatch(Operation<?> data)
                        {
                            // First check for failure and relay the exception
                            if (data.getState().equals(OperationState.FAILED))
                            {
                                // This is only needed if the operation has failed
                                //noinspection unchecked
                                ThrowableShim throwableShim = (ThrowableShim) _binder.getShim(ThrowableShim.getName());
                                Bundle b = new Bundle();
                                String propertyName = "exception";
                                b.putString("IPC_ID", getIpcId());
                                b.putString("PROPERTY_NAME", propertyName);
                                // ThrowableShim returns null for anything that is not a
                                // ViewerException, so NEW_VALUE may be a null bundle.
                                b.putBundle("NEW_VALUE", throwableShim.objectToBundle(data.getThrowable()));
                                try
                                {
                                    _listener.onUpdate(b);
                                }
                                catch (RemoteException e)
                                {
                                    DpsLog.e(DpsLogCategory.SDK, e, "Failed to send binding update to listener");
                                }
                            }

                            // Then pass info about the state change
                            Bundle b = new Bundle();
                            String propertyName = "state";
                            b.putString("IPC_ID", getIpcId());
                            b.putString("PROPERTY_NAME", propertyName);
                            b.putString("NEW_VALUE", data.getState().name());
                            try
                            {
                                _listener.onUpdate(b);
                            }
                            catch (RemoteException e)
                            {
                                DpsLog.e(DpsLogCategory.SDK, e, "Failed to send binding update to listener");
                            }
                        }
                    };
                    // The handler stays registered until unbind removes it, so every later state
                    // change is relayed.
                    _object.getStateChangeSignal().add(_stateChangeHandler);
                }


                public void unbind()
                {
                    _object.getStateChangeSignal().remove(_stateChangeHandler);
                }
            };

            // The per-id listener map is created lazily on the first binding to that id.
            HashMap<String, IpcBinding<T>> imageBindingMap = _bindingMap.get(id);
            if (imageBindingMap == null)
            {
                imageBindingMap = new HashMap<String, IpcBinding<T>>();
                _bindingMap.put(id, imageBindingMap);
            }
            try
            {
                // listener.getId() is a remote call. If it throws, the binding is never stored,
                // and the method falls through to SUCCESS false.
                imageBindingMap.put(listener.getId(), binding);

                b.putBoolean("SUCCESS", true);
                b.putBundle("RESULT", objectToBundle(operation));

                return b;
            }
            catch (RemoteException e)
            {
                DpsLog.e(DpsLogCategory.SDK, e, "Failed to obtain unique identifier for listener");
            }
        }
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    /**
     * Removes only this listener's binding and returns SUCCESS false if the id is unknown, the
     * listener is not bound, or getId throws. The per-id map stays in _bindingMap even when it
     * becomes empty.
     */
    public synchronized Bundle unbind(String id, IBindingListener listener)
    {
        HashMap<String, IpcBinding<T>> imageBindingMap = _bindingMap.get(id);
        if (imageBindingMap != null)
        {
            try
            {
                IpcBinding<T> binding = imageBindingMap.get(listener.getId());
                if (binding != null)
                {
                    // The handler is detached before the record is dropped, so no further updates
                    // reach this listener.
                    binding.unbind();
                    imageBindingMap.remove(listener.getId());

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
        Bundle b = new Bundle();
        b.putBoolean("SUCCESS", false);
        return b;
    }


    /**
     * Resolves the id first, so an unregistered or collected operation fails any action. Each
     * supported action returns the operation's own boolean result unchanged.
     */
    public Bundle action(String id, String actionName, Bundle actionArguments)
    {
        Bundle b = new Bundle();
        // Failure on unknown ID, failure on unsupported action
        // The SDK returns true if the action "occurs", false if it does not
        T operation = getByIpcId(id);
        if (operation != null)
        {
            if (actionName.equals("pause"))
            {
                b.putBoolean("SUCCESS", operation.pause());
            }
            else if (actionName.equals("resume"))
            {
                b.putBoolean("SUCCESS", operation.resume());
            }
            else if (actionName.equals("cancel"))
            {
                b.putBoolean("SUCCESS", operation.cancel());
            }
            else if (actionName.equals("suspend"))
            {
                b.putBoolean("SUCCESS", operation.suspend());
            }
            else
            {
                b.putBoolean("SUCCESS", false);
            }
        }
        else
        {
            b.putBoolean("SUCCESS", false);
        }
        return b;
    }


    /**
     * Finds an existing id by a linear scan that compares referents by identity, so the cost grows
     * with the number of registered ids. Entries whose referent has been collected never match. A
     * first-time object gets a fresh id from the binder and a weak entry, which is why any object
     * must pass through here before it can be looked up.
     */
    public synchronized Bundle objectToBundle(T object)
    {
        // We are using the serialization to accumulate entries in our mappings for later lookups by IPC id
        Bundle b = new Bundle();

        // We have the object, we can get the ID using the map
        // The map holds weak references, so the object is looked up by referent.
        String ipcId = null;
        for (Map.Entry<String, WeakReference<T>> entry : _ipcIdMap.entrySet())
        {
            if (entry.getValue().get() == object)
            {
                ipcId = entry.getKey();
            }
        }
        if (ipcId != null)
        {
            b.putString("IPC_ID", ipcId);
        }
        else
        {
            ipcId = _binder.getIpcId(this);
            WeakReference<T> objectRef = new WeakReference<T>(object);
            _ipcIdMap.put(ipcId, objectRef);
            b.putString("IPC_ID", ipcId);
        }

        // Uses the runtime class, so a subclass instance reports its own simple name.
        b.putString("TYPE", object.getClass().getSimpleName());

        b.putString("id", object.getId());

        b.putString("state", object.getState().name());
        b.putBoolean("isStateChanging", object.isStateChanging());
        b.putBoolean("isCancelable", object.isCancelable());
        b.putBoolean("isPausable", object.isPausable());
        b.putBoolean("isDeterminate", object.isDeterminate());
        b.putBoolean("isFailureTerminal", object.isFailureTerminal());

        // The "exception" key is present only when a throwable exists, and its bundle may itself
        // be null for non-ViewerException throwables.
        Throwable t = object.getThrowable();
        if (t != null)
        {
            //noinspection unchecked
            ThrowableShim throwableShim = (ThrowableShim) _binder.getShim(ThrowableShim.getName());
            b.putBundle("exception", throwableShim.objectToBundle(t));
        }
        return b;
    }


    /**
     * Returns null both for an unknown id and for a collected operation. Callers treat either case
     * as failure.
     */
    @SuppressWarnings("unchecked")
    protected synchronized T getByIpcId(String ipcId)
    {
        WeakReference<T> objectRef = _ipcIdMap.get(ipcId);
        T object = null;
        if (objectRef != null)
        {
            object = objectRef.get();
        }
        return object;
    }
}
