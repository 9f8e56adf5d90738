package com.adobe.dpspub.engage.android.folioview.controller;

/**
 * A set of enabled window locations. During a memory pass the folio view controller starts from
 * all locations, hands each article controller the locations on its side of the focus article,
 * and takes back the ones the article claimed.
 */
public class WindowSize {

    private static final WindowLocation[] LOCATIONS = WindowLocation.values();

    private final boolean[] _enabled = new boolean[LOCATIONS.length];

    public WindowSize() {
    }

    /**
     * Enables every location.
     */
    public void setLocationsToInitialValues() {
        for (int i = 0; i < _enabled.length; i++) {
            _enabled[i] = true;
        }
    }

    public boolean get(WindowLocation location) {
        return _enabled[location.ordinal()];
    }

    public boolean containsEnabledWindowLocation() {
        for (boolean enabled : _enabled) {
            if (enabled) {
                return true;
            }
        }
        return false;
    }

    public boolean containsEnabledLeftSideWindowLocation() {
        for (WindowLocation location : LOCATIONS) {
            if (location.isLeftSide() && _enabled[location.ordinal()]) {
                return true;
            }
        }
        return false;
    }

    public boolean containsEnabledRightSideWindowLocation() {
        for (WindowLocation location : LOCATIONS) {
            if (location.isRightSide() && _enabled[location.ordinal()]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes this set a copy of the given one.
     */
    public void copyEnabledWindowLocations(WindowSize windowSize) {
        System.arraycopy(windowSize._enabled, 0, _enabled, 0, _enabled.length);
    }

    /**
     * Makes this set hold the left-side locations enabled in the given one, and nothing else.
     */
    public void copyEnabledLeftWindowLocations(WindowSize windowSize) {
        for (WindowLocation location : LOCATIONS) {
            _enabled[location.ordinal()] = location.isLeftSide() && windowSize._enabled[location.ordinal()];
        }
    }

    /**
     * Makes this set hold the right-side locations enabled in the given one, and nothing else.
     */
    public void copyEnabledRightWindowLocations(WindowSize windowSize) {
        for (WindowLocation location : LOCATIONS) {
            _enabled[location.ordinal()] = location.isRightSide() && windowSize._enabled[location.ordinal()];
        }
    }

    /**
     * Enables the given location.
     */
    public void setCenterLocation(WindowLocation location) {
        _enabled[location.ordinal()] = true;
    }

    /**
     * Disables every location that is enabled in the given set.
     */
    public void disableFrom(WindowSize windowSize) {
        for (int i = 0; i < _enabled.length; i++) {
            if (windowSize._enabled[i]) {
                _enabled[i] = false;
            }
        }
    }

    /**
     * Keeps only the nearest enabled location (the first in memory order), the slice one article
     * takes, and returns it; null if none is enabled.
     */
    public WindowLocation consumeVerticalSlice() {
        WindowLocation slice = null;
        for (WindowLocation location : LOCATIONS) {
            if (_enabled[location.ordinal()]) {
                if (slice == null) {
                    slice = location;
                } else {
                    _enabled[location.ordinal()] = false;
                }
            }
        }
        return slice;
    }
}
