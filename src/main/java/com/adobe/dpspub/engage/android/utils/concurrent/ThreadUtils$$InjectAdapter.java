package com.adobe.dpspub.engage.android.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils}.
 *
 * This is a singleton adapter.
 *
 */
public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils> implements Provider<ThreadUtils> {

  public ThreadUtils$$InjectAdapter() {
    // The true flag marks the binding as a singleton; the graph reuses one instance rather than
    // calling get() each time.
    super("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", "members/com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }

  /**
   * Returns a new instance created through the @Inject constructor.
   */
  @Override
  public ThreadUtils get() {
    ThreadUtils result = new ThreadUtils();
    return result;
  }
}
