/*
 * Reads and writes boolean settings in the default shared preferences, keyed by string resource
 * ids that are resolved through the application context. The preferences object comes from the
 * injected factory on first use and is cached for later calls.
 */
package com.adobe.dpspub.engage.android.utils;

import android.content.SharedPreferences;

import com.adobe.dpspub.engage.android.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferencesService {

    private SharedPreferencesFactory _sharedPreferencesFactory = null;
    /**
     * Null until the first getSharedPreferences call fills it.
     */
    private SharedPreferences _sharedPreferences = null;

    @Inject
    public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
        _sharedPreferencesFactory = sharedPreferencesFactory;
    }

    public SharedPreferences getSharedPreferences() {

        if (_sharedPreferences == null) {
            _sharedPreferences =  _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
        }

        return _sharedPreferences;
    }

    public void setBoolean(int id, boolean value) {
        // The int is a string resource id. The resolved string, not the number, is the preference
        // key.
        String key = MainApplication.getAppContext().getString(id);

        // apply updates the in-memory value at once and writes to disk asynchronously.
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public Boolean getBoolean(int id) {
        String key = MainApplication.getAppContext().getString(id);

        // Returns null when the key was never stored, so callers can tell "unset" apart from
        // false.
        return getSharedPreferences().contains(key) ? getSharedPreferences().getBoolean(key, false) : null;
    }

    public boolean getBoolean(int id, boolean defaultValue) {
        String key = MainApplication.getAppContext().getString(id);

        // Unlike the one-argument form, a missing key here yields defaultValue.
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public void registerOnChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds these listeners weakly, so the caller must keep a strong
        // reference to the listener.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }
}
