/*
 * Creates SignalImpl instances, the in-process implementation of Signal. Each signal maps its
 * handlers to a flag that says whether they run only once. add, addOnce, remove and removeAll
 * change the map under the signal's lock. dispatch copies the map under that lock and then calls
 * the handlers outside it.
 */
package com.adobe.dpspub.engage.android.signal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SignalFactory {

    @Inject
    public SignalFactory() {      // got to have a no-arg constructor for dagger
    }

    @SuppressWarnings("unused")
    public <T> SignalImpl<T> createSignal() {
        return new SignalImpl<>();
    }

    public static class SignalImpl<T> implements Signal<T> {
        /**
         * Handlers are held as weak keys, so a handler that nothing else references may be dropped
         * and never called. Adding the same handler again overwrites its flag, so add after
         * addOnce makes it permanent, and the reverse also holds.
         */
        private WeakHashMap<Handler<T>, Boolean> _listeners = new WeakHashMap<>();

        private SignalImpl() {
        }

        @Override
        public void add(Handler<T> listener) {
            synchronized (this) {
                _listeners.put(listener, false);
            }
        }

        @Override
        public void addOnce(Handler<T> listener) {
            synchronized (this) {
                _listeners.put(listener, true);
            }
        }

        @Override
        public void remove(Handler<T> listener) {
            synchronized (this) {
                _listeners.remove(listener);
            }
        }

        @Override
        public void removeAll() {
            synchronized (this) {
                _listeners.clear();
            }
        }

        /**
         * The copy lets handlers add or remove listeners during dispatch without changing the list
         * being walked, and without the lock held while they run. Once-only handlers are removed
         * before any handler is called, so each runs at most once per addOnce even if dispatch is
         * re-entered. Call order follows the map's iteration order, not the order the handlers
         * were added.
         */
        public void dispatch(T signalMessage) {
            List<Handler<T>> toCall = new ArrayList<>();
            synchronized (this) {
                Iterator<Map.Entry<Signal.Handler<T>, Boolean>> i = _listeners.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<Signal.Handler<T>, Boolean> entry = i.next();
                    toCall.add(entry.getKey());
                    if (entry.getValue())
                        i.remove();
                }
            }

            for (Signal.Handler<T> handler : toCall) {
                handler.onDispatch(signalMessage);
            }
        }
    }
}
