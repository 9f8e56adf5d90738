/*
 * Dagger binding that builds AnalyticsApi: attach resolves a TrackerService binding and the
 * members binding of JsApiService, and get constructs the object with the tracker before running
 * the JsApiService member injection on it. attach must run before getDependencies, get or
 * injectMembers, because the two binding fields stay null until it does.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.adobe.dpspub.engage.android.jsapi.AnalyticsApi}
 */
public final class AnalyticsApi$$InjectAdapter
        extends Binding<AnalyticsApi>
        implements Provider<AnalyticsApi>, MembersInjector<AnalyticsApi> {
    private Binding<TrackerService> trackerService;
    private Binding<JsApiService> supertype;

    public AnalyticsApi$$InjectAdapter() {
        // The true flag marks the binding as singleton, matching @Singleton on AnalyticsApi.
        super("com.adobe.dpspub.engage.android.jsapi.AnalyticsApi", "members/com.adobe.dpspub.engage.android.jsapi.AnalyticsApi", true, com.adobe.dpspub.engage.android.jsapi.AnalyticsApi.class);
    }

    @Override
    public void attach(Linker linker) {
        trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dpspub.engage.android.analytics.TrackerService", com.adobe.dpspub.engage.android.jsapi.AnalyticsApi.class);
        // The members/ key requests an injector for JsApiService fields rather than a provider of
        // JsApiService.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.JsApiService", com.adobe.dpspub.engage.android.jsapi.AnalyticsApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(trackerService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public com.adobe.dpspub.engage.android.jsapi.AnalyticsApi get() {
        com.adobe.dpspub.engage.android.jsapi.AnalyticsApi result = new com.adobe.dpspub.engage.android.jsapi.AnalyticsApi(trackerService.get());
        // Skipping this would leave any members that JsApiService declares for injection unset on
        // objects made through get.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.adobe.dpspub.engage.android.jsapi.AnalyticsApi object) {
        supertype.injectMembers(object);
    }

}
