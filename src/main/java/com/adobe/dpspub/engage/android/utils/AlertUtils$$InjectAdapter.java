package com.adobe.dpspub.engage.android.utils;

import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <code>Binding</code> inject adapter to set up dependancies for
 * <code>AlertUtils</code> objects.
 */
public final class AlertUtils$$InjectAdapter extends Binding<AlertUtils>  implements MembersInjector<AlertUtils>, Provider<AlertUtils> {
  private Binding<PreferencesService> _preferencesService;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;

  /**
   * Creates a new injection binding to <code>AlertUtils</code> objects.
   */
  public AlertUtils$$InjectAdapter() {
    // The true flag makes the binding a singleton, matching @Singleton.
    super("com.adobe.dpspub.engage.android.utils.AlertUtils", "members/com.adobe.dpspub.engage.android.utils.AlertUtils", true, AlertUtils.class);
  }

  /**
   * Add bindings for all dependencies associated with
   * <code>AlertUtils</code> objects.
   * @param loader The binding linker associated with this method.
   */
  @Override
  public void attach(Linker loader) {
    // Each key is the dependency's fully qualified class name and must match how that type is
    // bound.
    _preferencesService = (Binding<PreferencesService>) loader.requestBinding("com.adobe.dpspub.engage.android.utils.PreferencesService", AlertUtils.class);
    _networkUtils = (Binding<NetworkUtils>) loader.requestBinding("com.adobe.dpspub.engage.android.utils.NetworkUtils", AlertUtils.class);
    _threadUtils = (Binding<ThreadUtils>) loader.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", AlertUtils.class);
  }

  /**
   * Return all dependency binding associated with
   * <code>AlertUtils</code> objects.
   * @param getBindings The binding set for looked up dependencies.
   * @param injectMembersBindings The binding set for injected dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go in injectMembersBindings because they are assigned to fields after construction,
    // not passed to the constructor.
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Return the requested <code>AlertUtils</code> object with its
   * dependencies injected.
   * 
   * @return the requested <code>AlertUtils</code> object with its
   *         dependencies injected.
   */
  @Override
  public AlertUtils get() {
    // The no-argument constructor leaves all three fields null, so injectMembers must run before
    // the object is returned.
    AlertUtils result = new AlertUtils();
    injectMembers(result);
    return result;
  }

  /**
   * Inject all dependencies that are not injected directly
   * by constructor inject.
   * @param object The object to inject with dependencies.
   */
  @Override
  public void injectMembers(AlertUtils object) {
    // Writes package-private fields directly, so this adapter must stay in the same package as
    // AlertUtils.
    object._preferencesService = _preferencesService.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
  }
}
