/*
 * Dagger members-only binding that fills a StorageLocation's StorageUtils and FileUtils fields. It
 * never builds the object, and it has no get method. StorageLocation's own constructors ask the
 * application graph to inject into them, and that request ends here.
 */
package com.adobe.dpspub.engage.android.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation> implements MembersInjector<StorageLocation> {
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;

  public StorageLocation$$InjectAdapter() {
    // The null provide key and false singleton flag register this only for members injection,
    // since StorageLocation is built with new rather than by the graph.
    super(null, "members/com.adobe.dpspub.engage.android.utils.StorageLocation", false, StorageLocation.class);
  }

  @Override
  public void attach(Linker linker) {
    // attach must run before injectMembers, or these bindings are null when get is called on them.
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.StorageUtils", StorageLocation.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.FileUtils", StorageLocation.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override
  public void injectMembers(StorageLocation object) {
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
  }

}
