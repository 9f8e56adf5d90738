package com.adobe.dpspub.engage.android.foliomodel;

/**
 * An interface for overlay binding elements (MatchOverlayBinding and
 * OnEventOverlayBinding).
 */
public interface IOverlayBinding {
}
