package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from a {@link Binding} to members of {@link MemoryManager}.
 */
public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager> implements MembersInjector<MemoryManager>, Provider<MemoryManager> {
  /**
   * SignalFactory is a constructor parameter, while the other two are field injections.
   */
  private Binding<SignalFactory> _signalFactory;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ThreadUtils> _threadUtils;

  public MemoryManager$$InjectAdapter() {
    // Arguments are the provide key, the members key and the singleton flag, matching @Singleton.
    super("com.adobe.dpspub.engage.android.content.MemoryManager", "members/com.adobe.dpspub.engage.android.content.MemoryManager", true, MemoryManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", MemoryManager.class);
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.DeviceUtils", MemoryManager.class);
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", MemoryManager.class);
  }

  /**
   * Returns the binding's direct dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor dependencies go into getBindings, and field dependencies into
    // injectMembersBindings.
    getBindings.add(_signalFactory);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Returns a fully-injected instance of {@link MemoryManager}.
   */
  @Override public MemoryManager get() {
    // The constructor also injects from the application graph and reads _deviceUtils.
    // injectMembers then reassigns both fields from these bindings.
    MemoryManager result = new MemoryManager(_signalFactory.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code javax.inject.}-annotated fields in {@code object}.
   */
  @Override public void injectMembers(MemoryManager object) {
    object._deviceUtils = _deviceUtils.get();
    object._threadUtils = _threadUtils.get();
  }
}
