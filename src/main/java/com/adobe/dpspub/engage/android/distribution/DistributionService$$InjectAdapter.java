/*
 * Lets a Dagger 1 object graph build and fill in DistributionService instances. The graph calls
 * attach first, which looks up one binding per dependency by its fully qualified type name and
 * keeps it in a field. getDependencies then reports the constructor dependency under getBindings
 * and the eight field dependencies under injectMembersBindings. get builds the service from the
 * SignalFactory binding and passes it to injectMembers, which assigns the eight package-visible
 * fields, so attach must have run before either get or injectMembers.
 */
package com.adobe.dpspub.engage.android.distribution;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.logging.LoggingService;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory;
import com.adobe.dpspub.engage.android.utils.TimeUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an injection of a Member.
 */
public final class DistributionService$$InjectAdapter extends Binding<DistributionService>
        implements MembersInjector<DistributionService>, Provider<DistributionService> {
  /**
   * One binding per dependency; each stays null until attach assigns it, and get and injectMembers
   * read values through it.
   */
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<BitmapFactory> bitmapFactoryBinding;
  private Binding<DeviceUtils> deviceUtilsBinding;
  private Binding<HttpUtils> httpUtilsBinding;
  private Binding<EntitlementService> entitlementServiceBinding;
  private Binding<SharedPreferencesFactory> sharedPreferencesFactoryBinding;
  private Binding<TimeUtils> timeUtilsBinding;
  private Binding<LoggingService> loggingServiceBinding;

  public DistributionService$$InjectAdapter() {
    // Passes the provide key, the members key (the type name prefixed with members/), true so the
    // binding is a singleton in line with the @Singleton on the service, and the class that
    // requires it.
    super("com.adobe.dpspub.engage.android.distribution.DistributionService", "members/com.adobe.dpspub.engage.android.distribution.DistributionService", true, DistributionService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each lookup names DistributionService as the requester, so a missing binding is reported
    // against it; the unchecked casts rely on each key naming the same type as its field.
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", DistributionService.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", DistributionService.class);
    bitmapFactoryBinding = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.image.BitmapFactory", DistributionService.class);
    deviceUtilsBinding = (Binding<DeviceUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.DeviceUtils", DistributionService.class);
    httpUtilsBinding = (Binding<HttpUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.HttpUtils", DistributionService.class);
    entitlementServiceBinding = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dpspub.engage.android.entitlement.EntitlementService", DistributionService.class);
    sharedPreferencesFactoryBinding = (Binding<SharedPreferencesFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.SharedPreferencesFactory", DistributionService.class);
    timeUtilsBinding = (Binding<TimeUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.TimeUtils", DistributionService.class);
    loggingServiceBinding = (Binding<LoggingService>) linker.requestBinding("com.adobe.dpspub.engage.android.logging.LoggingService", DistributionService.class);
  }

  /**
   * Add this binding's direct dependencies to the given set.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // SignalFactory goes to getBindings because it is a constructor argument needed to create the
    // instance; the other eight are only needed to fill fields.
    getBindings.add(signalFactoryBinding);
    injectMembersBindings.add(settingsServiceBinding);
    injectMembersBindings.add(bitmapFactoryBinding);
    injectMembersBindings.add(deviceUtilsBinding);
    injectMembersBindings.add(httpUtilsBinding);
    injectMembersBindings.add(entitlementServiceBinding);
    injectMembersBindings.add(sharedPreferencesFactoryBinding);
    injectMembersBindings.add(timeUtilsBinding);
    injectMembersBindings.add(loggingServiceBinding);
  }

  /**
   * Fills in the injected fields of the given instance.
   */
  @Override
  public void injectMembers(DistributionService object) {
    // Overwrites whatever the fields hold, so calling this twice on one object replaces every
    // injected dependency with the graph's current value.
    object._settingsService = settingsServiceBinding.get();
    object._bitmapFactory = bitmapFactoryBinding.get();
    object._deviceUtils = deviceUtilsBinding.get();
    object._httpUtils = httpUtilsBinding.get();
    object._entitlementService = entitlementServiceBinding.get();
    object._sharedPreferencesFactory = sharedPreferencesFactoryBinding.get();
    object._timeUtils = timeUtilsBinding.get();
    object._loggingService = loggingServiceBinding.get();
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public DistributionService get() {
    // Construction comes before injection, so the DistributionService constructor sees only the
    // SignalFactory, while the injected fields are still null.
    DistributionService result = new DistributionService(signalFactoryBinding.get());
    injectMembers(result);
    return result;
  }
}
