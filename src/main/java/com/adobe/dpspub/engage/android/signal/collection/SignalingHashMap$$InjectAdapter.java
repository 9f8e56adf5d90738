package com.adobe.dpspub.engage.android.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A <code>Binding</code> inject adapter to set up dependancies for
 * <code>SignalingHashMap&lt;K,V&gt;</code> objects.
 */
public final class SignalingHashMap$$InjectAdapter extends Binding<SignalingHashMap>  implements Provider<SignalingHashMap> {

  /**
   * Creates a new injection binding to <code>SignalingHashMap</code>
   * objects.
   */
  public SignalingHashMap$$InjectAdapter() {
    // The false flag leaves the binding unscoped, so every get() builds a separate map with its
    // own signals.
    super("com.adobe.dpspub.engage.android.signal.collection.SignalingHashMap<K, V>", "members/com.adobe.dpspub.engage.android.signal.collection.SignalingHashMap", false, SignalingHashMap.class);
  }

  /**
   * Return the requested <code>SignalingHashMap</code> object with its
   * dependencies injected.
   * 
   * @return the requested <code>SignalingHashMap</code> object with its
   *         dependencies injected.
   */
  @Override
  public SignalingHashMap get() {
    // Nothing is attached here. The constructor relies on the static factory set by
    // SignalingHashMap$$StaticInjection.
    return new SignalingHashMap();
  }
}
