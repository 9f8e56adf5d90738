package com.adobe.dpspub.engage.android.utils;

import android.support.v4.app.FragmentActivity;

import com.adobe.dpspub.engage.android.MainApplication;

/**
 * Base of the support-fragment activities; the twin of {@link DpsActivity}. It keeps the framework
 * action bar of its theme. On resume the activity becomes the application's current activity.
 */
public class DpsFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }
}
