/*
 * Reports device and network facts to JavaScript and keeps the page informed of connectivity
 * changes. getInitJson sends a full snapshot when the bridge starts the service. onActivate
 * subscribes to the NetworkUtils change signal, and each dispatch sends a smaller update holding
 * only the network type and the online flag.
 */
package com.adobe.dpspub.engage.android.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.NetworkType;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService
{
    DeviceUtils _deviceUtils;
    NetworkUtils _networkUtils;
    PurchasingServiceFactory _purchasingServiceFactory;

    private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

    @Inject
    DeviceApi(DeviceUtils deviceUtils,
              NetworkUtils networkUtils,
              PurchasingServiceFactory purchasingServiceFactory )
    {
        _deviceUtils = deviceUtils;
        _networkUtils = networkUtils;
        _purchasingServiceFactory = purchasingServiceFactory;
    }

    @Override
    public String getName()
    {
        return "deviceService";
    }

    @Override
    protected JSONObject getInitJson()
    {
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            JSONObject content = new JSONObject();
            json.put("path", getName());
            content.put("deviceId", _deviceUtils.getDeviceId());
            content.put("os", "Android " + Build.VERSION.RELEASE );
            content.put("deviceName", _deviceUtils.getDeviceName());
            // Purchasing counts as enabled whenever the factory returns any purchasing service.
            content.put("isPurchasingEnabled", (_purchasingServiceFactory.getPurchasingService() != null) );
            content.put("isOnline", _networkUtils.isOnline());
            content.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());
            // The visitor id key repeats the device id.
            content.put("omnitureVisitorId", _deviceUtils.getDeviceId());
            json.put("update", content);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // A JSON failure yields null rather than a partly filled snapshot.
            json = null;
        }
        return json;
    }

    @Override
    public JSONObject onActivate()
    {
        _networkChangeHandler = new Signal.Handler<NetworkInfo>()
        {
            @Override
            public void onDispatch(NetworkInfo networkInfo)
            {
                JSONObject json = new JSONObject();
                JSONObject jsonContent = new JSONObject();
                // A null NetworkInfo counts as offline. For example, a disconnected info object
                // gives isOnline false and networkType UNKNOWN, while a connected one is
                // classified by NetworkType.
                boolean isOnline = networkInfo != null && networkInfo.isConnected() ? true : false;

                try
                {
                    jsonContent.put("networkType", isOnline ?
                            NetworkType.getNetworkType(networkInfo).toString()
                            : NetworkType.UNKNOWN.toString());
                    jsonContent.put("isOnline", isOnline);
                    json.put("update", jsonContent);
                }
                catch (JSONException e)
                {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
                // This runs even after a JSONException, so the page may receive an update with
                // some keys missing; these updates never set a "path" key.
                sendUpdate(json);
            }
        };

        // The handler is added before the base activation runs, and the base result is returned.
        _networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);

        return super.onActivate();
    }
}
