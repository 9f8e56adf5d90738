/*
 * Supplies FolioDataApi instances to Dagger's object graph. attach resolves bindings for
 * FolioViewModel, FolioViewUtils and the members of JsApiService. getDependencies reports the
 * first two as constructor dependencies and the last as a members dependency. get builds the
 * object and then injects the superclass members. attach must run before get or injectMembers.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * An Injector class which is automatically generated via the dagger compiler.
 */
public final class FolioDataApi$$InjectAdapter extends Binding<FolioDataApi> implements MembersInjector<FolioDataApi>, Provider<FolioDataApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioViewUtils> folioViewUtils;
  private Binding<JsApiService> supertype;

  public FolioDataApi$$InjectAdapter() {
    // true marks the binding as a singleton, matching the @Singleton on FolioDataApi.
    super("com.adobe.dpspub.engage.android.jsapi.FolioDataApi", "members/com.adobe.dpspub.engage.android.jsapi.FolioDataApi", true, FolioDataApi.class);
  }

  @Override public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel", FolioDataApi.class);
    folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", FolioDataApi.class);
    // The superclass's members binding lets the fields JsApiService declares for injection be
    // filled on FolioDataApi objects.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.JsApiService", FolioDataApi.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    getBindings.add(folioViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public FolioDataApi get() {
    // The argument order must match the constructor: the view model first, then the utils.
    FolioDataApi result = new FolioDataApi(folioViewModel.get(), folioViewUtils.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FolioDataApi object) {
    supertype.injectMembers(object);
  }

}
