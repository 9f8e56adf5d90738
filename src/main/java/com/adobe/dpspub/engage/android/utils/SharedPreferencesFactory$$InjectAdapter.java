/*
 * Dagger binding that supplies a SharedPreferencesFactory by calling its no-argument constructor;
 * with no injected fields, there is nothing to attach or inject.
 */
package com.adobe.dpspub.engage.android.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory> implements Provider<SharedPreferencesFactory> {

  public SharedPreferencesFactory$$InjectAdapter() {
    // true marks the binding as a singleton, in line with @Singleton on the class.
    super("com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory", "members/com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
  }

  @Override
  public SharedPreferencesFactory get() {
    SharedPreferencesFactory result = new SharedPreferencesFactory();
    return result;
  }

}
