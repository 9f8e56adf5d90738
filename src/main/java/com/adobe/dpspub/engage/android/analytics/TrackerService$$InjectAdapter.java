/*
 * Dagger binding that creates TrackerService and fills its injected fields. attach resolves every
 * dependency by its fully qualified key string, and it must run before get or injectMembers,
 * because until then the binding fields are null. getDependencies reports those bindings to the
 * linker. get then calls the two-argument constructor and injects the six annotated fields.
 */
package com.adobe.dpspub.engage.android.analytics;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.NetworkUtils;
import com.adobe.dpspub.engage.android.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding for TrackerService: provides instances and injects its members.
 */
public final class TrackerService$$InjectAdapter extends Binding<TrackerService> implements MembersInjector<TrackerService>, Provider<TrackerService> {
  private Binding<PreferencesService> preferenceServiceParam;
  private Binding<SignalFactory> signalFactoryParam;
  private Binding<SettingsService> settingsServiceField;
  private Binding<SignalFactory> signalFactoryField;
  private Binding<OmnitureTracker> defaultTrackerField;
  private Binding<DeviceUtils> deviceUtilsField;
  private Binding<NetworkUtils> networkUtilsField;
  private Binding<PreferencesService> preferenceServiceField;

  public TrackerService$$InjectAdapter() {
    // The first key provides instances and the second injects members; true makes the binding a
    // singleton, matching the @Singleton on TrackerService.
    super("com.adobe.dpspub.engage.android.analytics.TrackerService", "members/com.adobe.dpspub.engage.android.analytics.TrackerService", true, TrackerService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The Param bindings feed the constructor and the Field bindings feed member injection, so
    // SignalFactory and PreferencesService are each requested twice under the same key.
    preferenceServiceParam = (Binding<PreferencesService>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.PreferencesService", TrackerService.class);
    signalFactoryParam = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", TrackerService.class);
    settingsServiceField = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", TrackerService.class);
    signalFactoryField = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", TrackerService.class);
    defaultTrackerField = (Binding<OmnitureTracker>) linker.requestBinding("com.adobe.dpspub.engage.android.analytics.OmnitureTracker", TrackerService.class);
    deviceUtilsField = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.DeviceUtils", TrackerService.class);
    networkUtilsField = (Binding<NetworkUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.NetworkUtils", TrackerService.class);
    preferenceServiceField = (Binding<PreferencesService>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.PreferencesService", TrackerService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor bindings are needed to create the object, while member bindings are only needed
    // to fill it, so they go into separate sets.
    getBindings.add(preferenceServiceParam);
    getBindings.add(signalFactoryParam);
    injectMembersBindings.add(settingsServiceField);
    injectMembersBindings.add(signalFactoryField);
    injectMembersBindings.add(defaultTrackerField);
    injectMembersBindings.add(deviceUtilsField);
    injectMembersBindings.add(networkUtilsField);
    injectMembersBindings.add(preferenceServiceField);
  }

  @Override
  public TrackerService get() {
    // The constructor runs with its fields still unset. It registers lifecycle and preference
    // callbacks, which read the injected fields, so it is the later injectMembers call that gives
    // them their values.
    TrackerService result = new TrackerService(preferenceServiceParam.get(), signalFactoryParam.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TrackerService object) {
    // These are direct writes to package-private fields. _signalFactory and _preferenceService
    // replace the values the constructor stored with values from the same keys.
    object._settingsService = settingsServiceField.get();
    object._signalFactory = signalFactoryField.get();
    object._defaultTracker = defaultTrackerField.get();
    object._deviceUtils = deviceUtilsField.get();
    object._networkUtils = networkUtilsField.get();
    object._preferenceService = preferenceServiceField.get();
  }
}
