/*
 * Dagger binding that builds AuthenticationFragment instances and fills their six injected fields.
 * attach resolves one binding per dependency type by its class-name key. getDependencies reports
 * them all as members-injection dependencies. get and injectMembers then pull an instance from
 * each binding and assign it directly to the fragment's package-private field. attach must run
 * before get or injectMembers, because the binding fields stay null until then.
 */
package com.adobe.dpspub.engage.android.auth;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.library.model.LibraryModel;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationFragment$$InjectAdapter
        extends Binding<AuthenticationFragment>
        implements MembersInjector<AuthenticationFragment>, Provider<AuthenticationFragment> {
    private Binding<LibraryModel> _libraryModel;
    private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
    private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<ExternalIntentHandler> _externalIntentHandler;

    public AuthenticationFragment$$InjectAdapter() {
        // false marks the binding as not a singleton, so each get yields a new fragment; the
        // second key, prefixed with members/, is the one used when only member injection is
        // requested.
        super("com.adobe.dpspub.engage.android.auth.AuthenticationFragment", "members/com.adobe.dpspub.engage.android.auth.AuthenticationFragment", false, com.adobe.dpspub.engage.android.auth.AuthenticationFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        // The second argument names the class that needs the binding, so the linker can say who
        // asked for a key it cannot resolve.
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dpspub.engage.android.library.model.LibraryModel", com.adobe.dpspub.engage.android.auth.AuthenticationFragment.class);
        _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.auth.AuthenticationHandlerFactory", com.adobe.dpspub.engage.android.auth.AuthenticationFragment.class);
        _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.auth.AuthProgressDialogFactory", com.adobe.dpspub.engage.android.auth.AuthenticationFragment.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.NetworkUtils", com.adobe.dpspub.engage.android.auth.AuthenticationFragment.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", com.adobe.dpspub.engage.android.auth.AuthenticationFragment.class);
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.ExternalIntentHandler", com.adobe.dpspub.engage.android.auth.AuthenticationFragment.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // getBindings gets nothing, because the fragment is built with its no-argument constructor
        // and every dependency is needed only for field injection.
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_authenticationHandlerFactory);
        injectMembersBindings.add(_authProgressDialogFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_externalIntentHandler);
    }

    @Override
    public com.adobe.dpspub.engage.android.auth.AuthenticationFragment get() {
        com.adobe.dpspub.engage.android.auth.AuthenticationFragment result = new com.adobe.dpspub.engage.android.auth.AuthenticationFragment();
        // Fields are assigned after construction, so the fragment's constructor still sees them as
        // null.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.adobe.dpspub.engage.android.auth.AuthenticationFragment object) {
        // Whether each get returns a shared or a new instance depends on that type's own binding;
        // AuthProgressDialogFactory, for instance, is a singleton.
        object._libraryModel = _libraryModel.get();
        object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
        object._authProgressDialogFactory = _authProgressDialogFactory.get();
        object._networkUtils = _networkUtils.get();
        object._settingsService = _settingsService.get();
        object._externalIntentHandler = _externalIntentHandler.get();
    }

}
