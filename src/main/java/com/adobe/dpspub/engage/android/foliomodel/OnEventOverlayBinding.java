/*
 * Binding that ties an event type, a click, double click or entering view, to an action run
 * against a target. It is both a binding and an action container; the event type is fixed at
 * construction while target and action are public fields set later.
 */
package com.adobe.dpspub.engage.android.foliomodel;

/**
 * A binding (little rule) that reacts to an incoming event and takes action.
 */
public class OnEventOverlayBinding implements IOverlayActionContainer, IOverlayBinding {
    public enum Type {
        CLICK("click"), DOUBLECLICK("doubleclick"), ENTERVIEW("enterview");

        private String _name;
        private Type(String name) { _name = name; }
        public String toString() { return _name; }

        /**
         * Case-insensitive match on the event name, so "Click" maps to CLICK; null or an unknown
         * name throws IllegalArgumentException.
         */
        public static Type fromString(String name) {
            Type h = null;
            if (name != null) {
                for (Type current : Type.values()) {
                    if (name.equalsIgnoreCase(current.toString())) {
                        h = current;
                        break;
                    }
                }
            }
            if (h == null)
                throw new IllegalArgumentException("Unknown event type value");
            return h;
        }
    }
    public String target;
    public Type type;
    public BaseOverlayAction action;

    public OnEventOverlayBinding(Type type) {
        this.type = type;
    }
}
