/*
 * Dagger binding that creates PersistenceUtils with its no-argument constructor. No attach or
 * dependency step is needed because the class has no injected fields or constructor arguments.
 */
package com.adobe.dpspub.engage.android.library.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils> implements Provider<PersistenceUtils> {

  public PersistenceUtils$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.library.operation.PersistenceUtils", "members/com.adobe.dpspub.engage.android.library.operation.PersistenceUtils", true, PersistenceUtils.class);
  }

  @Override public PersistenceUtils get() {
    return new PersistenceUtils();
  }
}
