package com.adobe.dpspub.engage.android.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code com.adobe.dpspub.engage.android.utils.factories.StreamFactory}.
 *
 * This is a singleton adapter.
 *
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {

  public StreamFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton; the graph reuses one instance rather than
    // calling get() each time.
    super("com.adobe.dpspub.engage.android.utils.factories.StreamFactory", "members/com.adobe.dpspub.engage.android.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  /**
   * Returns a new instance created through the @Inject constructor.
   */
  @Override
  public StreamFactory get() {
    StreamFactory result = new StreamFactory();
    return result;
  }
}
