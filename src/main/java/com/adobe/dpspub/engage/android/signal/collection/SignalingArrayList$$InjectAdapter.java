package com.adobe.dpspub.engage.android.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A <code>Binding</code> inject adapter to set up dependancies for
 * <code>SignalingArrayList&lt;E&gt;</code> objects.
 */
public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList>  implements Provider<SignalingArrayList> {

  /**
   * Creates a new injection binding to <code>SignalingArrayList</code>
   * objects.
   */
  public SignalingArrayList$$InjectAdapter() {
    // The false flag leaves the binding unscoped, so every get() builds a separate list with its
    // own signals.
    super("com.adobe.dpspub.engage.android.signal.collection.SignalingArrayList<E>", "members/com.adobe.dpspub.engage.android.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
  }

  /**
   * Return the requested <code>SignalingArrayList</code> object with its
   * dependencies injected.
   * 
   * @return the requested <code>SignalingArrayList</code> object with its
   *         dependencies injected.
   */
  @Override
  public SignalingArrayList get() {
    // Nothing is attached here. The constructor relies on the static factory set by
    // SignalingArrayList$$StaticInjection.
    return new SignalingArrayList();
  }
}
