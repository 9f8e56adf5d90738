/*
 * Dagger members injection for LibraryUpdate, filling its seven injected service fields and then
 * those of its Operation superclass. attach must run first: it asks the linker for one binding per
 * field type, plus the Operation members binding. getDependencies hands all eight to the graph.
 * injectMembers then fills each field from its binding's get() and delegates the rest to the
 * superclass binding.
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
 * A dagger adapter to provide members injection to {@link LibraryUpdate}. This should not
 * need to be invoked directly, as it will be called automatically as part of
 * ObjectGraph#inject.
 */
public final class LibraryUpdate$$InjectAdapter extends Binding<LibraryUpdate> 
                                                   implements MembersInjector<LibraryUpdate>
{

  /**
   * Each binding stays null until attach runs, so calling injectMembers before linking would throw
   * a NullPointerException.
   */
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<RenditionUtils> _renditionUtils;
  private Binding<DistributionService> _distributionService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<SettingsService> _settingsService;
  /**
   * Members-only binding for Operation, used to inject the fields LibraryUpdate inherits.
   */
  private Binding<Operation> supertype;

  public LibraryUpdate$$InjectAdapter() {
    // The null provide key registers this adapter only under its "members/" key, so it injects
    // existing objects rather than constructing them.
    super(null, "members/com.adobe.dpspub.engage.android.library.operation.LibraryUpdate", NOT_SINGLETON,
        LibraryUpdate.class);
  }
  
  @Override
  public void attach(Linker linker) {
      _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dpspub.engage.android.persistence.PersistenceManager", LibraryUpdate.class);
      _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.purchasing.PurchasingServiceFactory", LibraryUpdate.class);
      _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.adobe.dpspub.engage.android.entitlement.EntitlementService", LibraryUpdate.class);
      _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.RenditionUtils", LibraryUpdate.class);
      _distributionService = (Binding<DistributionService>) linker.requestBinding("com.adobe.dpspub.engage.android.distribution.DistributionService", LibraryUpdate.class);
      _folioFactory = (Binding<FolioFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.model.FolioFactory", LibraryUpdate.class);
      _settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", LibraryUpdate.class);
      // The "members/" prefix requests field injection instead of an instance, and the false flag
      // lets Operation resolve even if it declares no injections.
      supertype = (Binding<Operation>) linker.requestBinding(
          "members/com.adobe.dpspub.engage.android.library.operation.Operation", LibraryUpdate.class,
          false, /* library */ true);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All eight bindings are reported as member-injection dependencies, because none is needed
      // to construct LibraryUpdate.
      injectMembersBindings.add(_persistenceManager);
      injectMembersBindings.add(_purchasingServiceFactory);
      injectMembersBindings.add(_entitlementService);
      injectMembersBindings.add(_renditionUtils);
      injectMembersBindings.add(_distributionService);
      injectMembersBindings.add(_folioFactory);
      injectMembersBindings.add(_settingsService);

      injectMembersBindings.add(supertype);
  }
  
  @Override
  public void injectMembers(LibraryUpdate object) {
      // NOT_SINGLETON applies to this adapter, but whether get() returns a shared or fresh
      // instance depends on each dependency's own binding.
      object._persistenceManager = _persistenceManager.get();
      object._purchasingServiceFactory = _purchasingServiceFactory.get();
      object._entitlementService = _entitlementService.get();
      object._renditionUtils = _renditionUtils.get();
      object._distributionService = _distributionService.get();
      object._folioFactory = _folioFactory.get();
      object._settingsService = _settingsService.get();
      // The superclass fields are injected after the subclass fields, so Operation's members are
      // filled last on the same object.
      supertype.injectMembers(object);
  }
}
