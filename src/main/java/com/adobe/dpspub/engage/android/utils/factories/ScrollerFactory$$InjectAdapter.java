package com.adobe.dpspub.engage.android.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code com.adobe.dpspub.engage.android.utils.factories.ScrollerFactory}.
 *
 * This is a singleton adapter.
 *
 */
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {

  public ScrollerFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton, so the graph reuses one instance rather than
    // calling get().
    super("com.adobe.dpspub.engage.android.utils.factories.ScrollerFactory", "members/com.adobe.dpspub.engage.android.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  /**
   * Returns a new instance created through the @Inject constructor.
   */
  @Override
  public ScrollerFactory get() {
    ScrollerFactory result = new ScrollerFactory();
    return result;
  }
}
