/*
 * Dagger binding that supplies AuthProgressDialogFactory; get builds the factory with its
 * no-argument constructor, since the factory has no dependencies to link.
 */
package com.adobe.dpspub.engage.android.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AuthProgressDialogFactory$$InjectAdapter
        extends Binding<AuthProgressDialogFactory>
        implements Provider<AuthProgressDialogFactory> {
    public AuthProgressDialogFactory$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching the factory's @Singleton
        // annotation.
        super("com.adobe.dpspub.engage.android.auth.AuthProgressDialogFactory", "members/com.adobe.dpspub.engage.android.auth.AuthProgressDialogFactory", true, com.adobe.dpspub.engage.android.auth.AuthProgressDialogFactory.class);
    }

    @Override
    public AuthProgressDialogFactory get() {
        return new AuthProgressDialogFactory();
    }

}
