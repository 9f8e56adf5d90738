/*
 * Dagger binding that builds TrackerServiceUtils by constructor injection. attach looks up the
 * AlertUtils and PreferencesService bindings, getDependencies reports them, and get passes their
 * current instances to the constructor. attach must run before get, because both fields stay null
 * until then.
 */
package com.adobe.dpspub.engage.android.analytics;

import com.adobe.dpspub.engage.android.utils.AlertUtils;
import com.adobe.dpspub.engage.android.utils.PreferencesService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for
 * {@code com.adobe.dpspub.engage.android.analytics.TrackerServiceUtils}.
 */
public final class TrackerServiceUtils$$InjectAdapter extends Binding<TrackerServiceUtils> implements Provider<TrackerServiceUtils> {

  private Binding<AlertUtils> alertUtils;

  private Binding<PreferencesService> preferenceService;

  public TrackerServiceUtils$$InjectAdapter() {
    // Passes the provide key, the members key, a singleton flag of true to match the class's
    // @Singleton, and the class that requires the binding.
    super("com.adobe.dpspub.engage.android.analytics.TrackerServiceUtils", "members/com.adobe.dpspub.engage.android.analytics.TrackerServiceUtils", true, TrackerServiceUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.AlertUtils", TrackerServiceUtils.class);
    preferenceService = (Binding<PreferencesService>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.PreferencesService", TrackerServiceUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(alertUtils);
    getBindings.add(preferenceService);
  }

  @Override
  public TrackerServiceUtils get() {
    return new TrackerServiceUtils(alertUtils.get(), preferenceService.get());
  }

}
