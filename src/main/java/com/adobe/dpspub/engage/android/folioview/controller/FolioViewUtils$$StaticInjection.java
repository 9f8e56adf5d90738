/*
 * Dagger static-injection adapter that fills the static DeviceUtils field of FolioViewUtils. The
 * linker must call attach before inject, because inject reads the binding that attach resolves.
 */
package com.adobe.dpspub.engage.android.folioview.controller;

import com.adobe.dpspub.engage.android.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * Static injection adapter to support field injection
 *
 */
public final class FolioViewUtils$$StaticInjection extends StaticInjection {

    private Binding<DeviceUtils> _deviceUtils;

    @Override
    public void attach(Linker linker) {
        // Looks up the DeviceUtils binding by key, with FolioViewUtils recorded as the class that
        // needs it.
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
                "com.adobe.dpspub.engage.android.utils.DeviceUtils", FolioViewUtils.class);
    }

    @Override
    public void inject() {
        // Writes a static field, so every FolioViewUtils instance shares this one DeviceUtils.
        FolioViewUtils._deviceUtils = _deviceUtils.get();
        }
}
