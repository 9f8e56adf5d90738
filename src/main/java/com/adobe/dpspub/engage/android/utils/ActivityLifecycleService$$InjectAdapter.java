package com.adobe.dpspub.engage.android.utils;

import com.adobe.dpspub.engage.android.MainApplication;
import com.adobe.dpspub.engage.android.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <code>Binding</code> inject adapter to set up dependancies for
 * <code>ActivityLifecycleService</code> objects.
 */
public final class ActivityLifecycleService$$InjectAdapter extends Binding<ActivityLifecycleService>  implements Provider<ActivityLifecycleService> {
  private Binding<MainApplication> app;
  private Binding<SignalFactory> signalFactory;

  /**
   * Creates a new injection binding to <code>ActivityLifecycleService</code>
   * objects.
   */
  public ActivityLifecycleService$$InjectAdapter() {
    // The true flag makes the binding a singleton, matching @Singleton, so the constructor and its
    // listener registration run once.
    super("com.adobe.dpspub.engage.android.utils.ActivityLifecycleService", "members/com.adobe.dpspub.engage.android.utils.ActivityLifecycleService", true, ActivityLifecycleService.class);
  }

  /**
   * Add bindings for all dependencies associated with
   * <code>ActivityLifecycleService</code> objects.
   * @param loader The binding linker associated with this method.
   */
  @Override
  public void attach(Linker loader) {
    // Both bindings are resolved here and read only in get(), so get() must not be called before
    // linking.
    app = (Binding<MainApplication>) loader.requestBinding("com.adobe.dpspub.engage.android.MainApplication", ActivityLifecycleService.class);
    signalFactory = (Binding<SignalFactory>) loader.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", ActivityLifecycleService.class);
  }

  /**
   * Return all dependency binding associated with
   * <code>ActivityLifecycleService</code> objects.
   * @param getBindings The binding set for looked up dependencies.
   * @param injectMembersBindings The binding set for injected dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go in getBindings, not injectMembersBindings, because they are constructor arguments
    // rather than fields.
    getBindings.add(app);
    getBindings.add(signalFactory);
  }

  /**
   * Return the requested <code>ActivityLifecycleService</code> object with its
   * dependencies injected.
   * 
   * @return the requested <code>ActivityLifecycleService</code> object with its
   *         dependencies injected.
   */
  @Override
  public ActivityLifecycleService get() {
    // Argument order must match the constructor: application first, then factory.
    return new ActivityLifecycleService(app.get(), signalFactory.get());
  }
}
