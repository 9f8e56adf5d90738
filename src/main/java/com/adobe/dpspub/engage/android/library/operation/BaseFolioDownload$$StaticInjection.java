/*
 * Fills BaseFolioDownload's static PersistenceManager field from the Dagger graph: attach requests
 * the binding by class name, and inject, which must come after attach, stores the instance into
 * the single field shared by every download.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.persistence.PersistenceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A class representing static fields annotated {@code @Inject} in a given class.
 */
public final class BaseFolioDownload$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dpspub.engage.android.persistence.PersistenceManager", BaseFolioDownload.class);
  }

  @Override
  public void inject() {
    BaseFolioDownload._persistenceManager = _persistenceManager.get();
  }
}
