/*
 * Dagger binding that builds OperationFactory and fills its injected ObjectGraph field. attach
 * must run before get or injectMembers, because it resolves the ObjectGraph binding that both read
 * from. get calls the no-argument constructor and then delegates to injectMembers.
 */
package com.adobe.dpspub.engage.android.library.operation;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory> implements MembersInjector<OperationFactory>, Provider<OperationFactory> {
  private Binding<ObjectGraph> _applicationGraph;

  public OperationFactory$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.library.operation.OperationFactory", "members/com.adobe.dpspub.engage.android.library.operation.OperationFactory", true, OperationFactory.class);
  }

  @Override public void attach(Linker linker) {
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The graph is a field, not a constructor argument, so its binding goes in the members set
    // rather than the get set.
    injectMembersBindings.add(_applicationGraph);
  }

  @Override public OperationFactory get() {
    OperationFactory result = new OperationFactory();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(OperationFactory object) {
    object._applicationGraph = _applicationGraph.get();
  }
}
