/*
 * Gives Dagger a members-only injector for ReadingApiMediator. attach looks up one binding per
 * injected field by its key. getDependencies reports those bindings so the graph can be validated.
 * injectMembers writes each resolved instance into the mediator's package-visible fields, then
 * hands the same object to the JsApiMediator members binding. attach must run first, because the
 * other two methods read the binding fields it fills. No provide key is registered, so this
 * binding can fill an existing instance but cannot construct one.
 */
package com.adobe.dpspub.engage.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.MembersInjector} implementation for {@link com.adobe.dpspub.engage.android.jsapi.ReadingApiMediator}.
 */
public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator>
    implements MembersInjector<ReadingApiMediator> {
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  private Binding<JsApiMediator> jsApiMediatorBinding;

  public ReadingApiMediator$$InjectAdapter() {
    // The null provide key and the members/ key register this binding only for members injection,
    // and false marks it as not a singleton.
    super(null, "members/com.adobe.dpspub.engage.android.jsapi.ReadingApiMediator", false,
        ReadingApiMediator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.jsapi.TransactionApi", ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.jsapi.DialogApi", ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.jsapi.DeviceApi", ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.jsapi.ConfigurationApi", ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.jsapi.AnalyticsApi", ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.jsapi.ReadingApi", ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding(
        "com.adobe.dpspub.engage.android.jsapi.FolioDataApi", ReadingApiMediator.class);
    // Requests JsApiMediator's members injector rather than a provider, so fields declared in the
    // superclass are filled as well.
    jsApiMediatorBinding = (Binding<JsApiMediator>) linker.requestBinding(
        "members/com.adobe.dpspub.engage.android.jsapi.JsApiMediator", ReadingApiMediator.class,
        false, true);
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // All eight bindings are reported as members-injection dependencies and none as get
    // dependencies, because this binding never calls a constructor.
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(_readingApi);
    injectMembersBindings.add(_folioDataApi);
    injectMembersBindings.add(jsApiMediatorBinding);
  }

  @Override public void injectMembers(ReadingApiMediator object) {
    // Each get() goes through a binding set in attach; calling this before attach throws a
    // NullPointerException because the binding fields are still null.
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    // The superclass's members are injected after this class's own fields, on the same object.
    jsApiMediatorBinding.injectMembers(object);
  }
}
