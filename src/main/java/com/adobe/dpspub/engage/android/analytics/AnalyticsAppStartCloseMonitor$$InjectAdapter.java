/*
 * Dagger binding that builds AnalyticsAppStartCloseMonitor and fills its package-private
 * SharedPreferencesFactory field. attach must run before get or injectMembers, because it is what
 * asks the Linker for the factory binding. getDependencies then reports that binding for graph
 * checks. get creates an instance with the no-argument constructor and hands it to injectMembers,
 * which copies in the factory.
 */
package com.adobe.dpspub.engage.android.analytics;

import com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsAppStartCloseMonitor$$InjectAdapter extends Binding<AnalyticsAppStartCloseMonitor> implements MembersInjector<AnalyticsAppStartCloseMonitor>, Provider<AnalyticsAppStartCloseMonitor> {
  private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;

  public AnalyticsAppStartCloseMonitor$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag and the
    // requiring class; true matches the @Singleton on the monitor.
    super("com.adobe.dpspub.engage.android.analytics.AnalyticsAppStartCloseMonitor",
        "members/com.adobe.dpspub.engage.android.analytics.AnalyticsAppStartCloseMonitor", true,
        AnalyticsAppStartCloseMonitor.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(final Linker linker) {
    _sharedPreferencesFactory =
        (Binding<SharedPreferencesFactory>) linker.requestBinding(
            "com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory",
            AnalyticsAppStartCloseMonitor.class);
  }

  @Override
  public void getDependencies(final Set<Binding<?>> injectables, final Set<Binding<?>> dependencies) {
    // Only the dependency set is filled, and the injectables set is left untouched.
    dependencies.add(_sharedPreferencesFactory);
  }

  @Override
  public AnalyticsAppStartCloseMonitor get() {
    AnalyticsAppStartCloseMonitor _result = new AnalyticsAppStartCloseMonitor();
    injectMembers(_result);
    return _result;
  }

  @Override
  public void injectMembers(final AnalyticsAppStartCloseMonitor _object) {
    // If attach has not run, the binding field is still null and this line throws a
    // NullPointerException.
    _object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
  }
}
