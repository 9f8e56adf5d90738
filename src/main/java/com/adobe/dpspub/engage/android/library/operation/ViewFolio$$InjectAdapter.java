package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.library.FolioOpenController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} injecting members of a {@link ViewFolio}. Note that this only
 * injects the fields and methods of {@link ViewFolio} and its supertypes. To construct an instance
 * of the class, use this class to inject the members of an instance that was constructed
 * separately.
 */
public final class ViewFolio$$InjectAdapter extends Binding<ViewFolio> implements MembersInjector<ViewFolio> {

	private Binding<FolioOpenController> _folioOpenController;
	private Binding<Operation> supertype;

	/**
	 * The provide key is null, so this adapter never creates a ViewFolio. It only injects members
	 * into one built through the protected constructor.
	 */
	public ViewFolio$$InjectAdapter() {
		super(null, "members/com.adobe.dpspub.engage.android.library.operation.ViewFolio", false,
				ViewFolio.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_folioOpenController = (Binding<FolioOpenController>) linker.requestBinding(
				"com.adobe.dpspub.engage.android.library.FolioOpenController", ViewFolio.class);
		// The members binding of Operation is requested so that inherited injected fields are
		// filled too.
		supertype = (Binding<Operation>) linker.requestBinding(
				"members/com.adobe.dpspub.engage.android.library.operation.Operation", ViewFolio.class,
				false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_folioOpenController);
		injectMembersBindings.add(supertype);
	}

	@Override
	public void injectMembers(ViewFolio object) {
		// attach must have run first. ViewFolio's own field is set before the supertype's members.
		object._folioOpenController = _folioOpenController.get();
		supertype.injectMembers(object);
	}

}
