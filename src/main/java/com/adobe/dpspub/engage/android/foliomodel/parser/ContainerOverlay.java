/*
 * Holds a container overlay's settings as public mutable fields: its default state, layout policy,
 * scrolling and visibility flags, one child list per orientation, named states and events. The
 * nested LayoutPolicy enum converts between the words "none" and "snap" and its constants, in the
 * same way as the other enums here.
 */
package com.adobe.dpspub.engage.android.foliomodel.parser;

import com.adobe.dpspub.engage.android.foliomodel.BindableOverlay;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;
import com.adobe.dpspub.engage.android.foliomodel.OverlayEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class ContainerOverlay extends BindableOverlay {
	
    public String defaultState;
    public LayoutPolicy layoutPolicy = LayoutPolicy.NONE;
    public boolean showScrollIndicators = true;
    
    // Set by triggered events with 'hidden' Overlays
    public boolean hiddenUntilTriggered = false;
    
    // Vertical only
    public boolean circularViewEnabled = false;
    
    public int stateTransitionDuration = 500;

    public final List<Overlay> portraitChildren = new ArrayList<Overlay>();
    public final List<Overlay> landscapeChildren = new ArrayList<Overlay>();
    /**
     * LinkedHashMap keeps states in the order they were put in, so iteration follows that order;
     * each state name maps to a set of strings.
     */
    public final LinkedHashMap<String,Set<String>> overlayStates = new LinkedHashMap<String,Set<String>>();
    public final List<OverlayEvent> overlayEvents = new ArrayList<OverlayEvent>();

    public ContainerOverlay(String id) {
        super(id);
    }

    enum LayoutPolicy {
        NONE("none"),
        SNAP("snap");

        private String _name;

        private LayoutPolicy(String name) {
            _name = name;
        }

        @Override
        public String toString() {
            return _name;
        }

        public static LayoutPolicy fromString(CharSequence name) {
            if (name != null) {
                for (LayoutPolicy v : values()) {
                    // Matching is exact and case-sensitive; null or unknown text throws
                    // IllegalArgumentException.
                    if (v.toString().contentEquals(name)) {
                        return v;
                    }
                }
            }
            throw new IllegalArgumentException("Unknown container overlay layout type");
        }
    }
}
