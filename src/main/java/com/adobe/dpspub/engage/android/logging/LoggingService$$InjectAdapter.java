package com.adobe.dpspub.engage.android.logging;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.utils.DeviceUtils;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<LoggingService>} used to inject members into instances of {@link LoggingService}.
 */
@SuppressWarnings("unchecked")
public final class LoggingService$$InjectAdapter extends Binding<LoggingService> implements MembersInjector<LoggingService>, Provider<LoggingService> {
  private Binding<SettingsService> _settingsService;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<HttpUtils> _httpUtils;
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public LoggingService$$InjectAdapter() {
    // The true flag makes this binding a singleton, matching @Singleton on the class, so get()
    // runs once per graph.
    super("com.adobe.dpspub.engage.android.logging.LoggingService", "members/com.adobe.dpspub.engage.android.logging.LoggingService", true, LoggingService.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime according to their
   * dependencies (uses the {@link Linker}).
   */
  @Override
  public void attach(Linker linker) {
    _settingsService = (Binding<SettingsService>)linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", LoggingService.class);
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.DeviceUtils", LoggingService.class);
    _httpUtils = (Binding<HttpUtils>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.HttpUtils", LoggingService.class);
    _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", LoggingService.class);
  }

  /**
   * Returns the bindings that this binding depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings are member injections, because the @Inject constructor takes no arguments.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_backgroundExecutor);
  }

  /**
   * Creates a new instance and injects its {@code @Inject} annotated fields.
   */
  @Override
  public LoggingService get() {
    // The object is built with its empty constructor first. Its fields stay null until
    // injectMembers runs.
    LoggingService result = new LoggingService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(LoggingService object) {
    object._settingsService = _settingsService.get();
    object._deviceUtils = _deviceUtils.get();
    object._httpUtils = _httpUtils.get();
    object._backgroundExecutor = _backgroundExecutor.get();
  }

}
