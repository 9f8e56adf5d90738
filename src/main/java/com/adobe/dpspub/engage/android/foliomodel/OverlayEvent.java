/*
 * Pairs a page event type with the handler that reacts to it, plus a reverse direction flag that
 * defaults to false. Both nested enums keep the exact string each value is written as, return it
 * from toString and parse it back with fromString.
 */
package com.adobe.dpspub.engage.android.foliomodel;

/**
 * Models a page level event delivered to an application, such as a swipe gesture.
 *
 */
public class OverlayEvent {
    /** Supported event types */
    public enum Type {
        VERTICAL_SWIPE("verticalSwipe"), HORIZONTAL_SWIPE("horizontalSwipe");

        private String _name;
        private Type(String name) { _name = name; }
        public String toString() { return _name; }

        /**
         * Case-sensitive exact match, so "verticalSwipe" maps to VERTICAL_SWIPE while
         * "verticalswipe" or null throws IllegalArgumentException.
         */
        public static Type fromString(String name) {
            Type h = null;
            if (name != null) {
                for (Type current : Type.values()) {
                    if (name.equals(current.toString())) {
                        h = current;
                        break;
                    }
                }
            }
            if (h == null)
                throw new IllegalArgumentException("Unknown container event type");
            return h;
        }
    }
    public enum Handler {
        SCROLL("scroll"), CHANGE_STATE("changeState");

        private String _name;
        private Handler(String name) { _name = name; }
        public String toString() { return _name; }

        /**
         * Same case-sensitive lookup as Type.fromString: "changeState" maps to CHANGE_STATE, and
         * "changestate", other text or null throws IllegalArgumentException.
         */
        public static Handler fromString(String name) {
            Handler h = null;
            if (name != null) {
                for (Handler current : Handler.values()) {
                    if (name.equals(current.toString())) {
                        h = current;
                        break;
                    }
                }
            }
            if (h == null)
                throw new IllegalArgumentException("Unknown container event handler");
            return h;
        }
    }
    /** Indicates the event type to listen for. */
    public Type type;
    public boolean reverseDirection = false;
    /** The handler that receives this event. */
    public Handler handler;
}
