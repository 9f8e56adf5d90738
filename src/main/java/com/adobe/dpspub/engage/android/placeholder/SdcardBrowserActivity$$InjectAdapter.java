/*
 * Dagger 1 binding that both constructs SdcardBrowserActivity and fills its injected fields.
 * attach must run first: it resolves the TrackerService, FolioOpenController and DpsActivity
 * members bindings, and each field here is null until then. injectMembers sets the two activity
 * fields and then passes the same object to the DpsActivity binding, so the superclass's injected
 * members are filled too; get does the same on a new instance.
 */
package com.adobe.dpspub.engage.android.placeholder;

import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.library.FolioOpenController;
import com.adobe.dpspub.engage.android.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for {@code
 * com.adobe.dpspub.engage.android.placeholder.SdcardBrowserActivity} that handles field and
 * constructor dependencies.
 */
public final class SdcardBrowserActivity$$InjectAdapter extends Binding<SdcardBrowserActivity>
    implements MembersInjector<SdcardBrowserActivity>, Provider<SdcardBrowserActivity> {
  private Binding<TrackerService> _trackerService;
  private Binding<FolioOpenController> _folioOpenController;
  private Binding<DpsActivity> supertype;

  public SdcardBrowserActivity$$InjectAdapter() {
    // Registers under both the provide key and the members key; false marks it as not a singleton,
    // so each get call builds a new activity.
    super("com.adobe.dpspub.engage.android.placeholder.SdcardBrowserActivity", "members/com.adobe.dpspub.engage.android.placeholder.SdcardBrowserActivity", false, SdcardBrowserActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dpspub.engage.android.analytics.TrackerService", SdcardBrowserActivity.class);
    _folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("com.adobe.dpspub.engage.android.library.FolioOpenController", SdcardBrowserActivity.class);
    // Requested by members key, because only the superclass's fields are injected and no separate
    // DpsActivity is ever built.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.adobe.dpspub.engage.android.utils.DpsActivity", SdcardBrowserActivity.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_folioOpenController);
    // None of these goes into getBindings, because the no-argument constructor needs nothing.
    injectMembersBindings.add(supertype);
  }

  @Override
  public SdcardBrowserActivity get() {
    SdcardBrowserActivity result = new SdcardBrowserActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SdcardBrowserActivity object) {
    object._trackerService = _trackerService.get();
    object._folioOpenController = _folioOpenController.get();
    supertype.injectMembers(object);
  }

}
