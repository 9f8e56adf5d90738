/*
 * Dagger binding that builds FolioViewModel by constructor injection. attach looks up the
 * OverlayBindingActionService and SignalFactory bindings, getDependencies lists both as
 * construction dependencies, and get passes their resolved values to the constructor. attach must
 * run before get, or the binding fields are still null.
 */
package com.adobe.dpspub.engage.android.folioview.model;

import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@code Binding<FolioViewModel>}
 */
public final class FolioViewModel$$InjectAdapter
		extends Binding<FolioViewModel> implements Provider<FolioViewModel> {
	private Binding<OverlayBindingActionService> bindingService;
	private Binding<SignalFactory> signalFactory;

	public FolioViewModel$$InjectAdapter() {
		// The provide key lets others request FolioViewModel by class name; true marks the binding
		// singleton, matching the class annotation.
		super("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel",
			  "members/com.adobe.dpspub.engage.android.folioview.model.FolioViewModel",
			  true,
			  FolioViewModel.class);
	}

	@Override public void attach(Linker linker) {
		bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService", FolioViewModel.class);
		signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", FolioViewModel.class);
	}

	@Override public void getDependencies(Set<Binding<?>> getBindings,
										  Set<Binding<?>> injectMembersBindings) {
		// Added to getBindings because both are constructor arguments rather than injected fields.
		getBindings.add(bindingService);
		getBindings.add(signalFactory);
	}

	@Override public FolioViewModel get() {
		// Each call constructs a new instance from the currently resolved dependencies.
		return new FolioViewModel(bindingService.get(), signalFactory.get());
	}
}
