/*
 * Holds slideshow overlay settings as public fields with defaults, plus one asset map and one
 * navigation layout per orientation. A layout pairs display bounds with buttons.
 */
package com.adobe.dpspub.engage.android.foliomodel.parser;

import android.graphics.Rect;

import com.adobe.dpspub.engage.android.foliomodel.Asset;
import com.adobe.dpspub.engage.android.foliomodel.Overlay;

import java.util.LinkedHashMap;
import java.util.List;

class SlideshowOverlay extends Overlay {

	public boolean crossFadeImages = true;  // default value 
	public float crossFadeImageDelay = 0.5f;    // default value
	public boolean defaultSelected = true;
	public boolean autoStart = false;
    public float autoStartDelay = 0.0f;  //default value
    public boolean reverseImageOrder = false;
    public boolean tapEnabled = true;
    public boolean swipeEnabled = true;
    public int loopCount = -1;
	//Slideshow Navigation related fields start
    public LinkedHashMap<String, Asset> portraitAssets;
    public LinkedHashMap<String, Asset> landscapeAssets;
    public Layout portraitLayout;
    public Layout landscapeLayout; 
    //Slideshow Navigation related fields end    
    public boolean swipeStop = false;
	public float autoTransitionDuration = 2.0f;
    public boolean autoPlayStopAtLast = false;
	
	
	public SlideshowOverlay(String id) {
		super(id);
	}
	
	///////////////////////////// Slideshow Navigation related fields ///////////////////////////
	
	static final class Layout {
		public Rect displayBounds;
		public  List<Button> buttons;
	}
	static final class Button {
		public Rect bounds;
		//Assets
		public String defaultId;
		public String selectedId;
		public boolean stopEnabled;
		public String targetId;
	}
	///////////////////////////// Slideshow Navigation related fields ///////////////////////////
}
