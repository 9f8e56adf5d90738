/*
 * Dagger binding that fills the four injected fields of SdkBinder and then passes the same object
 * to the members binding of IAdobeViewer.Stub. It can only inject members and cannot create
 * binders: the provide key given to the superclass is null and there is no get method, so binders
 * are built with new and inject themselves. attach must be called first to resolve the five
 * bindings that getDependencies and injectMembers use.
 */
package com.adobe.dps.sdk;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.library.operation.OperationFactory;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injection adapter for ViewerSdkService.SdkBinder.
 */
public final class ViewerSdkService$SdkBinder$$InjectAdapter extends Binding<ViewerSdkService.SdkBinder>
  implements MembersInjector<ViewerSdkService.SdkBinder>
{
  private Binding<LibraryModel> _libraryModel;
  private Binding<SettingsService> _settingsService;
  private Binding<BackgroundExecutor> _executor;
  private Binding<OperationFactory> _operationFactory;
  private Binding<IAdobeViewer.Stub> supertype;

  public ViewerSdkService$SdkBinder$$InjectAdapter()
  {
    super(null, "members/com.adobe.dps.sdk.ViewerSdkService$SdkBinder", false, ViewerSdkService.SdkBinder.class);
  }

  public void attach(Linker linker) {
    this._libraryModel = ((Binding)linker.requestBinding("com.adobe.dpspub.engage.android.library.model.LibraryModel", ViewerSdkService.SdkBinder.class));
    this._settingsService = ((Binding)linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", ViewerSdkService.SdkBinder.class));
    this._executor = ((Binding)linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", ViewerSdkService.SdkBinder.class));
    this._operationFactory = ((Binding)linker.requestBinding("com.adobe.dpspub.engage.android.library.operation.OperationFactory", ViewerSdkService.SdkBinder.class));
    // Unlike the field bindings, this asks for the members-only key of IAdobeViewer$Stub, so
    // whatever the superclass needs injected is handled by that class's own binding.
    this.supertype = ((Binding)linker.requestBinding("members/com.adobe.dps.sdk.IAdobeViewer$Stub", ViewerSdkService.SdkBinder.class, false, true));
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this._libraryModel);
    injectMembersBindings.add(this._settingsService);
    injectMembersBindings.add(this._executor);
    injectMembersBindings.add(this._operationFactory);
    injectMembersBindings.add(this.supertype);
  }

  /**
   * Each field receives whatever its binding's get returns at this moment, which is a shared
   * instance for a singleton binding and a new one otherwise.
   */
  public void injectMembers(ViewerSdkService.SdkBinder object)
  {
    object._libraryModel = ((LibraryModel)this._libraryModel.get());
    object._settingsService = ((SettingsService)this._settingsService.get());
    object._executor = ((BackgroundExecutor)this._executor.get());
    object._operationFactory = ((OperationFactory)this._operationFactory.get());
    // Runs after the binder's own fields are set, so injecting the supertype is always the last
    // step.
    this.supertype.injectMembers(object);
  }
}
