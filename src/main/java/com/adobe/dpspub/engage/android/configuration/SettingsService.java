/*
 * SettingsService serves app settings from a map filled by the local settings reader, with typed
 * getters that return null when a key is missing. When a configuration service origin is set, the
 * endpoint keys listed in _endpointMap are overwritten with values fetched from the config
 * service. That fetch runs in the background at construction if online, or later when a network
 * change reports the device online. It also runs synchronously from getString when an endpoint key
 * is read before endpoints have been retrieved.
 */
package com.adobe.dpspub.engage.android.configuration;

import android.net.NetworkInfo;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.library.model.Marketplace;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.primitives.Floats;
import com.google.common.primitives.Ints;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SettingsService {
    @Inject
    public SettingsService(ConfigService configService, LocalSettingsReader localSettingsReader, BackgroundExecutor backgroundExecutor, NetworkUtils networkUtils) {
        _configService = configService;
        _localSettingsReader = localSettingsReader;
        _backgroundExecutor = backgroundExecutor;
        _networkUtils = networkUtils;
        // The map is wrapped as synchronized because the refresher writes endpoint values from a
        // background thread while getters read from other threads.
        _settings = Collections.synchronizedMap(_localSettingsReader.getSettings());

        // START - Config Viewer Initialization
        if (!Strings.isNullOrEmpty(getString("Endpoints/ConfigurationServiceOrigin"))) {
            if (_networkUtils.isOnline()) {
                _backgroundExecutor.execute(_endpointSettingsRefresher);
            } else {
                // While offline, the refresh waits for a network change; the refresher removes
                // this handler once endpoints have been applied.
                _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
            }
        } else {
            DpsLog.w(DpsLogCategory.CONFIG, "No config service endpoint found");
        }
        // END - Config Viewer Initialization
    }

    private String replaceRootPath(String endpointValue, String oldValue) {
        URL remoteEndpointURL = null;
        URL oldEndpointURL = null;
        try {
            remoteEndpointURL = new URL(endpointValue);
        } catch (MalformedURLException e) {
            DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from configuration service." + endpointValue);
            return oldValue;
        }

        try {
            oldEndpointURL = new URL(oldValue);
        } catch (MalformedURLException e) {
            DpsLog.e(DpsLogCategory.CONFIG, "Error when parse Url from setting." + oldValue);
            return oldValue;
        }

        try {
            remoteEndpointURL = new URL(remoteEndpointURL.getProtocol(), remoteEndpointURL.getHost(), remoteEndpointURL.getPort(), remoteEndpointURL.getPath() + oldEndpointURL.getPath());
        } catch (MalformedURLException e) {
            DpsLog.e(DpsLogCategory.CONFIG, "Error when composing Url from setting.");
        }
        // If composing fails, the parsed remote URL is returned as is, without the local path.
        return remoteEndpointURL.toString();
    }

    /*
     * Any usages of the getString method should be able to handle a null result
     * We do this because we want to return null when a value does not exist for a given key
     * NOTE: Config Service initialization occurs here
     */
    public String getString(String key) {
        // Only keys in _endpointMap can trigger a synchronous refresh, on the caller's thread. The
        // nested lookup of the origin key does not recurse, because that key is not in
        // _endpointMap.
        if (_endpointMap.containsKey(key) && !Strings.isNullOrEmpty(getString("Endpoints/ConfigurationServiceOrigin"))) {
            if (!_configService.hasRetrievedEndpoints() && _networkUtils.isOnline()) {
                _endpointSettingsRefresher.run();
            }
        }

        // Values that are not strings, such as the SupportedRenditions collection, would fail this
        // cast with a ClassCastException.
        return (String) _settings.get(key);
    }

    /*
     * See comment for getString method
     */
    public Integer getInteger(String key) {
        String stringValue = getString(key);
        // Ints.tryParse yields null for text that is not an integer or that overflows int, so "12"
        // gives 12 and "1.5" gives null.
        return (stringValue != null) ? Ints.tryParse(stringValue) : null;
    }

    /*
     * See comment for getString method
     */
    public Float getFloat(String key) {
        String stringValue = getString(key);
        // Unparseable text such as "abc" yields null instead of throwing.
        return (stringValue != null) ? Floats.tryParse(stringValue) : null;
    }

    /**
     * See comment for getString method
     *
     * Only case-insensitive "true" or "false" are recognized; anything else yields null.
     */
    public Boolean getBoolean(String key) {
        String stringValue = getString(key);
        if (stringValue == null) {
            return null;
        }
        if ("true".equalsIgnoreCase(stringValue)) {
            return Boolean.TRUE;
        } else if ("false".equalsIgnoreCase(stringValue)) {
            return Boolean.FALSE;
        } else {
            return null;
        }
    }

    public Marketplace getMarketplace() {
        Marketplace marketplace;
        try {
            // Matching is case-sensitive. A missing Marketplace key makes getString return null,
            // so equals throws and the catch falls back to NONE.
            marketplace = getString("Marketplace").equals("GooglePlay") ? Marketplace.GOOGLE : getString("Marketplace").equals("Amazon") ? Marketplace.AMAZON : getString("Marketplace").equals("Samsung") ? Marketplace.SAMSUNG : Marketplace.NONE;
        } catch (Throwable e) {
            marketplace = Marketplace.NONE;
        }
        return marketplace;
    }

    @SuppressWarnings("unchecked")
    public Collection<TargetDimension> getSupportedRenditions() {
        // Settings are stored as Object, so this key is expected to hold a collection rather than
        // a string.
        return (Collection<TargetDimension>) _settings.get("SupportedRenditions");
    }

    public String getSupportedRenditionsAsServerString() {
        Collection<TargetDimension> renditions = getSupportedRenditions();
        // A missing or empty collection yields null; otherwise each rendition's toString is joined
        // with commas.
        return (renditions != null && renditions.size() > 0) ? Joiner.on(",").join(renditions) : null;
    }

    public boolean isAdobeContentViewer() {
        // An absent or empty AccountId counts as the content viewer case.
        return Strings.isNullOrEmpty(getString("AccountId"));
    }

    private Runnable _endpointSettingsRefresher = new Runnable() {

        @Override
        synchronized public void run() {
            if (!_configService.hasRetrievedEndpoints()) {
                ConfigService.ViewerRoleResponse remoteEndpoints = _configService.getViewerRoleEndpoints(getString("Endpoints/ConfigurationServiceOrigin"), getString("AccountId"), getString("IntegratorId"),
                        null);
                // Checked again after the call so that endpoints are applied only when the fetch
                // reported success.
                if (_configService.hasRetrievedEndpoints()) {
                    DpsLog.d(DpsLogCategory.CONFIG, "[Configuration Service] : Apply configuration from service: ");
                    for (Map.Entry<String, String> endpointKey : _endpointMap.entrySet()) {
                        DpsLog.d(DpsLogCategory.CONFIG, "[Configuration Service] : " + endpointKey.getKey() + " : " + remoteEndpoints.endpoints.get(endpointKey.getValue()));
                        String endpointValue = remoteEndpoints.endpoints.get(endpointKey.getValue());
                        if (_settings.containsKey(endpointKey.getKey())) {
                            // When a local value exists, the remote root is combined with the
                            // local path rather than replacing it outright.
                            endpointValue = replaceRootPath(endpointValue, _settings.get(endpointKey.getKey()).toString());
                        }
                        _settings.put(endpointKey.getKey(), endpointValue);
                    }

                    // Endpoints are now retrieved, so further network changes need not trigger a
                    // refresh.
                    _networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
                }
            }
        }
    };

    private Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
        @Override
        public void onDispatch(NetworkInfo item) {
            // Network changes arrive for any connectivity change, so a refresh is scheduled only
            // when the device is online.
            if (_networkUtils.isOnline()) {
                _backgroundExecutor.execute(_endpointSettingsRefresher);
            }
        }
    };

    /**
     * Maps each local setting key to the endpoint name in the config service response. The same
     * key set decides which getString lookups can trigger a refresh.
     */
    static Map<String, String> _endpointMap = new HashMap<String, String>();
    static {
        _endpointMap.put("Endpoints/DirectEntitlement", "external_signin");
        _endpointMap.put("Endpoints/DirectEntitlementVersion", "external_signin_version");
        _endpointMap.put("Endpoints/ExplodedContentService", "exploded_content");
        _endpointMap.put("Endpoints/FulfillmentEdge", "edge");
        _endpointMap.put("Endpoints/FulfillmentOrigin", "origin");
        _endpointMap.put("Endpoints/EntitlementOrigin", "entitlement");
        _endpointMap.put("Endpoints/LoggingService", "logging");
    }

    private ConfigService _configService;
    private LocalSettingsReader _localSettingsReader;
    private BackgroundExecutor _backgroundExecutor;
    private NetworkUtils _networkUtils;
    private Map<String, Object> _settings;
}
