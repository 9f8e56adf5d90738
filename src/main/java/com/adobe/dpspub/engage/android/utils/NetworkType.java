/*
 * Sorts Android connection types into three coarse groups whose toString returns a lowercase
 * label. getNetworkType maps a null info to UNKNOWN, every listed mobile subtype to MOBILE, and
 * WiFi and WiMAX to WIFI. Any other type, such as Ethernet, falls to UNKNOWN.
 */
package com.adobe.dpspub.engage.android.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkType {
    UNKNOWN("unknown"),
    MOBILE("mobile"),
    WIFI("wifi");

    String _jsName;

    NetworkType(String jsName) {
        _jsName = jsName;
    }

    @Override
    public String toString() {
        // String concatenation and logging therefore show "mobile" instead of "MOBILE". name()
        // still returns the constant's name.
        return _jsName;
    }

    public static NetworkType getNetworkType(NetworkInfo networkInfo) {

        NetworkType result;
        // A null info is taken to mean no active network.
        if (networkInfo == null) {
            result = NetworkType.UNKNOWN;
        } else {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    result = NetworkType.MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                // WiMAX is grouped with WiFi, not with mobile.
                case ConnectivityManager.TYPE_WIMAX:
                    result = NetworkType.WIFI;
                    break;
                default:
                    result = NetworkType.UNKNOWN;
                    break;
            }
        }
        return result;

    }
}
