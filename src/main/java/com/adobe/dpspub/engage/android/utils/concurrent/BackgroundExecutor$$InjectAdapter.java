package com.adobe.dpspub.engage.android.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor}.
 *
 * This is a singleton adapter.
 *
 */
public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor> implements Provider<BackgroundExecutor> {

  public BackgroundExecutor$$InjectAdapter() {
    // The true flag marks the binding as a singleton, so the graph keeps one instance instead of
    // calling get() per injection.
    super("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", "members/com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }

  /**
   * Returns a new instance created through the @Inject constructor.
   */
  @Override
  public BackgroundExecutor get() {
    BackgroundExecutor result = new BackgroundExecutor();
    return result;
  }
}
