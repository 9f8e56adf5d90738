package com.adobe.dps.sdk.shims;

import android.os.Bundle;

import com.adobe.dps.sdk.IBindingListener;

/**
 * Serves one type of object to SDK clients. Each implementation is registered with the SdkBinder
 * under its static getName(), the simple name of the type it serves. Every call answers with a
 * Bundle carrying SUCCESS and, where there is one, RESULT or RESULTS.
 */
public interface SdkShim<T>
{
    /**
     * Lists objects of this type; the arguments may hold LIMIT, OFFSET, ORDER_BY and WHERE.
     */
    Bundle query(Bundle queryArguments);

    /**
     * Sends the listener the changes of the object with the given IPC id until it unbinds.
     */
    Bundle bind(String id, IBindingListener listener);

    Bundle unbind(String id, IBindingListener listener);

    /**
     * Runs the named action on the object with the given IPC id.
     */
    Bundle action(String id, String actionName, Bundle actionArguments);

    /**
     * Serializes the object for the SDK client.
     */
    Bundle objectToBundle(T object);
}
