/*
 * Dagger binding for PdfManager. attach resolves the BackgroundExecutor binding, getDependencies
 * reports it, and get constructs a PdfManager and then fills its _backgroundExecutor field. Field
 * injection runs after the constructor, so the field is still null while the constructor runs.
 */
package com.adobe.dpspub.engage.android.pdf;

import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated automatically by Dagger, do not modify!!
 */
public final class PdfManager$$InjectAdapter extends Binding<PdfManager> implements MembersInjector<PdfManager>, Provider<PdfManager> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public PdfManager$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.pdf.PdfManager", "members/com.adobe.dpspub.engage.android.pdf.PdfManager", true, PdfManager.class);
  }

  @Override
  public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", PdfManager.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> dependencyBindings) {
    dependencyBindings.add(_backgroundExecutor);
  }

  @Override
  public PdfManager get() {
    PdfManager result = new PdfManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PdfManager object) {
    // Assigns the package-private field directly, which works because this adapter is in the same
    // package as PdfManager.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
