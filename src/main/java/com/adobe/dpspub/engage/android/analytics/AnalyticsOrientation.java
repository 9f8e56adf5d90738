package com.adobe.dpspub.engage.android.analytics;

/**
 * Device orientations for analytics with display labels; OTHER carries a null label, so its
 * toString returns null.
 */
public enum AnalyticsOrientation
{
    PORTRAIT("Portrait"),
    PORTRAIT_FLIPPED("PortraitFlipped"),
    LANDSCAPE("Landscape"),
    LANDSCAPE_FLIPPED("LandscapeFlipped"),
    OTHER(null);

    String _orientation;

    AnalyticsOrientation(String orientation)
    {
        _orientation = orientation;
    }

    @Override
    public String toString()
    {
        return _orientation;
    }

    public boolean isFlipped()
    {
        // OTHER counts as not flipped, so a locked folio orientation turns it into plain portrait
        // or landscape.
        return this == AnalyticsOrientation.PORTRAIT_FLIPPED || this == AnalyticsOrientation.LANDSCAPE_FLIPPED;
    }
}
