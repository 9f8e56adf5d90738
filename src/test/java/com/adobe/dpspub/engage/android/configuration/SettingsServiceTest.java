package com.adobe.dpspub.engage.android.configuration;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.ObjectGraph;
import stubserver.StubServer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsServiceTest {

    @Test
    public void theConfigurationServiceRebasesTheEndpoints() throws Exception {
        StubServer.startShared(new File("stubs/server/content"));
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        LocalSettingsReader reader = new LocalSettingsReader(MainApplication.getAppContext()) {
            @Override
            public Map<String, Object> getSettings() {
                Map<String, Object> settings = super.getSettings();
                settings.put("Endpoints/ConfigurationServiceOrigin", "http://127.0.0.1:18080/config");
                // a host the configuration service's answer replaces, keeping the path
                settings.put("Endpoints/FulfillmentEdge", "http://127.0.0.1:1/edge");
                return settings;
            }
        };
        BackgroundExecutor inline = new BackgroundExecutor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        };
        NetworkUtils network = graph.get(NetworkUtils.class);
        network.updateNetworkInfo();

        SettingsService settings = new SettingsService(new ConfigService(new ConfigXmlParser(), graph.get(HttpUtils.class)), reader, inline, network);

        assertEquals("http://127.0.0.1:18080/edge", settings.getString("Endpoints/FulfillmentEdge"));
    }
}
