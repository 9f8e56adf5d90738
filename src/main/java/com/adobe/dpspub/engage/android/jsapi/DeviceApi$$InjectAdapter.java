/*
 * Dagger binding that constructs DeviceApi from DeviceUtils, NetworkUtils and
 * PurchasingServiceFactory and then injects the members declared on JsApiService. attach must run
 * first, because it fills the four binding fields that the other methods use.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.adobe.dpspub.engage.android.jsapi.DeviceApi}
 */
public final class DeviceApi$$InjectAdapter
        extends Binding<DeviceApi>
        implements Provider<DeviceApi>, MembersInjector<DeviceApi> {
    private Binding<DeviceUtils> deviceUtils;
    private Binding<NetworkUtils> networkUtils;
    private Binding<PurchasingServiceFactory> purchasingServiceFactory;
    private Binding<JsApiService> supertype;

    public DeviceApi$$InjectAdapter() {
        // The true flag marks the binding as singleton, in line with @Singleton on DeviceApi, so
        // the graph keeps one instance.
        super("com.adobe.dpspub.engage.android.jsapi.DeviceApi", "members/com.adobe.dpspub.engage.android.jsapi.DeviceApi", true, com.adobe.dpspub.engage.android.jsapi.DeviceApi.class);
    }

    @Override
    public void attach(Linker linker) {
        deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.DeviceUtils", com.adobe.dpspub.engage.android.jsapi.DeviceApi.class);
        networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.NetworkUtils", com.adobe.dpspub.engage.android.jsapi.DeviceApi.class);
        purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory", com.adobe.dpspub.engage.android.jsapi.DeviceApi.class);
        // The members/ key asks for the JsApiService member injector, not a provider of the
        // superclass.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.JsApiService", com.adobe.dpspub.engage.android.jsapi.DeviceApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The three constructor arguments are get-time dependencies, and the supertype is recorded
        // only for member injection.
        getBindings.add(deviceUtils);
        getBindings.add(networkUtils);
        getBindings.add(purchasingServiceFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public com.adobe.dpspub.engage.android.jsapi.DeviceApi get() {
        // The argument order must match the DeviceApi constructor: device utilities, network
        // utilities, then the purchasing factory.
        com.adobe.dpspub.engage.android.jsapi.DeviceApi result = new com.adobe.dpspub.engage.android.jsapi.DeviceApi(deviceUtils.get(), networkUtils.get(), purchasingServiceFactory.get());
        // Injecting afterwards sets any JsApiService fields before the instance is returned.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.adobe.dpspub.engage.android.jsapi.DeviceApi object) {
        supertype.injectMembers(object);
    }

}
