/*
 * Dagger members injector for FolioPurchase. attach requests bindings for the entitlement service,
 * tracker service, purchasing service factory and persistence manager, plus the members binding of
 * the Operation superclass. getDependencies reports all five to the graph. injectMembers assigns
 * the four services to an existing FolioPurchase and then delegates to the superclass binding.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to members/com.adobe.dpspub.engage.android.library.operation.FolioPurchase
 */
public final class FolioPurchase$$InjectAdapter extends Binding<FolioPurchase> implements MembersInjector<FolioPurchase> {
    private Binding<EntitlementService> _entitlementService;
    private Binding<TrackerService> _trackerService;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<Operation> supertype;

    public FolioPurchase$$InjectAdapter() {
        // A null provide key means this binding only injects fields into a FolioPurchase built
        // elsewhere; false marks it as not a singleton.
        super(null, "members/com.adobe.dpspub.engage.android.library.operation.FolioPurchase", false, FolioPurchase.class);
    }
    @Override public void attach(Linker linker) {
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dpspub.engage.android.entitlement.EntitlementService", FolioPurchase.class);
        _trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dpspub.engage.android.analytics.TrackerService", FolioPurchase.class);
        _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory", FolioPurchase.class);
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dpspub.engage.android.persistence.PersistenceManager", FolioPurchase.class);
        // Uses the superclass members key, so Operation's own injected fields are filled by that
        // class's own adapter.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dpspub.engage.android.library.operation.Operation", FolioPurchase.class, false, true);
    }
    @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
        injectMembers.add(_entitlementService);
        injectMembers.add(_trackerService);
        injectMembers.add(_purchasingServiceFactory);
        injectMembers.add(_persistenceManager);
        // All five are reported as member-injection dependencies; none is listed under get, since
        // this binding builds no instance.
        injectMembers.add(supertype);
    }
    @Override public void injectMembers(FolioPurchase object) {
        object._entitlementService = _entitlementService.get();
        object._trackerService = _trackerService.get();
        object._purchasingServiceFactory = _purchasingServiceFactory.get();
        object._persistenceManager = _persistenceManager.get();
        // Superclass injection runs last, after the four subclass fields are set on the same
        // object.
        supertype.injectMembers(object);
    }
}
