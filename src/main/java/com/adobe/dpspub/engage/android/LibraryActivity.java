/*
 * Library screen activity that picks a library fragment, shows the sign-in dialog and routes
 * sign-in requests. onCreate finishes at once when launched as a non-root activity in a new task;
 * otherwise it places either the HTML or the native library fragment under a fixed tag. signIn
 * finds that fragment by the same tag and delegates to it when it handles sign-in, and to the
 * library model otherwise. A null result means another state-changing operation is running, so
 * sign-in is tried again when that operation's removed signal fires.
 */
package com.adobe.dpspub.engage.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.adobe.dpspub.engage.android.auth.AuthProgressDialogFactory;
import com.adobe.dpspub.engage.android.auth.AuthenticationFragment;
import com.adobe.dpspub.engage.android.auth.AuthenticationHandlerFactory;
import com.adobe.dpspub.engage.android.auth.ISignInHandler;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.SignIn;
import com.adobe.dpspub.engage.android.purchasing.PurchasingActivity;
import com.adobe.dpspub.engage.android.signal.Signal;
import com.adobe.dpspub.engage.android.utils.AssetUtils;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;

import javax.inject.Inject;

public class LibraryActivity extends PurchasingActivity implements ISignInHandler {

    @Inject DeviceUtils _deviceUtils;
    @Inject LibraryModel _libraryModel;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
    @Inject AuthProgressDialogFactory _authProgressDialogFactory;
    @Inject NetworkUtils _networkUtils;
    @Inject SettingsService _settingsService;
    @Inject AssetUtils _assetUtils;

    public LibraryActivity() {
        super();
        // Services are injected in the constructor, so they are ready before onCreate uses them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both must hold: the activity is not the task's root, and the launching intent carried
        // FLAG_ACTIVITY_NEW_TASK; the mask keeps only that flag bit.
        if((!isTaskRoot()) && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK)
        {
            DpsLog.w(DpsLogCategory.ACTIVITY, "FolioActivity should only launch as the root activity. Finishing.");
            finish();
        }
        else
        {
            _deviceUtils.setOrientationFromManifestLock(this);
            super.setContentView(R.layout.library_activity);
            {
                // create base fragment

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Reusing a fragment found under the tag keeps the one the system restored after
                // recreation instead of building a second.
                Fragment fragment = fragmentManager.findFragmentByTag("libraryFragmentTag");
                if (fragment == null)
                {
                    if (isHTMLLibraryEnabled()) {
                        fragment = new HtmlLibraryFragment();
                    }
                    else {
                        fragment = new NativeLibraryFragment();
                    }
                }
                // replace clears whatever sits in the container, and the tag is the one signIn
                // looks up later.
                fragmentTransaction.replace(R.id.library_fragment_container, fragment, "libraryFragmentTag");

                fragmentTransaction.commit();

            }
        }
    }

    public void showAuthentication() {

        // The tag check keeps repeated calls from stacking several authentication dialogs.
        if (getFragmentManager().findFragmentByTag("authDialog") == null) {
            AuthenticationFragment authenticationFragment = new AuthenticationFragment();
            authenticationFragment.show(getFragmentManager(), "authDialog");
            // Running pending transactions now puts the dialog in the manager at once, so a call
            // right after this one sees the tag and does nothing.
            getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * The HTML library choice also decides whether native alerts are turned off.
     */
    public boolean shouldDisableNativeAlert()
    {
        return isHTMLLibraryEnabled();
    }

    private boolean isHTMLLibraryEnabled() {
        return _assetUtils.isHtmlLibraryAvailable();
    }

    @Override
    public SignIn signIn(final String username, final String password) {


        Fragment fragment = getFragmentManager().findFragmentByTag("libraryFragmentTag");

        SignIn signIn;
        if (fragment instanceof ISignInHandler) {
            signIn = ((ISignInHandler) fragment).signIn(username, password);
        }
        else {
            signIn = _libraryModel.signIn(username, password);
        }

        // If signIn is null there is a race condition where something
        // is being removed currently, in this case we will wait until that operation is
        // finished and try again.
        if (signIn == null) {
            // addOnce runs the handler only on the next dispatch; the result of the retry does not
            // reach this caller, which gets null.
            _libraryModel.getCurrentStateChangingOperation().getRemovedSignal().addOnce(new Signal.Handler() {
                @Override
                public void onDispatch(Object data) {
                    signIn(username, password);
                }
            });
        }

        return signIn;
    }

}
