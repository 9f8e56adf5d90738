/*
 * Tracks whether the device has an active network connection and publishes changes through a
 * signal. Each activity resume, and any other caller of monitorNetworkState, adds to a reference
 * count. That count keeps a connectivity broadcast receiver registered. Each broadcast, and the
 * first monitor call, feeds the active NetworkInfo into updateNetworkInfo. That method compares it
 * field by field with the last seen info, caches it with a connected flag, logs it and dispatches
 * on the signal only when something changed. isOnline and getNetworkInfo read that cache under the
 * same lock.
 */
package com.adobe.dpspub.engage.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.net.ConnectivityManagerCompat;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkUtils {

    private ConnectivityManager _connectivityManager;
    /**
     * This is the cached connected flag returned by isOnline. It stays false until the first
     * update sees a connected network.
     */
    private boolean _isConnected = false;
    private NetworkInfo _networkInfo = null;
    /**
     * Counts outstanding monitorNetworkState calls. The receiver is registered only while the
     * count is above zero.
     */
    private int _monitorCount = 0;

    /**
     * The signal is dispatched with the new NetworkInfo, which is null when no network is active.
     */
    private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

    @Inject
    public NetworkUtils(SignalFactory signalFactory, ConnectivityManager connectivityManager, Application application) {

        // Monitoring follows the activity lifecycle: resume adds a monitor and pause removes one.
        // When one activity pauses before the next resumes, the count can drop to zero, so the
        // receiver is unregistered, then registered again and the state re-read.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override
            public void onActivityStarted(Activity activity) {}
            @Override
            public void onActivityResumed(Activity activity) { NetworkUtils.this.monitorNetworkState(); }
            @Override
            public void onActivityPaused(Activity activity) { NetworkUtils.this.stopMonitoringNetworkState(); }
            @Override
            public void onActivityStopped(Activity activity) {}
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override
            public void onActivityDestroyed(Activity activity) {}
        });

        _networkChangedSignal = signalFactory.createSignal();
        _connectivityManager = connectivityManager;
    }

    /**
     * Field initializers run before the rest of the constructor body, so the application context
     * must exist when this singleton is created.
     */
    Context _context = MainApplication.getAppContext();


    private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is read through the broadcast's own context, not the injected
            // manager. The intent's extras are ignored.
            updateNetworkInfo(cm.getActiveNetworkInfo());
        }
    };

    public synchronized void monitorNetworkState() {
        // Only the change from zero registers the receiver and reads the state at once. This makes
        // the cached values current as soon as monitoring begins.
        if (_monitorCount == 0) {
            _context.registerReceiver(
                    _connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            updateNetworkInfo();
        }
        _monitorCount++;
    }

    public synchronized void stopMonitoringNetworkState() {
        // Unregistering happens only on the change from one to zero.
        if (_monitorCount == 1) {
            _context.unregisterReceiver(_connectivityReceiver);
        }
        // At zero the call does nothing, so an extra stop never unregisters twice or drives the
        // count negative.
        if (_monitorCount > 0) {
            _monitorCount--;
        }
    }

    /**
     * This method is not synchronized itself; the overload it calls takes the lock. It fetches a
     * fresh ConnectivityManager from the application context each time.
     */
    public void updateNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        updateNetworkInfo(cm.getActiveNetworkInfo());
    }


    @SuppressWarnings("deprecation")
    synchronized void updateNetworkInfo(NetworkInfo newNetworkInfo) {

        boolean shouldSendUpdate = false;

        // Fetched lazily here if none was injected; isNetworkMetered also reads this field.
        if (_connectivityManager == null) _connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A different info, including a change to or from null, replaces the cache and always
        // leads to a dispatch. For example, dropping from a connected WiFi network to none stores
        // null, sets _isConnected to false and dispatches null.
        if (!areNetworkInfosEqual(_networkInfo, newNetworkInfo)) {
            _networkInfo = newNetworkInfo;
            _isConnected = (_networkInfo != null && _networkInfo.isConnected()) ? true : false;
            shouldSendUpdate = true;
        }
        else if (_networkInfo != null) {

            // When the infos compare equal, the old object is kept. Its isConnected is checked
            // against the cached flag, because areNetworkInfosEqual does not compare isConnected.
            if (_networkInfo.isConnected() != _isConnected) {
                _isConnected = _networkInfo.isConnected();
                shouldSendUpdate = true;
            }
        }

        // Logging and the dispatch both happen while this object's lock is held.
        if (shouldSendUpdate) {
            if (_networkInfo != null) {
                // Builds a one-line dump of the info for the debug log. The metered flag reads the
                // cached manager, which the lazy fetch above has set by this point.
                DpsLog.d(DpsLogCategory.UTILS,  "Network: %s",
                                MoreObjects.toStringHelper(_networkInfo)
                                        .add("type", _networkInfo.getTypeName())
                                        .add("subtype", _networkInfo.getSubtypeName())
                                        .add("extra", _networkInfo.getExtraInfo())
                                        .add("state", _networkInfo.getState())
                                        .add("detailedState", _networkInfo.getDetailedState())
                                        .add("isAvailable", _networkInfo.isAvailable())
                                        .add("isFailover", _networkInfo.isFailover())
                                        .add("isRoaming", _networkInfo.isRoaming())
                                        .add("reason", _networkInfo.getReason())
                                        .add("isMetered", ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager)) 
                                        .toString());
            } else {
                DpsLog.d(DpsLogCategory.UTILS,  "Network: none");
            }

            // Listeners receive the stored info, which is null when there is no active network.
            _networkChangedSignal.dispatch(_networkInfo);
        }
    }

    public synchronized boolean isOnline() {
        // Returns the cached flag without asking the system. It is false before any monitoring or
        // update.
        return _isConnected;
    }

    public synchronized NetworkInfo getNetworkInfo() {
        return _networkInfo;
    }

    /**
     * Listeners hear of changes only while monitoring is active or when updateNetworkInfo is
     * called directly.
     */
    public Signal<NetworkInfo> getNetworkChangedSignal() {
        return _networkChangedSignal;
    }

    /**
     * @return true if the users active internet connection is metered by download
     */
    public boolean isNetworkMetered(){
        // Unlike the cached state, this asks the system on each call and is not synchronized.
        // Before the first update it uses whatever manager was injected.
        return ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager);
    }
    
    /**
     * Compares two infos by type, subtype, state, detailed state, availability, failover, roaming,
     * extra info and reason. isConnected and the type and subtype names are not compared.
     */
    boolean areNetworkInfosEqual(NetworkInfo a, NetworkInfo b) { 

        // The same reference, including both null, counts as equal.
        if (a == b) {
            return true;
        }

        // Exactly one null counts as a change, such as a network appearing or dropping away.
        if (a == null || b == null) {
            return false;
        }
        
        // Objects.equal copes with null extra info or reason. The int and boolean getters are
        // autoboxed, so they compare by value.
        if ((Objects.equal(a.getType(), b.getType())) &&
            (Objects.equal(a.getSubtype(), b.getSubtype())) &&
            (Objects.equal(a.getState(), b.getState())) &&
            (Objects.equal(a.getDetailedState(), b.getDetailedState())) &&
            (Objects.equal(a.isAvailable(), b.isAvailable())) &&
            (Objects.equal(a.isFailover(), b.isFailover())) &&
            (Objects.equal(a.isRoaming(), b.isRoaming())) &&
            (Objects.equal(a.getExtraInfo(), b.getExtraInfo())) &&
            (Objects.equal(a.getReason(), b.getReason())) ) {
                return true;
        }

        return false;
    }
}
