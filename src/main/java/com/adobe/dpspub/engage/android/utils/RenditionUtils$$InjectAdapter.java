/*
 * Dagger binding that builds a RenditionUtils and fills its three injected fields. attach looks up
 * each dependency's binding by its class-name key, getDependencies reports them as
 * members-injection dependencies, and get constructs the object and then injects into it. attach
 * has to run before get or injectMembers, because the binding fields stay null until then.
 */
package com.adobe.dpspub.engage.android.utils;

import com.adobe.dpspub.engage.android.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RenditionUtils$$InjectAdapter extends Binding<RenditionUtils> implements MembersInjector<RenditionUtils>, Provider<RenditionUtils> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioDescriptorUtils> _folioDescriptorUtils;

  public RenditionUtils$$InjectAdapter() {
    // The first key is the provider key and the second the members-injection key; true makes this
    // a singleton binding, matching @Singleton on RenditionUtils.
    super("com.adobe.dpspub.engage.android.utils.RenditionUtils", "members/com.adobe.dpspub.engage.android.utils.RenditionUtils", true, RenditionUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    // RenditionUtils.class is passed as the requiring class, so a missing binding is reported
    // against it.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.DeviceUtils", RenditionUtils.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dpspub.engage.android.library.model.LibraryModel", RenditionUtils.class);
    _folioDescriptorUtils = (Binding<FolioDescriptorUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.FolioDescriptorUtils", RenditionUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_folioDescriptorUtils);
  }

  @Override
  public RenditionUtils get() {
    // The constructor does nothing, so the object is unusable until injectMembers sets its fields.
    RenditionUtils result = new RenditionUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RenditionUtils object) {
    object._deviceUtils = _deviceUtils.get();
    object._libraryModel = _libraryModel.get();
    object._folioDescriptorUtils = _folioDescriptorUtils.get();
  }

}
