/*
 * Lets Dagger both construct and member-inject SettingsApi. attach resolves the TrackerService
 * binding and the JsApiService members binding. get builds the object through its constructor with
 * the resolved TrackerService, then calls injectMembers, which only fills superclass fields.
 * attach must run before get or injectMembers.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.MembersInjector} implementation for {@link com.adobe.dpspub.engage.android.jsapi.SettingsApi}.
 */
public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi>
    implements MembersInjector<SettingsApi>, Provider<SettingsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> jsApiServiceBinding;

  public SettingsApi$$InjectAdapter() {
    // Unlike a members-only adapter, this registers both a provide key and a members/ key, so
    // SettingsApi can be requested directly from the graph.
    super("com.adobe.dpspub.engage.android.jsapi.SettingsApi", "members/com.adobe.dpspub.engage.android.jsapi.SettingsApi", false, SettingsApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dpspub.engage.android.analytics.TrackerService", SettingsApi.class);
    jsApiServiceBinding = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // TrackerService is a get dependency because it is passed to the constructor. The superclass
    // members binding is a members-injection dependency.
    getBindings.add(trackerService);
    injectMembersBindings.add(jsApiServiceBinding);
  }

  @Override public SettingsApi get() {
    SettingsApi result = new SettingsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(SettingsApi object) {
    jsApiServiceBinding.injectMembers(object);
  }

}
