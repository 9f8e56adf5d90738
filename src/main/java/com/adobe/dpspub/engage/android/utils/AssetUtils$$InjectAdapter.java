package com.adobe.dpspub.engage.android.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <code>Binding</code> inject adapter to set up dependancies for
 * <code>AssetUtils</code> objects.
 */
public final class AssetUtils$$InjectAdapter extends Binding<AssetUtils>  implements Provider<AssetUtils> {
  private Binding<Context> context;

  /**
   * Creates a new injection binding to <code>AssetUtils</code> objects.
   */
  public AssetUtils$$InjectAdapter() {
    // The true flag makes the binding a singleton, matching @Singleton, so one instance keeps the
    // injected Context.
    super("com.adobe.dpspub.engage.android.utils.AssetUtils", "members/com.adobe.dpspub.engage.android.utils.AssetUtils", true, AssetUtils.class);
  }

  /**
   * Add bindings for all dependencies associated with
   * <code>AssetUtils</code> objects.
   * @param loader The binding linker associated with this method.
   */
  @Override
  public void attach(Linker loader) {
    // Requests whatever Context the graph binds. This adapter does not choose between application
    // and activity context.
    context = (Binding<Context>) loader.requestBinding("android.content.Context", AssetUtils.class);
  }

  /**
   * Return all dependency binding associated with
   * <code>AssetUtils</code> objects.
   * @param getBindings The binding set for looked up dependencies.
   * @param injectMembersBindings The binding set for injected dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed under getBindings because the Context is a constructor argument.
    getBindings.add(context);
  }

  /**
   * Return the requested <code>AssetUtils</code> object with its
   * dependencies injected.
   * 
   * @return the requested <code>AssetUtils</code> object with its
   *         dependencies injected.
   */
  @Override
  public AssetUtils get() {
    // The context binding must be linked in attach before this is called.
    return new AssetUtils(context.get());
  }
}
