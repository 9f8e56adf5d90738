/*
 * Supplies DialogApi instances to Dagger's object graph. attach looks up a binding for
 * ExternalIntentHandler and the members binding of JsApiService, and getDependencies reports both
 * to the graph. get builds a DialogApi through its constructor and then runs the superclass member
 * injection, so attach must run before get or injectMembers.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * An Injector class which is automatically generated via the dagger compiler.
 */
public final class DialogApi$$InjectAdapter extends Binding<DialogApi> implements MembersInjector<DialogApi>, Provider<DialogApi> {
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public DialogApi$$InjectAdapter() {
    // The two keys name the provided type and its members-injection entry, and true marks the
    // binding as a singleton, matching the @Singleton on DialogApi.
    super("com.adobe.dpspub.engage.android.jsapi.DialogApi", "members/com.adobe.dpspub.engage.android.jsapi.DialogApi", true, DialogApi.class);
  }

  @Override public void attach(Linker linker) {
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.ExternalIntentHandler", DialogApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.JsApiService", DialogApi.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  @Override public DialogApi get() {
    DialogApi result = new DialogApi(externalIntentHandler.get());
    // Member injection runs after construction, so JsApiService's injected fields are set before
    // the instance is handed out.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DialogApi object) {
    supertype.injectMembers(object);
  }

}
