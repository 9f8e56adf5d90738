/*
 * Reads the app's settings through an injected SettingsService. It then builds a second service by
 * hand, with a local reader whose map is patched and an executor that runs tasks inline. That way
 * the configuration service's answer is applied before the constructor returns, and the rebased
 * endpoint can be read at once.
 */
package com.adobe.dpspub.engage.android.configuration;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.TestModule;
import com.adobe.dpspub.engage.android.library.model.Marketplace;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import stubserver.StubServer;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {

    @Inject NetworkUtils _network;
    @Inject HttpUtils _httpUtils;
    @Inject SettingsService _settings;

    @Test
    public void theSettingsFileIsRead() {
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);

        // Plain values come straight from the settings file, while the marketplace and the
        // rendition string are derived from it.
        assertEquals("http://127.0.0.1:18080/edge", _settings.getString("Endpoints/FulfillmentEdge"));
        assertEquals(Boolean.TRUE, _settings.getBoolean("Analytics/ShowOptInDialog"));
        assertEquals(Marketplace.GOOGLE, _settings.getMarketplace());
        assertEquals("1024x768,1920x1200", _settings.getSupportedRenditionsAsServerString());
        assertEquals(Integer.valueOf(2), _settings.getInteger("Endpoints/DirectEntitlementVersion"));
        // A missing key gives null rather than an exception.
        assertNull(_settings.getString("NoSuchKey"));
    }

    @Test
    public void theConfigurationServiceRebasesTheEndpoints() throws Exception {
        StubServer.startShared(new File("stubs/server/content"));
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        LocalSettingsReader reader = new LocalSettingsReader(MainApplication.getAppContext()) {
            @Override
            public Map<String, Object> getSettings() {
                Map<String, Object> settings = super.getSettings();
                // Pointing the configuration origin at the stub server makes the service fetch its
                // endpoints from there.
                settings.put("Endpoints/ConfigurationServiceOrigin", "http://127.0.0.1:18080/config");
                // a host the configuration service's answer replaces, keeping the path
                settings.put("Endpoints/FulfillmentEdge", "http://127.0.0.1:1/edge");
                return settings;
            }
        };
        // Runs each task on the calling thread, so the configuration fetch completes before the
        // service is used.
        BackgroundExecutor inline = new BackgroundExecutor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        };
        // The network state is refreshed before the service is built, so it sees the current
        // connection.
        _network.updateNetworkInfo();

        SettingsService settings = new SettingsService(new ConfigService(new ConfigXmlParser(), _httpUtils), reader, inline, _network);

        // The port-1 host has been replaced by the host from the configuration service's answer,
        // while the /edge path is kept.
        assertEquals("http://127.0.0.1:18080/edge", settings.getString("Endpoints/FulfillmentEdge"));
    }
}
