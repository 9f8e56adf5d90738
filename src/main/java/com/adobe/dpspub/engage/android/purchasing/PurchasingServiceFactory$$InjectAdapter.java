/*
 * Lets the dependency injector build a PurchasingServiceFactory. attach looks up the bindings for
 * the settings and logging services, and getDependencies reports them. get then creates the
 * factory and fills both fields from those bindings. attach must run before get or injectMembers,
 * because both read the binding fields that attach sets.
 */
package com.adobe.dpspub.engage.android.purchasing;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.logging.LoggingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link PurchasingServiceFactory}.
 */
public final class PurchasingServiceFactory$$InjectAdapter extends Binding<PurchasingServiceFactory>
        implements MembersInjector<PurchasingServiceFactory>, Provider<PurchasingServiceFactory> {
    private Binding<SettingsService> _settingsService;
    private Binding<LoggingService> _loggingService;

    public PurchasingServiceFactory$$InjectAdapter() {
        // The two keys name the provided type and its members. true marks the binding as a
        // singleton, which matches the @Singleton on the class. The class is passed as the
        // requester.
        super("com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory",
                "members/com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory", true,
                PurchasingServiceFactory.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
                "com.adobe.dpspub.engage.android.configuration.SettingsService",
                PurchasingServiceFactory.class);
        _loggingService = (Binding<LoggingService>) linker.requestBinding("com.adobe.dpspub.engage.android.logging.LoggingService",
                PurchasingServiceFactory.class);
    }

    @Override public void getDependencies(Set<Binding<?>> injectableBindings,
                                          Set<Binding<?>> injectableInjectAdapterBindings) {
        // Both are reported as member-injection dependencies, so the linker resolves them before
        // this binding is used.
        injectableInjectAdapterBindings.add(_settingsService);
        injectableInjectAdapterBindings.add(_loggingService);
    }

    @Override public PurchasingServiceFactory get() {
        PurchasingServiceFactory result = new PurchasingServiceFactory();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(PurchasingServiceFactory object) {
        // The factory's fields are package-private, which is why this adapter sits in the same
        // package and can assign them directly.
        object._settingsService = _settingsService.get();
        object._loggingService = _loggingService.get();
    }
}
