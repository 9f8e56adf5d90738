/*
 * Dagger members-injection binding for ContentViewModel. attach resolves the SignalFactory binding
 * through the linker, getDependencies reports it, and injectMembers copies the resolved instance
 * into the model's field, so attach must run before injectMembers.
 */
package com.adobe.dpspub.engage.android.folioview.model;

import com.adobe.dpspub.engage.android.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<ContentViewModel>} which implements Dagger's
 * MembersInjector contract in order to inject its members
 */
public final class ContentViewModel$$InjectAdapter
		extends Binding<ContentViewModel>
		implements MembersInjector<ContentViewModel> {
	private Binding<SignalFactory> _signalFactory;

	public ContentViewModel$$InjectAdapter() {
		// The null provide key means this binding only injects members and never constructs the
		// abstract class; false leaves it non-singleton.
		super(null,
			  "members/com.adobe.dpspub.engage.android.folioview.model.ContentViewModel",
			  false,
			  ContentViewModel.class
		);
	}

	@Override public void attach(Linker linker) {
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", ContentViewModel.class);
	}

	@Override public void getDependencies(Set<Binding<?>> getBindings,
										  Set<Binding<?>> injectMembersBindings)
	{
		// Listed as a members-injection dependency rather than a get dependency, because nothing
		// is constructed here.
		injectMembersBindings.add(_signalFactory);
	}

	@Override public void injectMembers(ContentViewModel object) {
		object._signalFactory = _signalFactory.get();
	}
}
