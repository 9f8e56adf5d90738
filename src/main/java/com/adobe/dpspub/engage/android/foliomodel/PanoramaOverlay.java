package com.adobe.dpspub.engage.android.foliomodel;

/**
 * An overlay element that supports a spherical panorama.
 */
public class PanoramaOverlay extends Overlay {

    /** The maximum upward tilt in degrees.  Default is 0. */
    public float upLimit = 0;
    /** The maximum downward tilt in degrees.  Default is 0. */
    public float downLimit = 0;
    /** The maximum leftward pan in degrees.  Default is 0. */
    public float leftLimit = 0;
    /** The maximum rightward pan in degrees.  Default is 0. */
    public float rightLimit = 0;
    /** The initial horizontal look direction in degrees.  Default is 0. */
    public float rotX = 0;
    /** The initial vertical look direction in degrees.  Default is 0. */
    public float rotY = 0;
    /** The vertical field of view in degrees to present to the user. Default is 55. */
    public float initialFieldOfView = 55;
    /** The minimum vertical field of view in degrees to allow when zooming. Default is 0. */
    public float minFieldOfView = 0;
    /** The maximum vertical field of view in degrees to allow when zooming. Default is 100. */
    public float maxFieldOfView = 100;
    /** Whether a rectilinear field of view is used. */
    public boolean useRectilinearFieldOfView = false;
    /** The six cube sides to use in the portrait layout. */
    public Asset[] portraitAssets;
    /** The six cube sides to use in the landscape layout. */
    public Asset[] landscapeAssets;

    /**
     * @param id A string identifying this Overlay.
     */
    public PanoramaOverlay(String id) {
        super(id);
        // There are six slots, one per cube side, and each slot starts null until filled. The
        // fields are not final, so the arrays themselves can be replaced.
        portraitAssets  = new Asset[6];
        // Landscape gets its own array, so filling portrait sides never fills landscape ones.
        landscapeAssets = new Asset[6];
    }
}
