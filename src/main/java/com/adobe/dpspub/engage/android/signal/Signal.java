/*
 * Contract for a typed event source. Handlers are added to run on each dispatch, or only once
 * through addOnce, and can be removed singly or all together.
 */
package com.adobe.dpspub.engage.android.signal;

public interface Signal<T> {
    interface Handler<T> {
        void onDispatch(T signalMessage);
    }

    void add(Handler<T> listener);

    void addOnce(Handler<T> listener);

    void remove(Handler<T> listener);

    void removeAll();
}
