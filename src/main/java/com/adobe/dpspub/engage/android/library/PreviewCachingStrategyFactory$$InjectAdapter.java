/*
 * Dagger binding that builds PreviewCachingStrategyFactory objects and fills their injected field.
 * The linker calls attach to resolve the FolioPreviewProvider binding, and getDependencies reports
 * it as a member-injection dependency. get then creates the object with the no-argument
 * constructor and injects the field. attach must run before get or injectMembers, because the
 * binding field starts out null.
 */
package com.adobe.dpspub.engage.android.library;

import com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory> implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory> {
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // The two keys are the provide key and the members key, and true marks the binding as
    // singleton.
    super("com.adobe.dpspub.engage.android.library.PreviewCachingStrategyFactory", "members/com.adobe.dpspub.engage.android.library.PreviewCachingStrategyFactory", true, PreviewCachingStrategyFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider", PreviewCachingStrategyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioPreviewProvider);
  }

  @Override
  public PreviewCachingStrategyFactory get() {
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreviewCachingStrategyFactory object) {
    // Plain assignment, so injecting an already built object replaces whatever provider it held.
    object._folioPreviewProvider = _folioPreviewProvider.get();
  }
}
