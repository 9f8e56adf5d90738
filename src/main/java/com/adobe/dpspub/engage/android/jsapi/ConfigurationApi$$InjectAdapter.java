/*
 * Dagger binding that constructs ConfigurationApi from DeviceUtils and ExternalIntentHandler and
 * then injects the members declared on JsApiService. attach resolves the three bindings and must
 * come before getDependencies, get and injectMembers, which read them.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.adobe.dpspub.engage.android.jsapi.ConfigurationApi}
 */
public final class ConfigurationApi$$InjectAdapter
        extends Binding<ConfigurationApi>
        implements Provider<ConfigurationApi>, MembersInjector<ConfigurationApi> {
    private Binding<DeviceUtils> deviceUtils;
    private Binding<ExternalIntentHandler> externalIntentHandler;
    private Binding<JsApiService> supertype;

    public ConfigurationApi$$InjectAdapter() {
        // The false flag makes this a non-singleton binding, matching the absence of @Singleton on
        // ConfigurationApi, so each get builds a new instance.
        super("com.adobe.dpspub.engage.android.jsapi.ConfigurationApi", "members/com.adobe.dpspub.engage.android.jsapi.ConfigurationApi", false, com.adobe.dpspub.engage.android.jsapi.ConfigurationApi.class);
    }

    @Override
    public void attach(Linker linker) {
        deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.DeviceUtils", com.adobe.dpspub.engage.android.jsapi.ConfigurationApi.class);
        externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.ExternalIntentHandler", com.adobe.dpspub.engage.android.jsapi.ConfigurationApi.class);
        // The members/ key yields an injector for JsApiService fields instead of a provider of
        // JsApiService.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.JsApiService", com.adobe.dpspub.engage.android.jsapi.ConfigurationApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both constructor arguments count as get-time dependencies, and the supertype is recorded
        // only for member injection.
        getBindings.add(deviceUtils);
        getBindings.add(externalIntentHandler);
        injectMembersBindings.add(supertype);
    }

    @Override
    public com.adobe.dpspub.engage.android.jsapi.ConfigurationApi get() {
        // The arguments are resolved in the constructor's order: device utilities first, then the
        // intent handler.
        com.adobe.dpspub.engage.android.jsapi.ConfigurationApi result = new com.adobe.dpspub.engage.android.jsapi.ConfigurationApi(deviceUtils.get(), externalIntentHandler.get());
        // Injecting after construction fills any JsApiService fields before the object is
        // returned.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.adobe.dpspub.engage.android.jsapi.ConfigurationApi object) {
        supertype.injectMembers(object);
    }

}
