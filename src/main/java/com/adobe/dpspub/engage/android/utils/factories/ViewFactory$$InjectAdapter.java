package com.adobe.dpspub.engage.android.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code com.adobe.dpspub.engage.android.utils.factories.ViewFactory}.
 *
 * This is a singleton adapter.
 *
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements Provider<ViewFactory> {

  public ViewFactory$$InjectAdapter() {
    // The true flag marks the binding as a singleton; the graph reuses one instance rather than
    // calling get() each time.
    super("com.adobe.dpspub.engage.android.utils.factories.ViewFactory", "members/com.adobe.dpspub.engage.android.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  /**
   * Returns a new instance created through the @Inject constructor.
   */
  @Override
  public ViewFactory get() {
    ViewFactory result = new ViewFactory();
    return result;
  }
}
