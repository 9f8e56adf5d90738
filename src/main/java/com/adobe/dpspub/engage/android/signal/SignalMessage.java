/*
 * Pairs a dispatched value with the object that sent it. Both are set only in the constructor and
 * read through getters.
 */
package com.adobe.dpspub.engage.android.signal;

@SuppressWarnings("UnusedDeclaration")
public class SignalMessage<T> {
    private T _data;
    private Object _sender;

    public SignalMessage(T data, Object sender) {
        _data = data;
        _sender = sender;
    }

    public T getData() {
        return _data;
    }

    public Object getSender() {
        return _sender;
    }
}
