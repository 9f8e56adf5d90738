package com.adobe.dpspub.engage.android.configuration;

import com.adobe.dpspub.engage.android.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Inject adapter for {@link com.adobe.dpspub.engage.android.configuration.ConfigXmlParser}.
 *
 * @generated
 */
public final class ConfigXmlParser$$InjectAdapter extends Binding<ConfigXmlParser> implements MembersInjector<ConfigXmlParser>, Provider<ConfigXmlParser> {
  private Binding<BaseXmlParser> supertype;

  public ConfigXmlParser$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.configuration.ConfigXmlParser", "members/com.adobe.dpspub.engage.android.configuration.ConfigXmlParser", true, ConfigXmlParser.class);
  }

  /**
   * {@inheritDoc}
   *
   * @generated
   */
  @Override
  public void attach(Linker linker) {
    supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/com.adobe.dpspub.engage.android.utils.BaseXmlParser", ConfigXmlParser.class, false, true);
  }

  /**
   * {@inheritDoc}
   *
   * @generated
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   *
   * @generated
   */
  @Override
  public ConfigXmlParser get() {
    ConfigXmlParser result = new ConfigXmlParser();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   *
   * @generated
   */
  @Override
  public void injectMembers(ConfigXmlParser object) {
    supertype.injectMembers(object);
  }

}
