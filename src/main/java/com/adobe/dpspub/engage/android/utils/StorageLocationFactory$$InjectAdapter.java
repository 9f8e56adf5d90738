/*
 * Dagger binding that supplies StorageLocationFactory instances by calling the no-argument
 * constructor, with nothing to attach or inject.
 */
package com.adobe.dpspub.engage.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {

  public StorageLocationFactory$$InjectAdapter() {
    // true makes this a singleton binding, matching the class's @Singleton annotation.
    super("com.adobe.dpspub.engage.android.utils.StorageLocationFactory", "members/com.adobe.dpspub.engage.android.utils.StorageLocationFactory", true, StorageLocationFactory.class);
  }

  @Override
  public StorageLocationFactory get() {
    StorageLocationFactory result = new StorageLocationFactory();
    return result;
  }

}
