package com.adobe.dpspub.engage.android.signal.collection;

import com.adobe.dpspub.engage.android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A Dagger <code>StaticInjection</code> to inject <code>SignalFactory</code> static
 * variables for <code>SignalingArrayList&lt;E&gt;</code> objects.
  */
public final class SignalingArrayList$$StaticInjection extends StaticInjection {

  private Binding<SignalFactory> _signalFactory;

  /**
   * Add bindings for all static variables associated with
   * <code>SignalingArrayList</code> objects.
   * @param loader The binding linker associated with this method.
   */
  @Override
  public void attach(Linker loader) {
    // The key is the factory's fully qualified class name and must match the key the factory is
    // bound under.
    _signalFactory = (Binding<SignalFactory>) loader.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", SignalingArrayList.class);
  }

  /**
   * Apply all static variable injections for <code>SignalingArrayList</code>
   * objects.
   */
  @Override
  public void inject() {
    // Sets the static field shared by every instance. This must happen before any instance is
    // constructed.
    SignalingArrayList._signalFactory = _signalFactory.get();
  }
}
