/*
 * Dagger adapter that supplies FolioViewUtils instances by calling its no-argument constructor,
 * registered under both its provide key and its members key.
 */
package com.adobe.dpspub.engage.android.folioview.controller;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Injection adapter to support constructor injection.
 *
 */
public final class FolioViewUtils$$InjectAdapter extends Binding<FolioViewUtils> implements Provider<FolioViewUtils> {
    public FolioViewUtils$$InjectAdapter() {
        // The true flag marks this binding as a singleton, matching the @Singleton annotation on
        // FolioViewUtils.
        super("com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", "members/com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", true, FolioViewUtils.class);
    }

    @Override
    public FolioViewUtils get() {
        FolioViewUtils result = new FolioViewUtils();
        return result;
    }
}
