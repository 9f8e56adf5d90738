/*
 * Dagger binding that builds AuthenticationApi from an AuthenticationProvider and then injects the
 * members declared on JsApiService. attach has to be called first, because it fills the two
 * binding fields that getDependencies, get and injectMembers read.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.adobe.dpspub.engage.android.jsapi.AuthenticationApi}
 */
public final class AuthenticationApi$$InjectAdapter
        extends Binding<AuthenticationApi>
        implements Provider<AuthenticationApi>, MembersInjector<AuthenticationApi> {
    private Binding<AuthenticationProvider> authenticationProvider;
    private Binding<JsApiService> supertype;

    public AuthenticationApi$$InjectAdapter() {
        // The true flag registers the binding as singleton, in line with @Singleton on
        // AuthenticationApi.
        super("com.adobe.dpspub.engage.android.jsapi.AuthenticationApi", "members/com.adobe.dpspub.engage.android.jsapi.AuthenticationApi", true, com.adobe.dpspub.engage.android.jsapi.AuthenticationApi.class);
    }

    @Override
    public void attach(Linker linker) {
        authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.adobe.dpspub.engage.android.auth.AuthenticationProvider", com.adobe.dpspub.engage.android.jsapi.AuthenticationApi.class);
        // Requesting the members/ key gives an injector for JsApiService fields, not a provider of
        // JsApiService.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.JsApiService", com.adobe.dpspub.engage.android.jsapi.AuthenticationApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The provider is listed as needed at construction, and the supertype only for member
        // injection.
        getBindings.add(authenticationProvider);
        injectMembersBindings.add(supertype);
    }

    @Override
    public com.adobe.dpspub.engage.android.jsapi.AuthenticationApi get() {
        com.adobe.dpspub.engage.android.jsapi.AuthenticationApi result = new com.adobe.dpspub.engage.android.jsapi.AuthenticationApi(authenticationProvider.get());
        // Member injection runs after construction, so the superclass fields are set before the
        // object is handed out.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.adobe.dpspub.engage.android.jsapi.AuthenticationApi object) {
        supertype.injectMembers(object);
    }

}
