package com.adobe.dps.sdk.shims;

import com.adobe.dps.sdk.IBindingListener;

/**
 * A client listener bound to one object: bind() attaches whatever relays the object's changes to
 * the listener, unbind() detaches it. The binding is attached as soon as it is built.
 */
public abstract class IpcBinding<T>
{
    protected final T _object;
    protected final IBindingListener _listener;


    public IpcBinding(T object, IBindingListener listener)
    {
        _object = object;
        _listener = listener;
        bind();
    }


    public abstract void bind();


    public abstract void unbind();
}
