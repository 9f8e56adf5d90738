/*
 * Injectable singleton that makes AuthProgressDialog instances for AuthenticationFragment.
 */
package com.adobe.dpspub.engage.android.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * {@link javax.inject.Singleton} class to enable injecting AuthProgressDialogs.
 */
@Singleton
public class AuthProgressDialogFactory {

    @Inject
    public AuthProgressDialogFactory() {
    }

    public AuthProgressDialog createAuthProgressDialog() {
        // Each call returns a new, unlinked dialog.
        return new AuthProgressDialog();
    }
}
