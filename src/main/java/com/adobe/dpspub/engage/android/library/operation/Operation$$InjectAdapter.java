/*
 * Serves Operation to Dagger in two ways. As a Provider, get() builds an Operation with the no-arg
 * constructor and injects it. As a members injector, it fills the operation manager, signal
 * factory and background executor fields; subclass adapters such as LoadPreview's reach it through
 * the "members/" key. attach() resolves the three bindings, and it must run before get() or
 * injectMembers() reads them.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class Operation$$InjectAdapter extends Binding<Operation> implements MembersInjector<Operation>, Provider<Operation> {
  private Binding<OperationManager> _operationManager;
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;

  public Operation$$InjectAdapter() {
    // The provide key includes the type parameter <T>, so it is matched apart from the members key
    // that subclass adapters request.
    super("com.adobe.dpspub.engage.android.library.operation.Operation<T>", "members/com.adobe.dpspub.engage.android.library.operation.Operation", false, com.adobe.dpspub.engage.android.library.operation.Operation.class);
  }

  @Override public void attach(Linker linker) {
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.adobe.dpspub.engage.android.library.operation.OperationManager", com.adobe.dpspub.engage.android.library.operation.Operation.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", com.adobe.dpspub.engage.android.library.operation.Operation.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", com.adobe.dpspub.engage.android.library.operation.Operation.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
  }

  @Override public com.adobe.dpspub.engage.android.library.operation.Operation get() {
    // This uses the public no-arg constructor, so _isStateChanging stays false. postConstruct() is
    // not called here.
    com.adobe.dpspub.engage.android.library.operation.Operation result = new com.adobe.dpspub.engage.android.library.operation.Operation();
    injectMembers(result);
    return result;
  }

  /**
   * Shared by get() and by subclass adapters that pass their object on to this binding.
   */
  @Override public void injectMembers(com.adobe.dpspub.engage.android.library.operation.Operation object) {
    object._operationManager = _operationManager.get();
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
  }
}
