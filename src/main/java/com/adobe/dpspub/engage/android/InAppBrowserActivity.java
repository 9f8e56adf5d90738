/*
 * Hosts one InAppBrowserFragment in a container and keeps that same fragment when the activity is
 * recreated. On first creation it adds the fragment. On recreation it reads the fragment back from
 * the bundle that onSaveInstanceState filled, and adds a new one only if none is found.
 */
package com.adobe.dpspub.engage.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.adobe.dpspub.engage.android.utils.DpsFragmentActivity;
import com.adobe.dpspub.engage.android.webview.InAppBrowserFragment;

/**
 * Class for Default Viewer In-App Browser Activity
 */
public class InAppBrowserActivity extends DpsFragmentActivity {

    private Fragment _fragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_browser_activity);

        if (savedInstanceState == null) {
            addFragment();
        } else {
            _fragment = getSupportFragmentManager().getFragment(savedInstanceState, "browser_fragment");
            // The bundle lacks the entry when _fragment was null at save time, so a fresh fragment
            // is added.
            if (_fragment == null) {
                addFragment();
            }
        }
    }

    private void addFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        _fragment = new InAppBrowserFragment();
        _fragment.setRetainInstance(true);
        fragmentTransaction.add(R.id.browser_fragment_container, _fragment, "browser_fragment");
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_fragment != null) {
            // The key matches the one onCreate reads back and the tag used when adding.
            getSupportFragmentManager().putFragment(outState, "browser_fragment", _fragment);
        }
    }
}
