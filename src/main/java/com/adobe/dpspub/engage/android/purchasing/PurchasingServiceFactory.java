/*
 * Picks one purchasing service from the marketplace named in the settings and caches it for the
 * life of the factory. GOOGLE yields a Google service built with the logging service. AMAZON
 * yields an Amazon service with a new manager.
 */
package com.adobe.dpspub.engage.android.purchasing;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.model.Marketplace;
import com.adobe.dpspub.engage.android.logging.LoggingService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * PurchasingServiceFactory constructs and returns a PurchasingService depending on which marketplace is enabled.
 */
@Singleton
public class PurchasingServiceFactory
{
    private PurchasingService enabledPurchasingService = null;

    /**
     * Both fields are filled by the injector after construction, so getPurchasingService must not
     * run before injection.
     */
    @Inject
    SettingsService _settingsService;
    @Inject
    LoggingService _loggingService;

    @Inject
    public PurchasingServiceFactory() {
    }

    /**
     * synchronized so that concurrent first calls create only one service; once it is set, the
     * same instance is returned every time. For any other marketplace the field stays null and
     * null is returned. The settings are then checked again on the next call.
     */
    public synchronized PurchasingService getPurchasingService()
    {
        if (null == enabledPurchasingService)
        {
        	if (_settingsService.getMarketplace() == Marketplace.GOOGLE)
            {
                DpsLog.i(DpsLogCategory.PURCHASING, "GooglePurchasingService registered");
                enabledPurchasingService = new GooglePurchasingService(_loggingService);
            } else if (_settingsService.getMarketplace() == Marketplace.AMAZON) {
                DpsLog.i(DpsLogCategory.PURCHASING, "AmazonPurchasingService registered");
                enabledPurchasingService = new AmazonPurchasingService(new AmazonPurchasingManager());
            }
        }

        return enabledPurchasingService;
    }
}
