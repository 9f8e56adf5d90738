package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation which uses Dagger to perform
 * static injections of {@code FolioArchive}'s @Inject static fields.
 */
public final class FolioArchive$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    // Resolves the binding that fills FolioArchive's static persistence manager.
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dpspub.engage.android.persistence.PersistenceManager", FolioArchive.class);
  }

  @Override
  public void inject() {
    // Must run before FolioArchive.getDao is first called, or getDao has no manager to create the
    // DAO with.
    FolioArchive._persistenceManager = _persistenceManager.get();
  }
}
