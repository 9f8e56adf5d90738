/*
 * Signal message for a change of value: the new value is stored as the base message's data, and
 * the old value is kept alongside it.
 */
package com.adobe.dpspub.engage.android.signal;

@SuppressWarnings("UnusedDeclaration")
public class ChangeSignalMessage<T> extends SignalMessage<T> {
    private T _oldValue;

    public ChangeSignalMessage(T oldValue, T newValue, Object sender) {
        super(newValue, sender);
        _oldValue = oldValue;
    }

    public T getNewValue() {
        return getData();
    }

    public T getOldValue() {
        return _oldValue;
    }
}
