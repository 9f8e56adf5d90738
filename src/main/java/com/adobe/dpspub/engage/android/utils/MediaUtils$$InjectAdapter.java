/*
 * Dagger binding that creates MediaUtils through its no-argument constructor. It requests no other
 * bindings, so get needs no linking step first.
 */
package com.adobe.dpspub.engage.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Binding representing a constructor injection.
 */
public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils> implements Provider<MediaUtils> {

  public MediaUtils$$InjectAdapter() {
    // The true flag makes the binding singleton-scoped, so the graph reuses one MediaUtils, which
    // matches its @Singleton annotation.
    super("com.adobe.dpspub.engage.android.utils.MediaUtils", "members/com.adobe.dpspub.engage.android.utils.MediaUtils", true, MediaUtils.class);
  }

  @Override
  public MediaUtils get() {
    return new MediaUtils();
  }
}
