package com.adobe.dpspub.engage.android.content.overlays;

import com.adobe.dpspub.engage.android.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Field/Method injection adapter for {@link CustomVideoControls}.
 */
public final class CustomVideoControls$$InjectAdapter extends Binding<CustomVideoControls> implements MembersInjector<CustomVideoControls> {
  private Binding<SignalFactory> _signalFactory;

  public CustomVideoControls$$InjectAdapter() {
    // No provider key, so members injection only; "members/" key, not a singleton.
    super(null, "members/com.adobe.dpspub.engage.android.content.overlays.CustomVideoControls", false, CustomVideoControls.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must equal SignalFactory's fully qualified name as bound in the graph.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", CustomVideoControls.class);
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
  }

  /**
   * Injects any member fields annotated with Field injections
   * and also call any methods annotated with Method injections
   * on the given object instance.
   */
  @Override
  public void injectMembers(CustomVideoControls object) {
    // The field is package-private, so this adapter in the same package can assign it.
    object._signalFactory = _signalFactory.get();
  }
}
