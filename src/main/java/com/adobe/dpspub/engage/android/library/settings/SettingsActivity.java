/*
 * Builds the settings screen in code, with no layout resource: a padded vertical list inside a
 * scroll view, holding check boxes bound to stored boolean preferences and a button that shows the
 * storage location dialog fragment. Each check box reads its preference once when built and writes
 * it back on every toggle.
 */
package com.adobe.dpspub.engage.android.library.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.utils.PreferencesService;

import javax.inject.Inject;

/**
 * The settings screen: one check box per boolean preference of the default preferences (updates
 * and downloads on metered networks, usage tracking) and a button that opens the storage location
 * dialog. Each change is stored at once.
 */
public class SettingsActivity extends Activity {

    private static final String STORAGE_SELECTOR_TAG = "storageSelector";
    private static final int PADDING_DP = 16;

    @Inject PreferencesService _preferencesService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before addPreferenceCheckBox, which reads through
        // _preferencesService.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setTitle(R.string.settings_title);

        // Converts 16 dp to pixels for the screen's density; at density 2.0 that is 32 px, and the
        // cast cuts off any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, getResources().getDisplayMetrics());
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);

        addPreferenceCheckBox(list, R.string.settings_update_on_metered, R.string.library_preferences_key_update_on_metered);
        addPreferenceCheckBox(list, R.string.settings_download_on_metered, R.string.library_preferences_key_download_on_metered);
        addPreferenceCheckBox(list, R.string.settings_usage_tracking, R.string.dps_analytics_enabled_key);

        Button storageButton = new Button(this);
        storageButton.setText(R.string.storage_selector_title);
        storageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap shows a new fragment under the same tag.
                new StorageSelectorFragment().show(getFragmentManager(), STORAGE_SELECTOR_TAG);
            }
        });
        list.addView(storageButton);

        // A ScrollView holds one direct child, so the whole list is wrapped and scrolls when it
        // outgrows the screen.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    /**
     * An unset preference shows unchecked.
     */
    private void addPreferenceCheckBox(ViewGroup parent, int labelId, final int keyId) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(labelId);
        // The state is set before the listener is attached, so loading the stored value writes
        // nothing back.
        checkBox.setChecked(_preferencesService.getBoolean(keyId, false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // keyId is the string resource id of the preference key, as onCreate passes it.
                _preferencesService.setBoolean(keyId, isChecked);
            }
        });
        parent.addView(checkBox);
    }
}
