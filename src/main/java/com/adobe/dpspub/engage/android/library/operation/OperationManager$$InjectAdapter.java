/*
 * Dagger binding that creates OperationManager through constructor injection of a
 * BackgroundExecutor. attach resolves the executor binding, which must happen before get. The
 * executor is a get-time dependency, and no fields are injected afterwards.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class OperationManager$$InjectAdapter extends Binding<OperationManager> implements Provider<OperationManager> {
  private Binding<BackgroundExecutor> executor;

  public OperationManager$$InjectAdapter() {
    super("com.adobe.dpspub.engage.android.library.operation.OperationManager", "members/com.adobe.dpspub.engage.android.library.operation.OperationManager", true, OperationManager.class);
  }

  @Override public void attach(Linker linker) {
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", OperationManager.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(executor);
  }

  @Override public OperationManager get() {
    // Each call builds a new manager, whose constructor immediately queues its first id request on
    // this executor.
    return new OperationManager(executor.get());
  }
}
