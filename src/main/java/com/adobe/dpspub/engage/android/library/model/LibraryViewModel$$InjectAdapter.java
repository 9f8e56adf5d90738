/*
 * Builds and fills in a LibraryViewModel through Dagger's runtime bindings. attach looks up one
 * binding for each constructor argument and each injected field. getDependencies reports those
 * bindings in two sets: what is needed to construct the object and what is needed to fill its
 * fields. get builds the instance and then runs injectMembers. attach must run before get or
 * injectMembers, because every binding field stays null until then. LibraryModel is requested
 * twice, once as a constructor argument and once for the field.
 */
package com.adobe.dpspub.engage.android.library.model;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.library.operation.OperationManager;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.RenditionUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel>
    implements MembersInjector<LibraryViewModel>, Provider<LibraryViewModel> {

  private Binding<SignalFactory> parameter_signalFactory;

  private Binding<LibraryModel> parameter_libraryModel;

  private Binding<LibraryModel> field__libraryModel;

  private Binding<BackgroundExecutor> field__executor;

  private Binding<RenditionUtils> field__renditionUtils;

  private Binding<SettingsService> field__settingsService;

  private Binding<OperationManager> field__operationManager;

  public LibraryViewModel$$InjectAdapter() {
    // The first key lets this adapter provide instances and the members/ key lets it inject an
    // existing object. true marks the binding as a singleton, which matches the class's
    // @Singleton.
    super(
        "com.adobe.dpspub.engage.android.library.model.LibraryViewModel",
        "members/com.adobe.dpspub.engage.android.library.model.LibraryViewModel",
        true,
        LibraryViewModel.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request is keyed by the dependency's fully qualified type name, with LibraryViewModel
    // given as the class that requires it.
    parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", LibraryViewModel.class);
    parameter_libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dpspub.engage.android.library.model.LibraryModel", LibraryViewModel.class);
    field__libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dpspub.engage.android.library.model.LibraryModel", LibraryViewModel.class);
    field__executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", LibraryViewModel.class);
    field__renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.RenditionUtils", LibraryViewModel.class);
    field__settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", LibraryViewModel.class);
    field__operationManager = (Binding<OperationManager>) linker.requestBinding("com.adobe.dpspub.engage.android.library.operation.OperationManager", LibraryViewModel.class);
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings and field dependencies into injectMembersBindings,
    // so the linker can tell what is needed to create the object from what is needed to populate
    // it.
    getBindings.add(parameter_signalFactory);
    getBindings.add(parameter_libraryModel);
    injectMembersBindings.add(field__libraryModel);
    injectMembersBindings.add(field__executor);
    injectMembersBindings.add(field__renditionUtils);
    injectMembersBindings.add(field__settingsService);
    injectMembersBindings.add(field__operationManager);
  }

  /**
   * Invokes the injectable constructor and passes the result to the members injection.
   */
  @Override
  public LibraryViewModel get() {
    // The constructor receives only the two argument bindings; the five fields are assigned by
    // injectMembers after it returns, so any field the constructor reads must already be set some
    // other way.
    LibraryViewModel result = new LibraryViewModel(parameter_signalFactory.get(), parameter_libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryViewModel object) {
    // Direct assignment works because these fields are package-private and this adapter is in the
    // same package.
    object._libraryModel = field__libraryModel.get();
    object._executor = field__executor.get();
    object._renditionUtils = field__renditionUtils.get();
    object._settingsService = field__settingsService.get();
    object._operationManager = field__operationManager.get();
  }
}
