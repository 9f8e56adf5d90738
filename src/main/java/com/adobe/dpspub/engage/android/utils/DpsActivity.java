package com.adobe.dpspub.engage.android.utils;

import android.app.Activity;

import com.adobe.dpspub.engage.android.MainApplication;

/**
 * Base of the framework activities. On resume the activity becomes the application's current
 * activity, on which dialogs, alerts and the JavaScript bridge show their UI.
 */
public class DpsActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }
}
