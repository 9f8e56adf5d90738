/*
 * Fills the eight service fields of a LibraryApiMediator from the application graph, then
 * delegates to the JsApiMediator members binding for the inherited ThreadUtils field. attach binds
 * each field by its class name, getDependencies lists them so the graph can link them, and
 * injectMembers reads them. The mediator's constructor injects itself before it registers its
 * services, so these values are in place when that registration runs.
 */
package com.adobe.dpspub.engage.android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger code generator.  Modifications will be lost.
 */
public final class LibraryApiMediator$$InjectAdapter extends Binding<LibraryApiMediator>
        implements MembersInjector<LibraryApiMediator> {
    private Binding<AuthenticationApi> _authenticationApi;
    private Binding<LibraryApi> _libraryApi;
    private Binding<TransactionApi> _transactionApi;
    private Binding<DialogApi> _dialogApi;
    private Binding<DeviceApi> _deviceApi;
    private Binding<SettingsApi> _settingsApi;
    private Binding<ConfigurationApi> _configurationApi;
    private Binding<AnalyticsApi> _analyticsApi;
    private Binding<JsApiMediator> superBinding;

    public LibraryApiMediator$$InjectAdapter() {
        // A null provide key paired with a members key means the graph only fills mediators built
        // elsewhere. false marks the binding as not a singleton.
        super(null, "members/com.adobe.dpspub.engage.android.jsapi.LibraryApiMediator", false, LibraryApiMediator.class);
    }

    @Override
    public void attach(Linker linker) {
        _authenticationApi = (Binding<AuthenticationApi>) linker.requestBinding("com.adobe.dpspub.engage.android.jsapi.AuthenticationApi", LibraryApiMediator.class);
        _libraryApi = (Binding<LibraryApi>) linker.requestBinding("com.adobe.dpspub.engage.android.jsapi.LibraryApi", LibraryApiMediator.class);
        _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.adobe.dpspub.engage.android.jsapi.TransactionApi", LibraryApiMediator.class);
        _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.adobe.dpspub.engage.android.jsapi.DialogApi", LibraryApiMediator.class);
        _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.adobe.dpspub.engage.android.jsapi.DeviceApi", LibraryApiMediator.class);
        _settingsApi = (Binding<SettingsApi>) linker.requestBinding("com.adobe.dpspub.engage.android.jsapi.SettingsApi", LibraryApiMediator.class);
        _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.adobe.dpspub.engage.android.jsapi.ConfigurationApi", LibraryApiMediator.class);
        _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.adobe.dpspub.engage.android.jsapi.AnalyticsApi", LibraryApiMediator.class);
        // The superclass is requested by its members key, so this adapter reuses JsApiMediator's
        // injection instead of repeating the ThreadUtils lookup.
        superBinding = (Binding<JsApiMediator>) linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.JsApiMediator", LibraryApiMediator.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All nine bindings go into injectMembersBindings and none into getBindings, because this
        // adapter never constructs anything.
        injectMembersBindings.add(_authenticationApi);
        injectMembersBindings.add(_libraryApi);
        injectMembersBindings.add(_transactionApi);
        injectMembersBindings.add(_dialogApi);
        injectMembersBindings.add(_deviceApi);
        injectMembersBindings.add(_settingsApi);
        injectMembersBindings.add(_configurationApi);
        injectMembersBindings.add(_analyticsApi);
        injectMembersBindings.add(superBinding);
    }

    @Override
    public void injectMembers(LibraryApiMediator object) {
        // Each get returns the instance the graph provides. Singleton services such as LibraryApi
        // come back as the same object for every mediator.
        object._authenticationApi = _authenticationApi.get();
        object._libraryApi = _libraryApi.get();
        object._transactionApi = _transactionApi.get();
        object._dialogApi = _dialogApi.get();
        object._deviceApi = _deviceApi.get();
        object._settingsApi = _settingsApi.get();
        object._configurationApi = _configurationApi.get();
        object._analyticsApi = _analyticsApi.get();
        // The superclass fields are filled last. The order does not matter to the constructor,
        // which reads the fields only after injection has finished.
        superBinding.injectMembers(object);
    }
}
