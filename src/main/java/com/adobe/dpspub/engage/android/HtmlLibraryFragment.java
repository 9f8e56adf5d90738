/*
 * Shows the HTML library screen by inflating its layout, and on each resume may ask the user to
 * allow usage tracking. Its services come from the application's object graph when the fragment is
 * built.
 */
package com.adobe.dpspub.engage.android;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.dpspub.engage.android.analytics.TrackerServiceUtils;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.utils.PreferencesService;

import javax.inject.Inject;

public class HtmlLibraryFragment extends Fragment {
    @Inject SettingsService _settingsService;
    @Inject PreferencesService _preferencesService;
    @Inject TrackerServiceUtils _trackerServiceUtils;

    public HtmlLibraryFragment() {
        super();
        // Injection happens in the constructor, so the three service fields are set before any
        // lifecycle callback reads them.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // A retained instance survives configuration changes such as rotation instead of being
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        Boolean shouldShowOptInDialog = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        // The setting is a Boolean so it can be absent; null counts as false and skips the prompt.
        if(shouldShowOptInDialog != null && shouldShowOptInDialog) {
            // Only prompt when the user has not made a tracking choice yet
            Boolean trackingIsAllowed = _preferencesService.getBoolean(R.string.analytics_key_enable_tracker);
            if(trackingIsAllowed == null) {
                _trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.html_library_fragment, container, false);
    }
}
