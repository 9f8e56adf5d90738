/*
 * Injects the seven service fields of GetFolioInfo through Dagger 1 bindings and then passes the
 * same object to the members binding of Operation, so fields declared on the superclass are filled
 * as well. attach must run before injectMembers, because every binding field stays null until the
 * linker supplies it. getDependencies reports the same eight bindings to the graph, so Dagger can
 * link and validate them before any injection happens.
 */
package com.adobe.dpspub.engage.android.library.operation;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.distribution.DistributionService;
import com.adobe.dpspub.engage.android.entitlement.EntitlementService;
import com.adobe.dpspub.engage.android.model.FolioFactory;
import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory;
import com.adobe.dpspub.engage.android.utils.RenditionUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger MembersInjector for class GetFolioInfo which injects fields
 *  and invokes Dagger's injector on supertypes.
 */
public final class GetFolioInfo$$InjectAdapter extends Binding<GetFolioInfo> implements MembersInjector<GetFolioInfo> {

  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<RenditionUtils> _renditionUtils;
  private Binding<DistributionService> _distributionService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<SettingsService> _settingsService;

  private Binding<Operation> supertype;

  public GetFolioInfo$$InjectAdapter() {
    // The provide key is null and the members key is used, so this binding only fills fields on an
    // existing GetFolioInfo and never constructs one. That fits here, because the constructor
    // takes a library model and a product id.
    super(null, "members/com.adobe.dpspub.engage.android.library.operation.GetFolioInfo", false, GetFolioInfo.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, so whatever the object graph binds for that type
    // is what gets injected.
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dpspub.engage.android.persistence.PersistenceManager", GetFolioInfo.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory", GetFolioInfo.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dpspub.engage.android.entitlement.EntitlementService", GetFolioInfo.class);
    _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.RenditionUtils", GetFolioInfo.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("com.adobe.dpspub.engage.android.distribution.DistributionService", GetFolioInfo.class);
    _folioFactory = (Binding<FolioFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.model.FolioFactory", GetFolioInfo.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", GetFolioInfo.class);
    // The members key of Operation asks for the superclass's field injector, not for an Operation
    // instance.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.adobe.dpspub.engage.android.library.operation.Operation", GetFolioInfo.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> dependencies) {
    dependencies.add(_persistenceManager);
    dependencies.add(_purchasingServiceFactory);
    dependencies.add(_entitlementService);
    dependencies.add(_renditionUtils);
    dependencies.add(_distributionService);
    dependencies.add(_folioFactory);
    dependencies.add(_settingsService);
    dependencies.add(supertype);
  }

  @Override
  public void injectMembers(GetFolioInfo object) {
    object._persistenceManager = _persistenceManager.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    object._entitlementService = _entitlementService.get();
    object._renditionUtils = _renditionUtils.get();
    object._distributionService = _distributionService.get();
    object._folioFactory = _folioFactory.get();
    object._settingsService = _settingsService.get();
    // The superclass injection runs after this class's own fields are assigned.
    supertype.injectMembers(object);
  }

}
