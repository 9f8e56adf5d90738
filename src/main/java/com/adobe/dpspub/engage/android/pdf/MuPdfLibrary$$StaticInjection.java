/*
 * Dagger static injection for MuPdfLibrary: attach looks up the BitmapPool binding, and inject
 * stores its instance in the static _bitmapPool. This must run before newPdfDocument, which passes
 * that pool to each MuPdfDocument.
 */
package com.adobe.dpspub.engage.android.pdf;

import com.adobe.dpspub.engage.android.image.BitmapPool;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * This code is generated automatically by Dagger, do not modify!!
 */
public final class MuPdfLibrary$$StaticInjection extends StaticInjection {
  private Binding<BitmapPool> _bitmapPool;

  @Override
  public void attach(Linker linker) {
    _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.adobe.dpspub.engage.android.image.BitmapPool", MuPdfLibrary.class);
  }

  @Override
  public void inject() {
    MuPdfLibrary._bitmapPool = _bitmapPool.get();
  }
}
