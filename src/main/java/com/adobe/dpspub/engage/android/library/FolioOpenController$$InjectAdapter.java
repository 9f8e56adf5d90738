package com.adobe.dpspub.engage.android.library;

import com.adobe.dpspub.engage.android.configuration.SettingsService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder<FolioOpenController>} which can inject members into instances of
 * {@code FolioOpenController} and provide injectable instances of {@code FolioOpenController}.
 */
public final class FolioOpenController$$InjectAdapter extends Binding<FolioOpenController> implements Provider<FolioOpenController>, MembersInjector<FolioOpenController> {
  private Binding<SettingsService> _settingsService;

  public FolioOpenController$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.library.FolioOpenController", "members/com.adobe.dpspub.engage.android.library.FolioOpenController", true, FolioOpenController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only called once
   * all bindings have been created and all mappings added.
   */
  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", FolioOpenController.class);
  }

  /**
   * Used internally to retrieve the list of dependencies of members
   * that need to be injected.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
    injectBindings.add(_settingsService);
  }

  /**
   * Returns a fully-injected instance of {@code FolioOpenController}.  Any
   * injectable constructor or field will be injected before returning the
   * instance, and this or any supertype will have all of its members
   * injected as well.
   */
  @Override
  public FolioOpenController get() {
    FolioOpenController result = new FolioOpenController();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any member fields annotated with @Inject
   */
  @Override
  public void injectMembers(FolioOpenController object) {
    object._settingsService = _settingsService.get();
  }

}
