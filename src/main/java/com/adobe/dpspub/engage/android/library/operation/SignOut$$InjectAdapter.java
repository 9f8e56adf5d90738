/*
 * Dagger adapter that builds SignOut instances and fills their injected fields. attach must run
 * first, because it resolves one binding per SignOut field plus one for the Operation superclass,
 * and these fields stay null until then. get creates a SignOut with its no-arg constructor and
 * then calls injectMembers. injectMembers sets the six fields from their bindings and hands the
 * rest to the superclass binding.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.auth.AuthenticationProvider;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * InjectAdapter for SignOut.java
 **/
public final class SignOut$$InjectAdapter extends Binding<SignOut> implements MembersInjector<SignOut>, Provider<SignOut> {
    /**
     * Each of these six bindings supplies one package-private field of SignOut with the same name.
     */
    private Binding<AuthenticationProvider> _authenticationProvider;
    private Binding<EntitlementService> _entitlementService;
    private Binding<LibraryModel> _libraryModel;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<SettingsService> _settingsService;
    /**
     * Unlike the six bindings above, this one is requested under the members key of Operation, so
     * it fills the fields Operation declares rather than supplying an instance.
     */
    private Binding<Operation> operationBinding;

    public SignOut$$InjectAdapter() {
        // The first key is the provide key and the second the members key. The false flag marks
        // this binding as not a singleton, so each get builds a new SignOut.
        super("com.adobe.dpspub.engage.android.library.operation.SignOut", "members/com.adobe.dpspub.engage.android.library.operation.SignOut", false, SignOut.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependencies.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.adobe.dpspub.engage.android.auth.AuthenticationProvider", SignOut.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dpspub.engage.android.entitlement.EntitlementService", SignOut.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dpspub.engage.android.library.model.LibraryModel", SignOut.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.NetworkUtils", SignOut.class);
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dpspub.engage.android.persistence.PersistenceManager", SignOut.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", SignOut.class);
        // The "members/" prefix asks the linker for Operation's members injector; the trailing
        // flags are passed along to the linker unchanged.
        operationBinding = (Binding<Operation>) linker.requestBinding("members/com.adobe.dpspub.engage.android.library.operation.Operation", SignOut.class, false, true);
    }

    /**
     * Used internally to get dependencies at run time.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All seven bindings count as members-injection dependencies, not get dependencies,
        // because SignOut is created by its plain constructor and receives everything through
        // field injection.
        injectMembersBindings.add(_authenticationProvider);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(operationBinding);

    }

    /**
     * Returns a fully injected instance of the SignOut.
     */
    @Override
    public SignOut get() {
        // The protected constructor is reachable here because the adapter sits in the same package
        // as SignOut.
        SignOut result = new SignOut();
        injectMembers(result);
        return result;
    }

    /**
     * Injects dependencies into the fields and methods of {@code instance}.
     * Ignores the presence or absence of an injectable constructor.
     */
    @Override
    public void injectMembers(SignOut instance) {
        // Each get call returns whatever the binding supplies at injection time, so scoping is
        // decided by those bindings, not here.
        instance._authenticationProvider = _authenticationProvider.get();
        instance._entitlementService = _entitlementService.get();
        instance._libraryModel = _libraryModel.get();
        instance._networkUtils = _networkUtils.get();
        instance._persistenceManager = _persistenceManager.get();
        instance._settingsService = _settingsService.get();
        // The superclass fields are injected after the SignOut fields, through the Operation
        // members binding.
        operationBinding.injectMembers(instance);

    }
}
