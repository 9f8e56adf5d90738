package com.adobe.dpspub.engage.android.library.settings;

import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.PreferencesService;
import com.adobe.dpspub.engage.android.utils.StorageUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<StorageSelectorFragment>} used to inject members into instances of {@link StorageSelectorFragment}.
 */
@SuppressWarnings("unchecked")
public final class StorageSelectorFragment$$InjectAdapter extends Binding<StorageSelectorFragment> implements MembersInjector<StorageSelectorFragment>, Provider<StorageSelectorFragment> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<PreferencesService> _preferencesService;

  public StorageSelectorFragment$$InjectAdapter() {
    // The false flag makes this binding non-singleton, so every get() builds a new fragment.
    super("com.adobe.dpspub.engage.android.library.settings.StorageSelectorFragment", "members/com.adobe.dpspub.engage.android.library.settings.StorageSelectorFragment", false, StorageSelectorFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime according to their
   * dependencies (uses the {@link Linker}).
   */
  @Override
  public void attach(Linker linker) {
    // Bindings are requested by fully qualified type name. The fragment class is passed as the
    // requester.
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", StorageSelectorFragment.class);
    _storageUtils = (Binding<StorageUtils>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.StorageUtils", StorageSelectorFragment.class);
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.FileUtils", StorageSelectorFragment.class);
    _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.PreferencesService", StorageSelectorFragment.class);
  }

  /**
   * Returns the bindings that this binding depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members set and none into the get set, because the constructor
    // takes no arguments.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_preferencesService);
  }

  /**
   * Creates a new instance and injects its {@code @Inject} annotated fields.
   */
  @Override
  public StorageSelectorFragment get() {
    // The constructor already injects itself through the application graph. injectMembers then
    // assigns the same fields a second time from this binding.
    StorageSelectorFragment result = new StorageSelectorFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(StorageSelectorFragment object) {
    object._executor = _executor.get();
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
    object._preferencesService = _preferencesService.get();
  }

}
