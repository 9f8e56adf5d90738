package com.adobe.dpspub.engage.android.configuration;

import com.adobe.dpspub.engage.android.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Inject adapter for {@link com.adobe.dpspub.engage.android.configuration.ConfigService}.
 *
 * @generated
 */
public final class ConfigService$$InjectAdapter extends Binding<ConfigService> implements Provider<ConfigService> {
  private Binding<ConfigXmlParser> configParser;
  private Binding<HttpUtils> httpUtils;

  public ConfigService$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.configuration.ConfigService", "members/com.adobe.dpspub.engage.android.configuration.ConfigService", true, ConfigService.class);
  }

  /**
   * {@inheritDoc}
   *
   * @generated
   */
  @Override
  public void attach(Linker linker) {
    configParser = (Binding<ConfigXmlParser>)linker.requestBinding("com.adobe.dpspub.engage.android.configuration.ConfigXmlParser", ConfigService.class);
    httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.HttpUtils", ConfigService.class);
  }

  /**
   * {@inheritDoc}
   *
   * @generated
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(configParser);
    getBindings.add(httpUtils);
  }

  /**
   * {@inheritDoc}
   *
   * @generated
   */
  @Override
  public ConfigService get() {
    ConfigService result = new ConfigService(configParser.get(), httpUtils.get());
    return result;
  }

}
