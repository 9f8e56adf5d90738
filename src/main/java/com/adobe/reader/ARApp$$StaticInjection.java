/*
 * Fills ARApp's static DeviceUtils and BitmapPool fields through Dagger. attach asks the Linker
 * for each binding by its type key, with ARApp as the requester. inject must run after attach,
 * because it copies each binding's instance into ARApp.
 */
package com.adobe.reader;

import com.adobe.dpspub.engage.android.image.BitmapPool;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class ARApp$$StaticInjection extends StaticInjection {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<BitmapPool> _bitmapPool;

  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.DeviceUtils", ARApp.class);
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.adobe.dpspub.engage.android.image.BitmapPool", ARApp.class);
  }

  @Override public void inject() {
    ARApp._deviceUtils = _deviceUtils.get();
    ARApp._bitmapPool = _bitmapPool.get();
  }
}
