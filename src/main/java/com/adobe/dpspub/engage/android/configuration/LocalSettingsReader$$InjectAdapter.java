package com.adobe.dpspub.engage.android.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Inject adapter for {@link com.adobe.dpspub.engage.android.configuration.LocalSettingsReader}.
 *
 * @generated
 */
public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
  private Binding<Context> context;

  public LocalSettingsReader$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.configuration.LocalSettingsReader", "members/com.adobe.dpspub.engage.android.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
  }

  /**
   * {@inheritDoc}
   *
   * @generated
   */
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>)linker.requestBinding("android.content.Context", LocalSettingsReader.class);
  }

  /**
   * {@inheritDoc}
   *
   * @generated
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  /**
   * {@inheritDoc}
   *
   * @generated
   */
  @Override
  public LocalSettingsReader get() {
    LocalSettingsReader result = new LocalSettingsReader(context.get());
    return result;
  }

}
