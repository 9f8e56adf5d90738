/*
 * Dagger binding that builds PreferencesService from an injected SharedPreferencesFactory. attach
 * looks up the factory's binding by its key, and getDependencies reports it to the graph. get then
 * passes a factory instance to the constructor.
 */
package com.adobe.dpspub.engage.android.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding representing a constructor injection.
 */
public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService> implements Provider<PreferencesService> {
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

  public PreferencesService$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.utils.PreferencesService", "members/com.adobe.dpspub.engage.android.utils.PreferencesService", true, PreferencesService.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key is the factory's fully qualified class name. PreferencesService.class is recorded as
    // the class that requires it.
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory", PreferencesService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(sharedPreferencesFactory);
  }

  @Override
  public PreferencesService get() {
    // get relies on attach having already set sharedPreferencesFactory; otherwise this line
    // dereferences null.
    return new PreferencesService(sharedPreferencesFactory.get());
  }
}
