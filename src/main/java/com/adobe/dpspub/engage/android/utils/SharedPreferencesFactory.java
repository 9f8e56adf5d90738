/*
 * Hands out Android SharedPreferences, either a named store or the default one, always resolved
 * against the application context from MainApplication rather than a caller's context.
 */
package com.adobe.dpspub.engage.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.adobe.dpspub.engage.android.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SharedPreferencesFactory
{
    @Inject
    public SharedPreferencesFactory()
    {
    }

    public SharedPreferences getSharedPreferences(String name, int mode)
    {
        // The name and mode go unchanged to Context.getSharedPreferences, so the same name returns
        // the same store across calls.
        return MainApplication.getAppContext().getSharedPreferences(name, mode);
    }
    
    public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager()
    {
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
    }
}
