/*
 * Models an overlay that shows one of several named states, each with its own portrait and
 * landscape child overlays. States live in a map keyed by id that keeps insertion order, and each
 * State keeps a reference to its owning overlay. Swipe behavior, circular view, a
 * hidden-until-triggered flag and a transition time of 500 milliseconds govern how it is shown and
 * moved between states.
 */
package com.adobe.dpspub.engage.android.foliomodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiStateOverlay extends BindableOverlay {
    public enum SwipeBehavior { NONE, VERTICAL, VERTICAL_REVERSE, HORIZONTAL, HORIZONTAL_REVERSE };

    public static class State {
        public final String id;
        public final MultiStateOverlay parent;
        public final List<Overlay> portraitChildren;
        public final List<Overlay> landscapeChildren;

        public State(String id, MultiStateOverlay parent) {
            this.id = id;
            this.parent = parent;
            this.portraitChildren = new ArrayList<Overlay>();
            this.landscapeChildren = new ArrayList<Overlay>();
        }

        /**
         * String conversion of a State yields just its id.
         */
        @Override
        public String toString() {
            return id;
        }
    }

    public State defaultState;
    public SwipeBehavior swipeBehavior = SwipeBehavior.NONE;
    public boolean hiddenUntilTriggered = false;
    public boolean circularViewEnabled = false;
    public int stateTransitionDuration = 500;  // in milliseconds

    public final Map<String, State> states;

    public MultiStateOverlay(String id) {
        super(id);
        // LinkedHashMap keeps states in the order they were put, so iterating them follows that
        // order.
        states = new LinkedHashMap<String, State>();
    }
}
