package com.adobe.dpspub.engage.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.LayoutType;
import com.adobe.dpspub.engage.android.foliomodel.SupportedOrientations;
import com.adobe.dpspub.engage.android.foliomodel.parser.OverlayType;
import com.adobe.dpspub.engage.android.model.Folio;
import com.adobe.dpspub.engage.android.model.Orientation;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ConfigurationUtils;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.PreferencesService;
import com.adobe.dpspub.engage.android.utils.Version;
import com.google.common.base.Strings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 *  TrackerService is responsible for creating track events. It dispatches tracked events over Messages on a
 *  background thread to the registered trackers, which report the tracking data.
 */
@Singleton
public class TrackerService implements Application.ActivityLifecycleCallbacks,
        SharedPreferences.OnSharedPreferenceChangeListener, Handler.Callback{

    /**
     * Created lazily on the first call that finds analytics enabled; stays null until then, so
     * every sender must pass checkAnalyticsEnabledAndInitIfNeeded() before touching it.
     */
    private HandlerThread _thread;
    private Handler _handler;
    private SignalFactory.SignalImpl<TrackEvent> _eventSignal;

    private SignalFactory.SignalImpl<Boolean> _trackerEnabledStatusSignal;
    /**
     * Cached opt-in result. Null means "not yet evaluated"; setTrackerEnabled() resets it to null
     * so the next check rereads the preference and settings.
     */
    private Boolean _analyticsEnabled = null;

    private PurchaseType _entitlementCategory;
    private AnalyticsMarketPlace _distributionChannel;
    private AnalyticsMarketPlace _marketplace;
    private String _trackerServer;
    private ViewerType _viewerType;
    private String _osVersions;
    private String _appVersion;
    private String _viewerVersion;
    private String _charSet;
    private String _currencyCode;
    private String _visitorId;
    private String _segmentId;
    private String _publicationId;
    private String _reportSuiteId;
    private String _contentTitle;
    private String _folioId;
    private String _folioName;
    private LayoutType _folioLayoutType;
    private SupportedOrientations _folioSupportedOrientations;
    /**
     * Set by setArticleInformation(); decides whether getBasicEvent() fills adTitle or stackTitle
     * from _contentTitle.
     */
    private boolean _isStackAd;
    private int _stackIndex;
    private int _screenIndex;
    /**
     * True between a stop of the folio activity caused by a configuration change and that
     * activity's next resume.
     */
    private boolean _folioActivityChangingConfiguration;
    private String _subscriberId;
    private String _subscriberType;

    /**
     * Injected fields are assigned only after the constructor returns (see the adapter's get()),
     * so they are null while the constructor runs.
     */
    @Inject PreferencesService _preferenceService;
    @Inject SettingsService _settingsService;
    @Inject SignalFactory _signalFactory;
    @Inject OmnitureTracker _defaultTracker;
    @Inject DeviceUtils _deviceUtils;
    @Inject NetworkUtils _networkUtils;

    /**
     * TrackerService is automaticallly initialized, usually on the UI thread.
     */
    @Inject
    public TrackerService(PreferencesService preferenceService, SignalFactory factory){
        // Registered before field injection, so any lifecycle callback must not use
        // _settingsService, _deviceUtils or _networkUtils until injection has finished.
        MainApplication.getApplication().registerActivityLifecycleCallbacks(this);

        _preferenceService = preferenceService;
        // Preference changes reach onSharedPreferenceChanged(), which is how a user opt-in or
        // opt-out takes effect without a restart.
        _preferenceService.registerOnChangedListener(this);

        _signalFactory = factory;
        _trackerEnabledStatusSignal = _signalFactory.createSignal();

    }

    /**
     *  Checks to see if analytics are enabled, and if so initializes a thread used to service track event
     *  requests and sets up the list of reporters to dispatch those requests to.
     *
     * @return true if the service is enabled.
     */
    private boolean checkAnalyticsEnabledAndInitIfNeeded(){
        // The returned flag is true whenever analytics is enabled, whether or not this call did
        // the setup; it is false only when analytics is disabled.
        boolean didInitialSetup = false;

        Boolean analyticsEnabled = _analyticsEnabled;
        if (analyticsEnabled == null) {
            analyticsEnabled = checkAnalyticsEnabled();
            _analyticsEnabled = analyticsEnabled;
        }

        // Never null here: checkAnalyticsEnabled() returns a value built from boolean expressions,
        // so the unboxing cannot throw.
        if (analyticsEnabled) {
            // The thread, handler, tracker list and cached properties are built once. Turning
            // analytics off later leaves them in place; the enabled check alone stops new events.
            if (_handler == null) {
                DpsLog.d(DpsLogCategory.ANALYTICS, "Tracking event: Starting, thread loop created.");
                _thread = new HandlerThread("TrackerService Thread");
                _thread.start();
                Looper looper = _thread.getLooper();
                // This object is the handler callback, so handleMessage() runs on the background
                // thread, not the caller's.
                _handler = new Handler(looper, this);

                _eventSignal = _signalFactory.createSignal();

                // Every TrackEvent dispatched through _eventSignal reaches _defaultTracker; add
                // further reporters here.
                _eventSignal.add(_defaultTracker);

                // Must run before any event is built, because getBasicEvent() copies the cached
                // properties it sets.
                initTrackerServiceProperties();
                didInitialSetup = true;
            }

            didInitialSetup = true;
        }

        return didInitialSetup;
    }

    /**
     * Callback handler for shared preference changes.
     *
     * This is where we refresh the Tracker enabled status if a valid setting
     * exists.
     *
     * @param sharedPrefs Required parameter provided by SharedPreferences.OnSharedPreferenceChangeListener
     * @param key         is the preference key as a string
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        Context appContext = MainApplication.getAppContext();
        String trackAnalyticsKey = appContext.getString(R.string.dps_analytics_enabled_key);
        // A substring match, so any key that contains the analytics key also triggers the refresh.
        // The value is read with a default of false when it is absent.
        if (key.contains(trackAnalyticsKey)) {
            boolean trackingStatus = sharedPrefs.getBoolean(trackAnalyticsKey,false);

            setTrackerEnabled(trackingStatus);
            // getTrackerEnabled() reevaluates the opt-in after the cache reset, so listeners
            // receive the effective state, which also needs a configured account id, not just the
            // raw preference.
            _trackerEnabledStatusSignal.dispatch(getTrackerEnabled());

        }
    }

    /**
     * We expose the TrackerEnabled status based on the user's selection to a Signal, and the rest
     * of the model classes can decide for themselves how to respond.
     * @return
     */
    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledStatusSignal;
    }

    /**
     *  Setting this flag is *only* for convenience purposes.  This code
     *  could easily be finished in the future.  There is a lot of code
     *  routinely checking to see if the tracking feature is enabled, which
     *  is legacy as all reporters don't allow tracking data to be sent unless
     *  those reporters are enabled.  Ultimately, the TrackerService could
     *  just bail early if there is no reason for the TrackerService to be
     *  functional or if no reporters are present.
     */
    private Boolean checkAnalyticsEnabled() {
        // Null when the user has never answered; with the opt-in dialog on, both null and false
        // keep analytics off.
        Boolean enabledSetting = _preferenceService.getBoolean(R.string.dps_analytics_enabled_key);
        Boolean optInDialogEnabled = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        // With the opt-in dialog configured, analytics stays off until the user explicitly opts
        // in; without it, the preference is not consulted at all.
        if (optInDialogEnabled != null && optInDialogEnabled && (enabledSetting == null || enabledSetting != true) ) {
            return false;
        }
        String clientId = _settingsService.getString("Analytics/AccountId");
        // Enabled only when an account id is configured, even if the user opted in.
        return clientId == null ? false : true;
    }
    /**
     * Set if this tracker is enabled.  If communicating with the user, this
     * represents if they have opted into using analytics.
     *
     * @param enabled is true if tracking should happen, false if not.
     */
    protected void setTrackerEnabled(final boolean enabled) {
        // Cleared rather than set, so the effective state is always recomputed from settings and
        // preferences instead of taken from the argument.
        _analyticsEnabled = null;
        if (enabled) {
            // Only an opt-in is reported; an opt-out sends nothing because the recomputed check
            // will return false.
            trackAnalyticsEnabled();
        }
    }
    /**
     * Returns if the tracker is enabled.
     *
     * @return true if tracking is enabled.  If communicating with the user, this is true if they have opted
     * into analytics.
     */
    public boolean getTrackerEnabled() {
        // May start the background thread as a side effect on the first call.
        return checkAnalyticsEnabledAndInitIfNeeded();
    }

    /**
     * This function is called when there are events posted to the eventHandler.
     *
     * @param msg is a message on the msg queue.
     * @return true if it processes the message event.
     */
    public boolean handleMessage(Message msg) {
        boolean messageHandled = false;

        // Rechecked on the handler thread so events queued before an opt-out are dropped and
        // reported as not handled.
        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            // 1 is the only message code; every sender in this class posts with what == 1 and a
            // TrackEvent as obj.
            if (msg.what == 1) {
                TrackEvent trackEvent = (TrackEvent)msg.obj;
                _eventSignal.dispatch(trackEvent);
                messageHandled = true;
            }
        }
        return messageHandled;
    }

    /**
     *  Sets the properties of the tracking service that are only computed
     *  once per service instantiation.
     */
    private void initTrackerServiceProperties() {
        Context context = MainApplication.getAppContext();

        // Marketplace comes from configuration, whereas the distribution channel below comes from
        // the installer that put the app on the device.
        AnalyticsMarketPlace marketplace = AnalyticsMarketPlace.getAnalyticsMarketplace(_settingsService.getMarketplace());
        // get client account Id from Settings
        String accountId = _settingsService.getString("Analytics/AccountId");
        if (accountId != null) {
            // setReportSuiteId() always prefixes a fixed suite; an empty string adds nothing.
            setReportSuiteId(accountId.trim());
        } else {
            setReportSuiteId("");
        }

        String marketplaceSegmentId = _settingsService.getString("Analytics/SegmentId");
        // Left null when not configured, so events then carry no segment id.
        if (marketplaceSegmentId != null) {
            setSegmentId(marketplaceSegmentId.trim());
        }
        String pubId = _settingsService.getString("Analytics/PublicationId");
        if (pubId == null) {
            // Falls back to the application package name when no publication id is configured.
            pubId = context.getPackageName();
        }
        pubId = pubId.trim();
        setPublicationId(pubId);

        //get Distribution Channel from installerId (e.g. Amazon App Store, Google Play)
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // getInstallerPackageName() returns null when no installer is recorded for the package.
        AnalyticsMarketPlace distributionChannel = AnalyticsMarketPlace.getDistributionChannel(installerPackageName);

        if (ConfigurationUtils.isDevelopmentBuild(context)) {
            setViewerType(ViewerType.DEVELOPMENT);
        } else {
            setViewerType(ViewerType.DISTRIBUTION);
        }
        setAppVersion( _deviceUtils.getMarketingVersion());
        setOsVersion(Build.VERSION.RELEASE + "");
        setDistributionChannel(distributionChannel);
        setMarketplace(marketplace);
        setViewerVersion(MainApplication.VIEWER_VERSION);
        setVisitorId(_deviceUtils.getDeviceId());

        setCharSet("UTF-8");
        setCurrencyCode("USD");

        // All values set here are fixed for the lifetime of the service; only network status,
        // orientation and folio fields are computed per event.
        setTrackerServer("dps.sc.omtrdc.net");
    }

    // TRACKING MESSAGE CREATION AND DISPATCH FUNCTIONS
    /**
     * Sends a message saying that this tracking-enabled event occurred.
     */
    private boolean trackAnalyticsEnabled(){
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            // update network info before beginning
            _networkUtils.updateNetworkInfo();

            // send the first TrackEvent for application tracking enabled
            TrackEvent teInitApplication = getBasicEvent(TrackEventType.ANALYTICS_ENABLED);
            // Slightly cheating since we aren't grabbing the activity at the
            // moment of tracking enabling, but at the moment it doesn't matter.
            teInitApplication.activity = MainApplication.getCurrentActivity();
            // Throws if there is no current activity at the moment of opt-in.
            teInitApplication.activityClassName = teInitApplication.activity.getLocalClassName();

            // send the message object off to the message handler
            Message msg = _handler.obtainMessage(1, teInitApplication);
            // Posting hands the event to the background thread; a false result means the handler's
            // looper has exited.
            messageSent = _handler.sendMessage(msg);

        }

        return messageSent;
    }
    /**
     * Sends a message saying that the given activity has started.
     *
     * @param activity is the activity about to be started.
     */
    private boolean trackActivityStarted(final Activity activity) {
        boolean messageSent = false;
        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            // update network info before beginning
            _networkUtils.updateNetworkInfo();

            // A null activity sends nothing and returns false, although the network info has
            // already been refreshed.
            if (activity != null) {
                TrackEvent teStartActivity = getBasicEvent(TrackEventType.ACTIVITY_START);
                teStartActivity.activity = activity;
                teStartActivity.activityClassName = teStartActivity.activity.getLocalClassName();


                // send the message object off to the message handler
                Message msg = _handler.obtainMessage(1, teStartActivity);
                messageSent = _handler.sendMessage(msg);

            }
        }

        return messageSent;
    }

    /**
     * Sends a message saying that the given activity has paused.
     *
     * @param activity is the paused activity.
     */
    private boolean trackActivityPaused(final Activity activity){
        boolean messageSent = false;

        // Unlike trackActivityStarted(), the activity is dereferenced without a null check.
        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            // application is paused but may still be active
            TrackEvent teStartActivity = getBasicEvent(TrackEventType.ACTIVITY_PAUSE);
            teStartActivity.activity = activity;
            teStartActivity.activityClassName = teStartActivity.activity.getLocalClassName();

            // send the message object off to the message handler
            Message msg = _handler.obtainMessage(1, teStartActivity);
            messageSent = _handler.sendMessage(msg);
        }

        return messageSent;
    }

    /**
     * Sends a message saying that the given activity has resumed.
     *
     * @param activity is the resumed activity.
     */
    private boolean trackActivityResumed(final Activity activity){
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teStartActivity = getBasicEvent(TrackEventType.ACTIVITY_RESUME);
            teStartActivity.activity = activity;
            teStartActivity.activityClassName = teStartActivity.activity.getLocalClassName();

            // send the message object off to the message handler
            Message msg = _handler.obtainMessage(1, teStartActivity);
            messageSent = _handler.sendMessage(msg);
        }

        return messageSent;
    }


    /**
     * Sends a message saying that the given activity has stopped.
     *
     * @param activityClassName is the name of the activity now stopped.
     * @param changingConfigurations is true if the activity is being stopped
     *                               because of something dealing with configurations
     *                               changing (e.g. orientation change). Otherwise
     *                               it is false.
     */
    private boolean trackActivityStopped(final String activityClassName, boolean changingConfigurations){
        boolean messageSent = false;


        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teStartActivity = getBasicEvent(TrackEventType.ACTIVITY_STOP);
            // Stop and destroy events carry only the class name and the configuration-change flag;
            // the activity field stays unset.
            teStartActivity.activityClassName= activityClassName;
            teStartActivity.isChangingConfigurations = changingConfigurations;

            // send the message object off to the message handler
            Message msg = _handler.obtainMessage(1, teStartActivity);
            messageSent = _handler.sendMessage(msg);
        }

        return messageSent;
    }

    /**
     * Sends a message saying that the given activity has been destroyed.
     *
     * @param activityClassName is the name of the activity now destroyed.
     * @param changingConfigurations is true if the activity is being destroyed
     *                               because of something dealing with configurations
     *                               changing (e.g. orientation change). Otherwise
     *                               it is false.
     */
    private boolean trackActivityDestroyed(final String activityClassName, boolean changingConfigurations){
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teStartActivity = getBasicEvent(TrackEventType.ACTIVITY_DESTROYED);
            teStartActivity.activityClassName= activityClassName;
            teStartActivity.isChangingConfigurations = changingConfigurations;

            // send the message object off to the message handler
            Message msg = _handler.obtainMessage(1, teStartActivity);
            messageSent = _handler.sendMessage(msg);
        }

        return messageSent;
    }

    /**
     *  Gets the device's current orientation in the form of the AnalyticsOrientation based on
     *  the device's current rotation and default orientation.
     * @param isFolioRelated - If the analytics is for folio, we need to convert the orientation using the folio
     *                          supported oriantation to apply locking.
     * @return
     */
    private AnalyticsOrientation getOrientation(Boolean isFolioRelated){
        // Rotation is relative to the device's natural orientation, so the same rotation value
        // means portrait on one device and landscape on another.
        int deviceRotation = _deviceUtils.getCurrentRotation();
        Orientation defaultOrientation = _deviceUtils.getDefaultOrientation();
        AnalyticsOrientation deviceOrientation = AnalyticsOrientation.OTHER;
        // Amazon devices other than the original Kindle Fire report the landscape rotations
        // the other way round, so the landscape variants are swapped for them.
        boolean flipLandscape = Build.MANUFACTURER.equals("Amazon") && !Build.MODEL.equals("Kindle Fire") && !Build.MODEL.equals("KFOT");
        // Portrait-natural devices: 0 gives PORTRAIT, 180 gives PORTRAIT_FLIPPED, and 90/270 give
        // the landscape variants, swapped when flipLandscape is set.
        if (defaultOrientation == Orientation.PORTRAIT) {
            switch (deviceRotation) {
                case Surface.ROTATION_0:
                    deviceOrientation = AnalyticsOrientation.PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    if (flipLandscape) {
                        deviceOrientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
                    } else {
                        deviceOrientation = AnalyticsOrientation.LANDSCAPE;
                    }
                    break;
                case Surface.ROTATION_180:
                    deviceOrientation = AnalyticsOrientation.PORTRAIT_FLIPPED;
                    break;
                case Surface.ROTATION_270:
                    if (flipLandscape) {
                        deviceOrientation = AnalyticsOrientation.LANDSCAPE;
                    } else {
                        deviceOrientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
                    }
                    break;
                // An unknown rotation, or a default orientation that is neither portrait nor
                // landscape, leaves OTHER.
                default:
                    break;
            }
        } else if (defaultOrientation == Orientation.LANDSCAPE) {
            // Landscape-natural devices: 0 gives LANDSCAPE, 90 PORTRAIT, 180 LANDSCAPE_FLIPPED,
            // 270 PORTRAIT_FLIPPED.
            switch (deviceRotation) {
                case Surface.ROTATION_0:
                    deviceOrientation =  AnalyticsOrientation.LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    deviceOrientation= AnalyticsOrientation.PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    deviceOrientation = AnalyticsOrientation.LANDSCAPE_FLIPPED;
                    break;
                case Surface.ROTATION_270:
                    deviceOrientation = AnalyticsOrientation.PORTRAIT_FLIPPED;
                    break;
                default:
                    break;
            }
        }

        // Folio events report the orientation after applying the folio's supported orientations;
        // other events report the raw device orientation.
        return isFolioRelated ? AnalyticsEventHelper.getOrientationForFolio(_folioSupportedOrientations, deviceOrientation) : deviceOrientation;
    }

    /**
     * Send a generic track event to listeners.
     *
     * @param event is the track event to send.
     */
    private boolean sendTrackEvent(TrackEvent event) {
        // Common post path for the public track methods; returns false when analytics is off.
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            Message msg = _handler.obtainMessage(1, event);
            messageSent = _handler.sendMessage(msg);
        }

        return messageSent;
    }

    // BUILD EVENT FUNCTIONS
    TrackEvent getBasicEvent(TrackEventType type) {
        TrackEvent event = new TrackEvent(type);
        // Unboxed by getOrientation() and the if below.
        Boolean isFolioRelatedEvent = TrackEventType.isFolioRelatedEvent(type);

        event.publicationId = _publicationId;
        event.segmentId = _segmentId;
        event.visitorId = _visitorId;
        event.viewerVersion = _viewerVersion;
        event.applicationVersion = _appVersion;
        event.osVersion = _osVersions;
        event.marketplace = _marketplace;
        event.distributionChannel = _distributionChannel;
        event.viewerType = _viewerType;
        event.currencyCode = _currencyCode;
        event.charSet = _charSet;
        event.reportSuiteId = _reportSuiteId;
        event.trackerServer = _trackerServer;
        event.networkStatus = _networkUtils.isOnline() ? NetworkStatus.ONLINE : NetworkStatus.OFFLINE;
        event.orientation =  getOrientation(isFolioRelatedEvent);

        if (isFolioRelatedEvent) {
            // Indices are sent as strings; before any article is set both are 0 and become "0".
            event.stackId = String.valueOf(_stackIndex);
            event.folioFulfillmentId = _folioId;
            event.folioName = _folioName;
            event.screenId = String.valueOf(_screenIndex);
            event.purchaseType = _entitlementCategory;
            event.subscriberId = _subscriberId;
            event.subscriberType = _subscriberType;
            event.contentTitle = _contentTitle;
            event.folioLayoutType = _folioLayoutType;
            event.folioSupportedOrientations = _folioSupportedOrientations;

            // An ad's title goes to adTitle and an article's to stackTitle, never both; for ads
            // the title already carries the "AD: " prefix.
            if (_isStackAd) {
                event.adTitle = _contentTitle;
            } else {
                event.stackTitle = _contentTitle;
            }
        }

        return event;
    }

    /**
     * Overlay events default to USER_INITIATED; callers that know the engagement overwrite it
     * afterwards.
     */
    TrackEvent getBasicOverlayEvent(TrackEventType type, String title, OverlayType overlayType){
        TrackEvent event = getBasicEvent(type);
        event.overlayName = title;
        event.overlayType = overlayType;
        event.engagementType = EngagementType.USER_INITIATED;
        return event;
    }


    // DATA SETTER FUNCTIONS
    public void setPublicationId(String id){
        _publicationId = id;
    }
    public void setSegmentId(String id){
        _segmentId = id;
    }
    public void setVisitorId(String id){
        _visitorId = id;
    }
    public void setViewerVersion(Version version){
        // The version must be non-null; its toString() is what gets reported.
        _viewerVersion = version.toString();
    }
    public void setAppVersion(String version){
        _appVersion = version;
    }
    public void setOsVersion(String version){
        _osVersions = version;
    }
    public void setDistributionChannel(AnalyticsMarketPlace channel){
        _distributionChannel = channel;
    }
    public void setMarketplace(AnalyticsMarketPlace marketplace){
        _marketplace = marketplace;
    }
    public void setViewerType(ViewerType type){
        _viewerType = type;
    }
    public void setCharSet(String charSet){
        _charSet = charSet;
    }
    public void setCurrencyCode(String currency){
        _currencyCode = currency;
    }
    /**
     * The result always starts with the fixed suite, and a non-empty id is appended after a comma;
     * the argument itself is never stored. Example: "abc" gives "adp.sj.sec,abc", while null or ""
     * gives "adp.sj.sec".
     */
    public void setReportSuiteId(String id){
        _reportSuiteId = "adp.sj.sec";

        if (id != null && id.length() > 0){
            _reportSuiteId += ("," + id);
        }
    }
    public void setTrackerServer(String server){
        _trackerServer = server;
    }

    /**
     * Values are cached for every later folio-related event until the next call; nothing clears
     * them when a folio closes.
     */
    public void setFolio(String folioFulfillmentId, String folioName, PurchaseType purchaseType, String subscriberId, String subscriberType, SupportedOrientations supportedOrientations){
        _folioId = folioFulfillmentId;
        _folioName = folioName;
        _entitlementCategory = purchaseType;
        _subscriberId = subscriberId;
        _subscriberType = subscriberType;
        _folioSupportedOrientations = supportedOrientations;
    }

    /**
     *  Sets the current article's properties for tracking data purposes.
     * @param name
     * @param isAdvertisement
     * @param index
     */
    public void setArticleInformation(String name, Boolean isAdvertisement, int index, LayoutType layoutType) {
        // Unboxed, so a null isAdvertisement throws. Example: "Cover" as an ad gives the title
        // "AD: Cover".
        if (isAdvertisement) {
            _contentTitle = "AD: " + name;
        } else {
            _contentTitle = name;
        }
        _isStackAd = isAdvertisement;
        _stackIndex = index;
        _folioLayoutType = layoutType;
    }


    // CALL-THROUGH FUNCTIONS (called from clients)

    /**
     * Reports only when the user visits a new folio screen.
     * The values for this position are cached in case a track event (like a
     * change in Orientation) must be reported in the future without changing
     * screens.
     */
    public boolean trackFolioContentView(int screen) {
        // The screen index is cached only while analytics is enabled, so it stays stale while
        // tracking is off.
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            // These values are always tracked for use later e.g.,
            // overlay tracking.

            _screenIndex = screen;

            // One event carries two types: the content view plus an ad view or an edit view chosen
            // from the cached _isStackAd.
            TrackEvent teGeneric = getBasicEvent(TrackEventType.FOLIO_CONTENT_VIEW);

            if (_isStackAd){
                teGeneric.eventTypes.add(TrackEventType.FOLIO_AD_VIEW);
            } else {
                teGeneric.eventTypes.add(TrackEventType.FOLIO_EDIT_VIEW);
            }

            messageSent = sendTrackEvent(teGeneric);


        }
        return messageSent;
    }

    /**
     * Track Folio Purchase related events (e.g., purchase started,
     * completed, etc.)
     * @param event is the event to track
     * @param category
     * @param productId for purchase event tracking
     * @param folioFulfillmentId for purchase event tracking
     * @param folioTitle for purchase event tracking
     * @param formattedPriceString is the formatted Price string that is passed from Play Store or Amazon App Store
      */
    public boolean trackFolioPurchase(TrackEventType event, PurchaseType category, String productId, String folioFulfillmentId,
                                      String folioTitle, String formattedPriceString, String priceAmountMicros, String currencyCode){
        // The 13 nulls fill screenId, stackId, stackTitle and eVar24 to eVar33.
        return this.trackFolioPurchaseExtra(event, category, productId, folioFulfillmentId, folioTitle,
                formattedPriceString, priceAmountMicros, currencyCode, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }
    /**
     * Track Folio Purchase related events (e.g., purchase started,
     * completed, etc.) Also included will be any of the other extra values
     * which may or may not be applicable to this call.
     * @param event is the event to track
     * @param category
     * @param productId for purchase event tracking
     * @param folioFulfillmentId for purchase event tracking
     * @param folioTitle
     * @param formattedPriceString is the formatted Price string that is passed from Play Store or Amazon App Store
     * @param screenId for any other tracking overrides in interproperty tracking.
     * @param stackId for any other tracking overrides in interproperty tracking.
     * @param stackTitle for any other tracking overrides in interproperty tracking.
     * @param eVar24
     * @param eVar25
     * @param eVar26
     * @param eVar27
     * @param eVar28
     * @param eVar29
     * @param eVar30
     * @param eVar31
     * @param eVar32
     * @param eVar33
     */
    public boolean trackFolioPurchaseExtra(TrackEventType event, PurchaseType category, String productId, String folioFulfillmentId,
                                           String folioTitle, String formattedPriceString,
                                           String priceAmountMicros, String currencyCode, String screenId, String stackId, String stackTitle,
                                           String eVar24, String eVar25, String eVar26, String eVar27, String eVar28, String eVar29, String eVar30, String eVar31, String eVar32, String eVar33){

        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {

            // These are passed in case we are manually tracking a purchase event
            // from the store.
            TrackEvent teGeneric = getBasicEvent(event);

            // for non-in-viewer specific tracking (i.e,. watching something
            // download in the store)
            teGeneric.purchaseType = category;
            // These assignments replace the folio fields copied by getBasicEvent(), including with
            // null when the caller passes null.
            teGeneric.productId = productId;
            teGeneric.screenId = screenId;
            teGeneric.stackId = stackId;
            teGeneric.stackTitle = stackTitle;
            teGeneric.folioFulfillmentId = folioFulfillmentId;
            teGeneric.folioName = folioTitle;

            // Store-supplied micros and currency take precedence; the formatted price string is
            // parsed only when either of them is null or empty.
            if (!Strings.isNullOrEmpty(priceAmountMicros) && !Strings.isNullOrEmpty(currencyCode)){
                teGeneric.price = AnalyticsEventHelper.getPriceFromPriceAmountMicros(priceAmountMicros);
                teGeneric.currencyCode = currencyCode;
            } else {
                teGeneric.price = AnalyticsEventHelper.getPriceFromFormattedPrice(formattedPriceString);
                teGeneric.currencyCode = AnalyticsEventHelper.getCurrencyCodeFromFormattedPrice(formattedPriceString);
            }

            // eVar24 to eVar33 map in order onto custom1 to custom10.
            teGeneric.custom1 = eVar24;
            teGeneric.custom2 = eVar25;
            teGeneric.custom3 = eVar26;
            teGeneric.custom4 = eVar27;
            teGeneric.custom5 = eVar28;
            teGeneric.custom6 = eVar29;
            teGeneric.custom7 = eVar30;
            teGeneric.custom8 = eVar31;
            teGeneric.custom9 = eVar32;
            teGeneric.custom10 = eVar33;
            messageSent = sendTrackEvent(teGeneric);

        }
        return messageSent;
    }
    /**
     * Track a custom or arbitrary value e.g., if the user wishes to purchase
     * something and that needs to be tracked.
     * @param event
     * @param productId
     * @param folioTitle
     * @param formattedPrice is the formatted Price string that is passed from Play Store or Amazon App Store
     * @param screenId
     * @param stackId
     * @param stackTitle
     * @param eVar24
     * @param eVar25
     * @param eVar26
     * @param eVar27
     * @param eVar28
     * @param eVar29
     * @param eVar30
     * @param eVar31
     * @param eVar32
     * @param eVar33
     */
    public boolean trackCustom(TrackEventType event, String productId, String folioTitle,
                               String formattedPrice, String screenId, String stackId, String stackTitle,
                               String eVar24, String eVar25, String eVar26, String eVar27, String eVar28, String eVar29,
                               String eVar30, String eVar31, String eVar32, String eVar33){
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teGeneric = getBasicEvent(event);
            teGeneric.productId = productId;
            teGeneric.screenId = screenId;
            teGeneric.stackId = stackId;
            teGeneric.stackTitle = stackTitle;
            teGeneric.folioName = folioTitle;
            // Price and currency always come from parsing the formatted string here; there is no
            // micros path.
            teGeneric.price = AnalyticsEventHelper.getPriceFromFormattedPrice(formattedPrice);
            teGeneric.currencyCode = AnalyticsEventHelper.getCurrencyCodeFromFormattedPrice(formattedPrice);
            teGeneric.custom1 = eVar24;
            teGeneric.custom2 = eVar25;
            teGeneric.custom3 = eVar26;
            teGeneric.custom4 = eVar27;
            teGeneric.custom5 = eVar28;
            teGeneric.custom6 = eVar29;
            teGeneric.custom7 = eVar30;
            teGeneric.custom8 = eVar31;
            teGeneric.custom9 = eVar32;
            teGeneric.custom10 = eVar33;
            messageSent = sendTrackEvent(teGeneric);
        }
        return messageSent;
    }

    // Folio Download Tracking Methods
    /**
     * Track folio Download Started.
     */
    public boolean trackFolioDownloadStarted(String folioFulfillmentId, String folioTitle, PurchaseType category, String subscriberId, String subscriberType){
        boolean messageSent = false;

        // A null or empty fulfillment id sends nothing and returns false.
        if (checkAnalyticsEnabledAndInitIfNeeded() && (folioFulfillmentId != null && !folioFulfillmentId.isEmpty())) {
            TrackEvent teDownload = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_START);
            teDownload.folioFulfillmentId = folioFulfillmentId;
            teDownload.folioName = folioTitle;
            teDownload.purchaseType = category;
            teDownload.subscriberId = subscriberId;
            teDownload.subscriberType = subscriberType;
            messageSent = sendTrackEvent(teDownload);
        }
        return messageSent;

    }
    /**
     * Track folio Download Failed.
     */
    public boolean trackFolioDownloadFailed(Folio folio, AnalyticsFolioDownloadErrorType errorType){
        boolean messageSent = false;

        // Both the folio and the error type are required; otherwise nothing is sent and the result
        // is false.
        if (checkAnalyticsEnabledAndInitIfNeeded() && (folio != null) && (errorType != null)) {
            TrackEvent teDownload = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_FAIL);
            teDownload.folioFulfillmentId = folio.getId();
            // The folio name field carries the folio's issue id.
            teDownload.folioName = folio.getIssueId();
            teDownload.errorType = errorType;
            teDownload.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
            teDownload.subscriberId = folio.getSubscriberId();
            teDownload.subscriberType = folio.getSubscriberType();
            messageSent = sendTrackEvent(teDownload);
        }
        return messageSent;

    }


    /**
     * Track folio Download has encountered a recoverable error.
     */
    public boolean trackFolioDownloadRecoverableError(Folio folio, AnalyticsFolioDownloadErrorType errorType){
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded() && (folio != null) && (errorType != null)) {
            TrackEvent teDownload = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_RECOVERABLE_ERROR);
            teDownload.folioFulfillmentId = folio.getId();
            teDownload.folioName = folio.getIssueId();
            teDownload.errorType = errorType;
            teDownload.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
            teDownload.subscriberId = folio.getSubscriberId();
            teDownload.subscriberType = folio.getSubscriberType();
            messageSent = sendTrackEvent(teDownload);
        }
        return messageSent;

    }


    /**
     * Track Folio Download Resumed.
     */
    public boolean trackFolioDownloadResume(String folioFulfillmentId){
        boolean messageSent = false;

        // A null or empty fulfillment id sends nothing and returns false.
        if (checkAnalyticsEnabledAndInitIfNeeded() && (folioFulfillmentId != null && !folioFulfillmentId.isEmpty())) {
            TrackEvent teDownload = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_RESUME);
            teDownload.folioFulfillmentId = folioFulfillmentId;
            messageSent = sendTrackEvent(teDownload);
        }
        return messageSent;

    }

    /**
     * Track Folio Download Cancelled.
     * @param folio
     */
    public boolean trackFolioDownloadCancelled(Folio folio){
        boolean messageSent = false;

        // A null folio sends nothing; a null downloadState is passed through as is.
        if (checkAnalyticsEnabledAndInitIfNeeded() && folio != null) {
            TrackEvent teDownload = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_CANCEL);
            teDownload.folioFulfillmentId = folio.getId();
            teDownload.folioName = folio.getIssueId();
            teDownload.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
            teDownload.subscriberId = folio.getSubscriberId();
            teDownload.subscriberType = folio.getSubscriberType();
            messageSent = sendTrackEvent(teDownload);
        }

        return messageSent;
    }

    /**
     * Track Folio download Paused.
     * @param folio
     * @param downloadState is the state of the download
     */
    public boolean trackFolioDownloadPause(Folio folio, AnalyticsFolioDownloadPathingState downloadState){
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded() && folio != null) {
            TrackEvent teDownload = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_PAUSE);
            teDownload.folioFulfillmentId = folio.getId();
            teDownload.folioName = folio.getIssueId();
            teDownload.downloadState = downloadState;
            teDownload.purchaseType = PurchaseType.getPurchaseType(folio.getDownloadEntitlementType());
            teDownload.subscriberId = folio.getSubscriberId();
            teDownload.subscriberType = folio.getSubscriberType();
            messageSent = sendTrackEvent(teDownload);
        }

        return messageSent;
    }


    /**
     * Track Folio download Completed.
     * @param category
     */
    public boolean trackFolioDownloadCompleted(String folioFulfillmentId, String folioTitle, PurchaseType category, String subscriberId, String subscriberType){
        boolean messageSent = false;

        // A null or empty fulfillment id sends nothing and returns false.
        if (checkAnalyticsEnabledAndInitIfNeeded() && (folioFulfillmentId != null && !folioFulfillmentId.isEmpty())) {
            TrackEvent teDownload = getBasicEvent(TrackEventType.FOLIO_DOWNLOAD_COMPLETE);
            teDownload.folioFulfillmentId = folioFulfillmentId;
            teDownload.folioName = folioTitle;
            teDownload.purchaseType = category;
            teDownload.subscriberId = subscriberId;
            teDownload.subscriberType = subscriberType;
            messageSent = sendTrackEvent(teDownload);
        }
        return messageSent;
    }

    /**
     * Folio overlay view events are not reported; this only makes sure the service is initialized.
     * @param overlayTitle is the title of the overlay associated with this track event.
     * @param stackNumber is the stack number which was viewed; should be set to 0 if a non-stack view was viewed.
     */
    public boolean trackFolioOverlayView(String overlayTitle, OverlayType overlayType, int stackNumber, int screenIndex){
        // Called only for its initialization side effect; no event is built and the result is
        // always false.
        if (checkAnalyticsEnabledAndInitIfNeeded()) {
        }
        return false;
    }

    /**
     * Record when a user starts viewing content at his or her current position.
     * @param overlayTitle is the title of the overlay being viewed
     * @param overlayType is the type of overlay being viewed
     */
    public boolean trackFolioOverlayStartedAtCurrentPosition(String overlayTitle, OverlayType overlayType){
        // Uses the cached stack and screen indices from setArticleInformation() and
        // trackFolioContentView().
        return trackFolioOverlayStarted(overlayTitle, overlayType, _stackIndex, _screenIndex, EngagementType.USER_INITIATED, null, null);
    }
    /**
     * Record when a user starts viewing content.
     * @param overlayTitle is the title of the overlay being viewed
     * @param overlayType is the type of overlay being viewed
     * @param engagementType is the type of engagement that was observed.
     * @param triggeringOverlayId is the ID of the overlay that triggered this overlay.
     * @param triggeringOverlayType is the type of the overlay the triggered this overlay.
     */
    public boolean trackFolioOverlayStarted(String overlayTitle, OverlayType overlayType, int stackIndex, int screenIndex, EngagementType engagementType,
                                            String triggeringOverlayId, OverlayType triggeringOverlayType){
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teGeneric = getBasicOverlayEvent(TrackEventType.FOLIO_OVERLAY_START, overlayTitle, overlayType);
            teGeneric.stackId = String.valueOf(stackIndex);
            teGeneric.screenId = String.valueOf(screenIndex);
            // Overwrites the USER_INITIATED default set by getBasicOverlayEvent().
            teGeneric.engagementType = engagementType;
            teGeneric.triggeringOverlayId = triggeringOverlayId;
            teGeneric.triggeringOverlayType = triggeringOverlayType;
            messageSent = sendTrackEvent(teGeneric);
        }
        return messageSent;
    }

    /**
     * Record when the user stops viewing content.
     * @param overlayTitle is the title of the overlay being viewed
     * @param overlayType is the type of overlay being viewed
     */
    public boolean trackFolioOverlayStopped(String overlayTitle, OverlayType overlayType){
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teGeneric = getBasicOverlayEvent(TrackEventType.FOLIO_OVERLAY_STOP, overlayTitle, overlayType);
            messageSent = sendTrackEvent(teGeneric);
        }
        return messageSent;
    }
    /**
     * Tracks video start tracking events.
     * @param videoName is the name of the video that was started.
     * @param lengthMillis is the duration of the video in milliseconds.
     * @param offsetMillis is the position of the video in milliseconds.
     */
    public void trackFolioVideoOverlayStarted(String videoName, int stackIndex, int screenIndex, int lengthMillis, int offsetMillis){
        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teGeneric = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_START, videoName, OverlayType.VIDEO);
            teGeneric.stackId = String.valueOf(stackIndex);
            teGeneric.screenId = String.valueOf(screenIndex);
            // we assume that millis will always be given so we divide by 1000
            teGeneric.videoLength = lengthMillis/1000;
            teGeneric.videoOffset = offsetMillis/1000;
            sendTrackEvent(teGeneric);
        }
    }
    /**
     * Tracks video stop tracking events.
     * @param videoName is the name of the video that was stopped.
     * @param offsetMillis is the position of the video in milliseconds.
     */
    public void trackFolioVideoOverlayStopped(String videoName, int stackIndex, int screenIndex, int offsetMillis){
        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teGeneric = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_STOP, videoName, OverlayType.VIDEO);
            teGeneric.stackId = String.valueOf(stackIndex);
            teGeneric.screenId = String.valueOf(screenIndex);
            // we assume that millis will always be given so we divide by 1000
            teGeneric.videoOffset = offsetMillis/1000;
            sendTrackEvent(teGeneric);
        }
    }
    /**
     * Tracks video pause tracking events.
     * @param videoName is the name of the video that was paused.
     * @param offsetMillis is the position of the video in milliseconds.
     */
    public void trackFolioVideoOverlayPaused(String videoName, int stackIndex, int screenIndex, int offsetMillis){
        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teGeneric = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_PAUSE, videoName, OverlayType.VIDEO);
            teGeneric.stackId = String.valueOf(stackIndex);
            teGeneric.screenId = String.valueOf(screenIndex);
            // we assume that millis will always be given so we divide by 1000
            teGeneric.videoOffset = offsetMillis/1000;
            sendTrackEvent(teGeneric);
        }
    }
    /**
     * Tracks video resume tracking events.
     * @param videoName is the name of the video that was resumed.
     * @param offsetMillis is the position of the video in milliseconds.
     */
    public void trackFolioVideoOverlayResumed(String videoName, int stackIndex, int screenIndex, int offsetMillis){
        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teGeneric = getBasicOverlayEvent(TrackEventType.FOLIO_VIDEO_RESUME, videoName, OverlayType.VIDEO);
            teGeneric.stackId = String.valueOf(stackIndex);
            teGeneric.screenId = String.valueOf(screenIndex);
            // we assume that millis will always be given so we divide by 1000
            teGeneric.videoOffset = offsetMillis/1000;
            sendTrackEvent(teGeneric);
        }
    }

    /**
     * Tracks when folio Button/Hotspot was clicked.
     * @param url is the URL that was clicked.
     * @param urlDest is the destination of the URL (e.g. in-app browser)
     * @param overlayTitle is the title of the overlay sending the URL call.
     */
    public boolean trackURLClicks(String url, UrlDestination urlDest, String overlayTitle, OverlayType
            overlayType){
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            // APPLICATION overlays report an app URL click; every other overlay type, including
            // null, reports a folio URL click.
            TrackEventType evt = overlayType == OverlayType.APPLICATION? TrackEventType.APP_URL_CLICK : TrackEventType.FOLIO_URL_CLICK;
            TrackEvent teGeneric = getBasicEvent(evt);
            teGeneric.url = url;
            teGeneric.urlDestination = urlDest;
            teGeneric.overlayName = overlayTitle;
            teGeneric.overlayType = overlayType;
            messageSent = sendTrackEvent(teGeneric);
        }
        return messageSent;
    }

    /**
     * Track that user reached end of article.
     */
    public boolean trackFolioEndOfArticleReached(){
        boolean messageSent = false;

        if (checkAnalyticsEnabledAndInitIfNeeded()) {
            TrackEvent teGeneric = getBasicEvent(TrackEventType.FOLIO_ARTICLE_END_REACHED);

            messageSent = sendTrackEvent(teGeneric);
        }

        return messageSent;
    }
    // ACTIVITY LIFECYCLE CALLBACKS

    /**
     * Not tracked.
     *
     * @param savedInstanceState is the last saved state, it has NOT been used.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }


    /**
     *  Whether or not the folio activity is restarting because of the configuration changing.
     */
    public boolean isFolioActivityRecreatedDueToChangingConfiguration(){
        return _folioActivityChangingConfiguration;
    }

    /**
     * Tracks the destroyed activity.
     *
     * @see Activity#onDestroy()
     */
    public void onActivityDestroyed(Activity activity) {
        // The configuration-change flag is read here, while the activity is still being destroyed,
        // and passed along with the class name.
        trackActivityDestroyed(activity.getLocalClassName(), activity.isChangingConfigurations());
    }

    /**
     * Tracks the paused activity.
     *
     * @see Activity#onPause()
     */
    public void onActivityPaused(Activity activity) {
        trackActivityPaused(activity);
    }

    /**
     * Tracks the resumed activity.
     *
     * @see Activity#onResume()
     */
    public void onActivityResumed(Activity activity) {
        trackActivityResumed(activity);
        // Matched by local class name, i.e. relative to the application package; renaming or
        // moving that activity silently breaks this check.
        if (activity.getLocalClassName().equals("folioview.FolioActivity")){
            // Cleared after the resume event is queued, so the recreated folio activity can read
            // the flag up to this point.
            _folioActivityChangingConfiguration = false;
        }
    }

    /**
     * Not tracked.
     *
     * @param outState is the last saved state, it has NOT been used.
     */
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Tracks the started activity.
     *
     * @see Activity#onStart()
     */
    public void onActivityStarted(Activity activity) {
        trackActivityStarted(activity);
    }

    /**
     * Tracks the stopped activity.
     *
     * @see Activity#onStop()
     */
    public void onActivityStopped(Activity activity) {
        // The event is queued before the flag is updated; both use the same
        // isChangingConfigurations() value.
        trackActivityStopped(activity.getLocalClassName(), activity.isChangingConfigurations());
        if (activity.getLocalClassName().equals("folioview.FolioActivity")){
            // Set true only when the folio activity stops for a configuration change; cleared on
            // its next resume.
            _folioActivityChangingConfiguration = activity.isChangingConfigurations();
        }
    }
}
