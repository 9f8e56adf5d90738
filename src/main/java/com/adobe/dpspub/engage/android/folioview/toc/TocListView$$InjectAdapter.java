/*
 * Supplies Dagger with a members binding for TocListView that covers three fields: FolioViewModel,
 * NavigationController and FolioViewUtils. attach looks up each binding by type name from the
 * linker, and getDependencies registers all three as member-injection dependencies. injectMembers
 * then assigns their current values to the view's fields.
 */
package com.adobe.dpspub.engage.android.folioview.toc;

import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.controller.NavigationController;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TocListView$$InjectAdapter extends Binding<TocListView> implements MembersInjector<TocListView> {
  private Binding<FolioViewModel> _viewModel;
  private Binding<NavigationController> _navController;
  private Binding<FolioViewUtils> _folioViewUtils;

  public TocListView$$InjectAdapter() {
    super(null, "members/com.adobe.dpspub.engage.android.folioview.toc.TocListView", NOT_SINGLETON, TocListView.class);
  }

  @Override
  public void attach(Linker linker) {
    // The bindings are requested with TocListView.class as the requester and stay null until this
    // runs, so injectMembers depends on it.
    _viewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel", TocListView.class);
    _navController = (Binding<NavigationController>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.NavigationController", TocListView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", TocListView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_viewModel);
    injectMembersBindings.add(_navController);
    injectMembersBindings.add(_folioViewUtils);
  }

  @Override
  public void injectMembers(TocListView object) {
    // TocListView's constructor reads _viewModel right after injection, so this field must be
    // filled here.
    object._viewModel = _viewModel.get();
    object._navController = _navController.get();
    object._folioViewUtils = _folioViewUtils.get();
  }

}
