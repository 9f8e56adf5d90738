/*
 * Holds one analytics call as a list of event types plus public property fields that callers fill
 * in directly. getEventsString turns the types into a comma-separated key string and adds a
 * purchase marker when a purchase event is present. getName reports the first type's display name.
 * The two duplicate methods build an event of another type from an existing one. One copies only
 * the app and session fields, and the other copies those plus the content, media, purchase, custom
 * and push fields.
 */
package com.adobe.dpspub.engage.android.analytics;

import android.app.Activity;

import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;

import java.util.LinkedList;
import java.util.List;

/**
 * Carries the event types and the properties of a single analytics tracking call.
 */
public class TrackEvent {
	
	/**
	 * The constructor adds one type, so the list starts non-empty, and getName and getEventsString
	 * both rely on that. More types can be appended so that one call carries several events.
	 */
	public List<TrackEventType> eventTypes = new LinkedList<TrackEventType>();
	
	public String publicationId;
	public String segmentId;
	public String visitorId;
	public String viewerVersion;
	public String applicationVersion;
	public String osVersion;
	public AnalyticsOrientation orientation;
	public NetworkStatus networkStatus;
	public AnalyticsMarketPlace marketplace;
	public AnalyticsMarketPlace distributionChannel;
    public ViewerType viewerType;
    public String currencyCode;
    public String charSet;
    public String reportSuiteId;
    public String trackerServer;
	public LayoutType folioLayoutType;
	public SupportedOrientations folioSupportedOrientations;
	public String folioFulfillmentId;
	public String stackId;
	public String screenId;
	public String contentTitle;
	public String overlayName;
	public OverlayType overlayType;
	public OverlayType triggeringOverlayType;
	public String triggeringOverlayId;
	public String eventContext;
	public String folioName;
	public String adTitle;
	public String contentType;
	public String stackTitle;
	public PurchaseType purchaseType;
	public String subscriberId;
	public String subscriberType;
	public AnalyticsFolioDownloadErrorType errorType;
	public AnalyticsFolioDownloadPathingState downloadState;
	public String sharingMode;
	public String videoName;
	public String url;
	public UrlDestination urlDestination;
	public double videoLength;
	/**
	 * Starts at -1 rather than 0. Neither duplicate method copies it, so a copied event starts at
	 * -1 again.
	 */
	public double videoTimePlayed = -1;
	public double videoOffset;
	/**
	 * Defaults to 1, and neither duplicate method copies it.
	 */
	public int units = 1;
	public String broker;
	public String price;
	public String custom1;
	public String custom2;
	public String custom3;
	public String custom4;
	public String custom5;
	public String custom6;
	public String custom7;
	public String custom8;
	public String custom9;
	public String custom10;
	public String startupSource;
	public String pushNotificationId;
	public EngagementType engagementType;
	public String pushNotificationType;
	public String downloadSource;
	public String productId;
	public String activityClassName;
	public boolean isChangingConfigurations;
	public Activity activity;
	
	public TrackEvent(TrackEventType eventType) {
		this.eventTypes.add(eventType);
	}
	
	/**
	 * Display name of the first type only, from TrackEventType.toString. Types appended later do
	 * not change it.
	 */
	public String getName() {
		return this.eventTypes.get(0).toString();
	}
	
    /**
     * Writes each key followed by a comma. If a purchase start or complete type is anywhere in the
     * list, the last comma stays and "purchase" is appended, so [FOLIO_PURCHASE_START,
     * FOLIO_DOWNLOAD_START] gives "event6,event8,purchase". Otherwise the last comma is cut, so
     * [APP_START] gives "event1".
     */
    public String getEventsString() {
    	StringBuffer eventsSB = new StringBuffer();
    	boolean eventFound = false;

    	for (TrackEventType eventType : eventTypes) {
    		eventsSB.append(eventType.getKey());
    		eventsSB.append(",");

    		if (eventType == TrackEventType.FOLIO_PURCHASE_START ||
    			eventType == TrackEventType.FOLIO_PURCHASE_COMPLETE) {
    			eventFound = true;
    		}
    	}
    	if (eventFound) {
    		eventsSB.append("purchase");
    		return eventsSB.toString();
    	}
    	// drop the trailing comma
    	return eventsSB.substring(0, eventsSB.length()-1);
    }
	
