/*
 * Holds a list of actions, each a single action or a nested group, plus a loop count inherited
 * from BaseOverlayAction. The list is not created in the constructor, so it stays null until
 * assigned.
 */
package com.adobe.dpspub.engage.android.foliomodel;

import java.util.List;

/**
 * A group of action elements. This group can be declared as a parallel or sequential action group.
 */
public class OverlayActionGroup extends BaseOverlayAction implements IOverlayActionContainer {
    public enum Type {
        SEQUENCE("sequence"), PARALLEL("parallel");

        private String _name;
        private Type(String name) { _name = name; }
        public String toString() { return _name; }

        /**
         * Exact, case-sensitive match: "sequence" and "parallel" parse, but "Sequence", any other
         * text or null throws IllegalArgumentException.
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
                throw new IllegalArgumentException("Unknown group type");
            return h;
        }
    }
    public List<BaseOverlayAction> actions;
    public Type type;

    public OverlayActionGroup(Type type) {
        this.type = type;
    }
}
