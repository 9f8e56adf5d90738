package com.adobe.dpspub.engage.android.foliomodel;

public final class PlaySlideshowOverlayAction extends OverlayAction {
    public boolean stopAtEnd  = false;
    /**
     * The default of 2000 ms is 2 s, and every other setting starts off or at zero.
     */
    public int delayInMs   = 2000;
    // If true, the slideshow will step through the associated images in reverse order
    public boolean reverseDirection = false;
    public boolean toggle = false;
    // duration of the animated transitions between the images of the slideshow
    public int stateTransitionDurationInMs = 0; 

    public PlaySlideshowOverlayAction() {
    }
}