	/**
	 * The new event holds only newEventName, and the source's other event types are not carried
	 * over. Copies the identity, app, device, channel and reporting-server fields, with object
	 * fields shared by reference.
	 */
	public static TrackEvent duplicateEventWithBasicProperties(TrackEvent event, TrackEventType newEventName) {
		TrackEvent newEvent = new TrackEvent(newEventName);
		newEvent.publicationId = event.publicationId;
		newEvent.segmentId = event.segmentId;
		newEvent.visitorId = event.visitorId;
		newEvent.viewerVersion = event.viewerVersion;
		newEvent.applicationVersion = event.applicationVersion;
		newEvent.osVersion = event.osVersion;
		newEvent.orientation = event.orientation;
		newEvent.networkStatus = event.networkStatus;
		newEvent.distributionChannel = event.distributionChannel;
		newEvent.marketplace = event.marketplace;
		newEvent.viewerType = event.viewerType;
		newEvent.currencyCode = event.currencyCode;
		newEvent.charSet = event.charSet;
		newEvent.reportSuiteId = event.reportSuiteId;
		newEvent.trackerServer = event.trackerServer;
		return newEvent;
	}
	
	/**
	 * Adds the content, media, purchase, custom and push fields to the basic copy. Layout,
	 * orientations, triggering overlay, video time played, units, product id, activity class name,
	 * the configuration flag and activity stay at their defaults.
	 */
	public static TrackEvent duplicateEventWithAllProperties(TrackEvent event, TrackEventType newEventName) {
		TrackEvent newEvent = duplicateEventWithBasicProperties(event, newEventName);
		newEvent.folioFulfillmentId = event.folioFulfillmentId;
		newEvent.stackId = event.stackId;
		newEvent.screenId = event.screenId;
		newEvent.contentTitle = event.contentTitle;
		newEvent.overlayName = event.overlayName;
		newEvent.overlayType = event.overlayType;
		newEvent.eventContext = event.eventContext;
		newEvent.folioName = event.folioName;
		newEvent.adTitle = event.adTitle;
		newEvent.contentType = event.contentType;
		newEvent.stackTitle = event.stackTitle;
		newEvent.purchaseType = event.purchaseType;
		newEvent.subscriberId = event.subscriberId;
		newEvent.subscriberType = event.subscriberType;
		newEvent.errorType = event.errorType;
		newEvent.downloadState = event.downloadState;
		newEvent.sharingMode = event.sharingMode;
		newEvent.videoName = event.videoName;
		newEvent.url = event.url;
		newEvent.urlDestination = event.urlDestination;
		newEvent.videoLength = event.videoLength;
		newEvent.videoOffset = event.videoOffset;
		newEvent.broker = event.broker;
		newEvent.price = event.price;
		newEvent.custom1 = event.custom1;
		newEvent.custom2 = event.custom2;
		newEvent.custom3 = event.custom3;
		newEvent.custom4 = event.custom4;
		newEvent.custom5 = event.custom5;
		newEvent.custom6 = event.custom6;
		newEvent.custom7 = event.custom7;
		newEvent.custom8 = event.custom8;
		newEvent.custom9 = event.custom9;
		newEvent.custom10 = event.custom10;
		newEvent.startupSource = event.startupSource;
		newEvent.pushNotificationId = event.pushNotificationId;
		newEvent.engagementType = event.engagementType;
		newEvent.pushNotificationType = event.pushNotificationType;
		newEvent.downloadSource = event.downloadSource;
		return newEvent;
	}

}
