/*
 * Supplies EntitlementService instances to the Dagger object graph and fills their injected
 * fields. attach resolves nine dependency bindings by key. getDependencies reports the three
 * constructor dependencies separately from the six field dependencies. get builds the service from
 * the constructor bindings and then calls injectMembers to set the fields. attach must run before
 * get or injectMembers, because every binding field stays null until it does.
 */
package com.adobe.dpspub.engage.android.entitlement;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.logging.LoggingService;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that constructs EntitlementService and injects its members.
 */
public final class EntitlementService$$InjectAdapter extends Binding<EntitlementService> implements MembersInjector<EntitlementService>, Provider<EntitlementService> {
    /**
     * The first three bindings feed the constructor; the other six feed package-private fields of
     * the service.
     */
    private Binding<SignalFactory> signalFactoryBinding;
    private Binding<BackgroundExecutor> backgroundExecutorBinding;
    private Binding<SharedPreferencesFactory> sharedPrefsFactoryBinding;
    private Binding<HttpUtils> httpUtilsBinding;
    private Binding<SettingsService> settingsServiceBinding;
    private Binding<EntitlementXmlParser> xmlParserBinding;
    private Binding<DeviceUtils> deviceUtilsBinding;
    private Binding<DirectEntitlementService> directEntitlementServiceBinding;
    private Binding<LoggingService> loggingServiceBinding;

    public EntitlementService$$InjectAdapter() {
        super("com.adobe.dpspub.engage.android.entitlement.EntitlementService", "members/com.adobe.dpspub.engage.android.entitlement.EntitlementService", true, EntitlementService.class);
    }

        /**
     * Used internally to link bindings/providers together at runtime
     * according to their dependency graph.
     * 
     * @param linker Used to obtain the bindings/providers of this
     * binding's dependencies.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each dependency is requested by its fully qualified class name, so a renamed or moved
        // dependency type must also change its key here.
        signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", EntitlementService.class);
        backgroundExecutorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", EntitlementService.class);
        sharedPrefsFactoryBinding = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory", EntitlementService.class);
        httpUtilsBinding = (Binding<HttpUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.HttpUtils", EntitlementService.class);
        settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", EntitlementService.class);
        xmlParserBinding = (Binding<EntitlementXmlParser>) linker.requestBinding("com.adobe.dpspub.engage.android.entitlement.EntitlementXmlParser", EntitlementService.class);
        deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.DeviceUtils", EntitlementService.class);
        directEntitlementServiceBinding = (Binding<DirectEntitlementService>) linker.requestBinding("com.adobe.dpspub.engage.android.entitlement.DirectEntitlementService", EntitlementService.class);
        loggingServiceBinding = (Binding<LoggingService>) linker.requestBinding("com.adobe.dpspub.engage.android.logging.LoggingService", EntitlementService.class);
    }

    /**
     * Used internally obtain dependencies for an injectable type.
     * 
     * @param getBindings Set to acquire values for all keys possible.
     * @param injectMembersBindings Set to acquire injectable members
     * bindings.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Constructor dependencies go into getBindings and field dependencies into
        // injectMembersBindings; moving a dependency between constructor and field injection means
        // moving it between these two sets.
        getBindings.add(signalFactoryBinding);
        getBindings.add(backgroundExecutorBinding);
        getBindings.add(sharedPrefsFactoryBinding);
        injectMembersBindings.add(httpUtilsBinding);
        injectMembersBindings.add(settingsServiceBinding);
        injectMembersBindings.add(xmlParserBinding);
        injectMembersBindings.add(deviceUtilsBinding);
        injectMembersBindings.add(directEntitlementServiceBinding);
        injectMembersBindings.add(loggingServiceBinding);
    }

    /**
     * Returns a fully-injected instance of this binding's type.
     * 
     * @return a fully-injected instance of this binding's type.
     */
    @Override
    public EntitlementService get() {
        // Arguments follow the constructor's parameter order: signal factory, background executor,
        // preferences factory.
        EntitlementService result = new EntitlementService(signalFactoryBinding.get(), backgroundExecutorBinding.get(), sharedPrefsFactoryBinding.get());
        // Fields are set only after the constructor returns, so the constructor and the background
        // seeding task it starts can use only the three constructor arguments.
        injectMembers(result);
        return result;
    }

    /**
     * Injects the {@code @Inject} fields of {@code object}.
     */
    @Override
    public void injectMembers(EntitlementService object) {
        // Direct assignment works only because these fields are package-private and the adapter
        // shares the service's package.
        object._httpUtils = httpUtilsBinding.get();
        object._settingsService = settingsServiceBinding.get();
        object._xmlParser = xmlParserBinding.get();
        object._deviceUtils = deviceUtilsBinding.get();
        object._directEntitlementService = directEntitlementServiceBinding.get();
        object._loggingService = loggingServiceBinding.get();
    }

}
