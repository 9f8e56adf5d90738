/*
 * Gives Dagger a members-only injector for CoverGridView. attach looks up the bindings for
 * DeviceUtils, SettingsService, LibraryModel and AssetUtils by key. getDependencies reports them,
 * and injectMembers assigns each resolved instance to the matching field of the view. No provide
 * key is registered, so the view is built elsewhere and injected afterwards; CoverGridView's
 * constructors call the application graph's inject for this. attach must complete before
 * injectMembers runs.
 */
package com.adobe.dpspub.engage.android.library;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.utils.AssetUtils;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.MembersInjector} implementation for {@link com.adobe.dpspub.engage.android.library.CoverGridView}.
 */
public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView>
    implements MembersInjector<CoverGridView> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    // The null provide key makes this binding unusable as a provider, and false marks it as not a
    // singleton.
    super(null, "members/com.adobe.dpspub.engage.android.library.CoverGridView", false,
        CoverGridView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.utils.DeviceUtils", CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.utils.AssetUtils", CoverGridView.class);
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // All four bindings are recorded as members-injection dependencies, which the graph uses when
    // it checks for cycles.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_assetUtils);
  }

  @Override public void injectMembers(CoverGridView object) {
    // These are direct field writes, so the target fields in CoverGridView must stay non-private
    // and in this package.
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }
}
