package com.adobe.dpspub.engage.android;

import dagger.Module;

/**
 * Lets tests inject what the app's graph provides: plus(new TestModule()).inject(test).
 */
@Module(addsTo = ApplicationModule.class, injects = {
        com.adobe.dpspub.engage.android.LibraryActivityTest.class,
        com.adobe.dpspub.engage.android.model.FolioPersistenceTest.class,
        com.adobe.dpspub.engage.android.model.FolioTest.class,
        com.adobe.dpspub.engage.android.library.operation.FolioDownloadTest.class,
        com.adobe.dpspub.engage.android.configuration.SettingsServiceTest.class,
        com.adobe.dpspub.engage.android.distribution.DistributionServiceTest.class,
        com.adobe.dpspub.engage.android.entitlement.EntitlementServiceTest.class,
        com.adobe.dpspub.engage.android.foliomodel.parser.FolioXmlReaderTest.class,
        com.adobe.dpspub.engage.android.folioview.FolioActivityTest.class,
        com.adobe.dpspub.engage.android.logging.LoggingServiceTest.class,
        com.adobe.dpspub.engage.android.purchasing.StorePurchaseTest.class,
        com.adobe.dps.sdk.ViewerSdkServiceTest.class,
        com.adobe.dpspub.engage.android.jsapi.LibraryApiMediatorTest.class,
        com.adobe.dpspub.engage.android.jsapi.ReadingApiMediatorTest.class,
        com.adobe.dpspub.engage.android.webview.DpsWebViewClientTest.class
}, complete = false, library = true)
public class TestModule {
}
