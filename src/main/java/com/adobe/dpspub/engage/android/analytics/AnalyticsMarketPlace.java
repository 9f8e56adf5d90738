package com.adobe.dpspub.engage.android.analytics;

import com.adobe.dpspub.engage.android.library.model.Marketplace;
import com.google.common.base.Strings;

/**
 * Store labels for analytics, derived either from the package name of the app that installed this
 * one or from a library marketplace value. NONE carries an empty label.
 */
public enum AnalyticsMarketPlace
{
    AMAZON_STORE("amazonStore"),
    ANDROID_STORE("androidStore"),
    SAMSUNG_STORE("samsungStore"),
    OTHER_STORE("otherStore"),
    NONE("");

    String _marketPlace;

    AnalyticsMarketPlace(String marketPlace)
    {
        _marketPlace = marketPlace;
    }

    @Override
    public String toString()
    {
        return _marketPlace;
    }

    public static AnalyticsMarketPlace getDistributionChannel(String installSourcePackageName)
    {
        // The checks use prefixes, so any package name starting with a listed store name maps to
        // that store. Null or empty input gives NONE, and any other non-empty name gives
        // OTHER_STORE.
        if (Strings.isNullOrEmpty(installSourcePackageName))
            return AnalyticsMarketPlace.NONE;
        else if (installSourcePackageName.startsWith("com.android.vending"))
            return AnalyticsMarketPlace.ANDROID_STORE;
        else if (installSourcePackageName.startsWith("com.amazon.venezia"))
            return AnalyticsMarketPlace.AMAZON_STORE;
        else if (installSourcePackageName.startsWith("com.sec.android.app.samsungapps"))
            return AnalyticsMarketPlace.SAMSUNG_STORE;
        else
            return AnalyticsMarketPlace.OTHER_STORE;
    }

    public static AnalyticsMarketPlace getAnalyticsMarketplace(Marketplace marketplace)
    {
        // Unlike the install-source mapping, any other marketplace, including null, gives NONE
        // rather than OTHER_STORE.
        if (marketplace == Marketplace.GOOGLE)
            return ANDROID_STORE;
        else if (marketplace == Marketplace.AMAZON)
            return AMAZON_STORE;
        else if (marketplace == Marketplace.SAMSUNG)
            return SAMSUNG_STORE;
        else
            return NONE;
    }
}
