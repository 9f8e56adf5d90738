/*
 * Dagger binding that builds AnalyticsFolioController and fills its package-private FolioViewUtils
 * and TrackerService fields. attach must run before get or injectMembers, since it requests both
 * bindings from the Linker; getDependencies reports the same two for graph checks. get creates the
 * controller with its no-argument constructor and passes it to injectMembers, which reads each
 * field from its binding.
 */
package com.adobe.dpspub.engage.android.analytics;

import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsFolioController$$InjectAdapter extends Binding<AnalyticsFolioController> implements MembersInjector<AnalyticsFolioController>, Provider<AnalyticsFolioController> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<TrackerService> _trackerService;

  public AnalyticsFolioController$$InjectAdapter() {
    // The true singleton flag matches the @Singleton on the controller, so the graph keeps one
    // instance.
    super("com.adobe.dpspub.engage.android.analytics.AnalyticsFolioController",
        "members/com.adobe.dpspub.engage.android.analytics.AnalyticsFolioController", true,
        AnalyticsFolioController.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(final Linker linker) {
    // Each binding is looked up by the fully qualified class name as key, with the controller
    // class named as the requester.
    _folioViewUtils =
        (Binding<FolioViewUtils>) linker.requestBinding(
            "com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils",
            AnalyticsFolioController.class);
    _trackerService =
        (Binding<TrackerService>) linker.requestBinding(
            "com.adobe.dpspub.engage.android.analytics.TrackerService",
                AnalyticsFolioController.class);
  }

  @Override
  public void getDependencies(final Set<Binding<?>> injectables, final Set<Binding<?>> dependencies) {
    dependencies.add(_folioViewUtils);
    // Both bindings must be listed here, or the graph checks would not know the controller needs
    // them.
    dependencies.add(_trackerService);
  }

  @Override
  public AnalyticsFolioController get() {
    AnalyticsFolioController _result = new AnalyticsFolioController();
    injectMembers(_result);
    return _result;
  }

  @Override
  public void injectMembers(final AnalyticsFolioController _object) {
    // Both fields are filled from their bindings' scopes; calling this before attach throws a
    // NullPointerException.
    _object._folioViewUtils = _folioViewUtils.get();
    _object._trackerService = _trackerService.get();
  }
}
