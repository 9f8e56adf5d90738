package com.adobe.dpspub.engage.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One changed property of an object, as carried by its changed signal.
 */
public class PropertyChange<T> {
    private final T _changedObject;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;

    @SuppressWarnings("unchecked")
    public PropertyChange(Object changedObject, String propertyName, Object oldValue, Object newValue) {
        _changedObject = (T) changedObject;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    /**
     * @return a new, mutable list holding one change, so that callers can add further changes to it
     */
    public static <T> List<PropertyChange<T>> createList(Object changedObject, String propertyName, Object oldValue, Object newValue) {
        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
        changes.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue));
        return changes;
    }

    public T getChangedObject() {
        return _changedObject;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public Object getNewValue() {
        return _newValue;
    }

    @Override
    public String toString() {
        return String.format("%s: %s -> %s", _propertyName, _oldValue, _newValue);
    }
}
