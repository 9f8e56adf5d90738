package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.model.FolioFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} injecting members of a {@link Subscribe}.
 * Note that this only injects the fields and methods of {@link Subscribe} and its supertypes. To construct an instance of the class,
 * use this class to inject the members of an instance that was constructed separately.
 */
public final class Subscribe$$InjectAdapter extends Binding<Subscribe> implements MembersInjector<Subscribe> {

	private Binding<EntitlementService> _entitlementService;
	private Binding<FolioFactory> _folioFactory;
	private Binding<Operation> supertype;

	/**
	 * The provide key is null, so this binding never constructs a Subscribe. It only fills the
	 * members of an instance built through the protected constructor. The false flag makes it
	 * non-singleton.
	 */
	public Subscribe$$InjectAdapter() {
		super(null, "members/com.adobe.dpspub.engage.android.library.operation.Subscribe", false,
				Subscribe.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_entitlementService = (Binding<EntitlementService>) linker.requestBinding(
				"com.adobe.dpspub.engage.android.entitlement.EntitlementService", Subscribe.class);
		_folioFactory = (Binding<FolioFactory>) linker.requestBinding(
				"com.adobe.dpspub.engage.android.model.FolioFactory", Subscribe.class);
		// The members of Operation are requested as well, so inherited injected fields get filled.
		// The two flags let this binding resolve even when Operation declares no injections of its
		// own.
		supertype = (Binding<Operation>) linker.requestBinding(
				"members/com.adobe.dpspub.engage.android.library.operation.Operation", Subscribe.class,
				false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_entitlementService);
		injectMembersBindings.add(_folioFactory);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(Subscribe object) {
		// attach must have run first, or these bindings are null. The supertype's members are
		// injected after this class's own two fields.
		object._entitlementService = _entitlementService.get();
		object._folioFactory = _folioFactory.get();
		supertype.injectMembers(object);
	}

}
