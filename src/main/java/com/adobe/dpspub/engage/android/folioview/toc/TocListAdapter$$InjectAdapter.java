/*
 * Supplies Dagger with a members binding for TocListAdapter. attach asks the linker for the
 * ThreadUtils binding, and getDependencies reports it as a member-injection dependency.
 * injectMembers then copies its value into the adapter's _threadUtils field, so attach has to run
 * before injectMembers.
 */
package com.adobe.dpspub.engage.android.folioview.toc;

import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TocListAdapter$$InjectAdapter extends Binding<TocListAdapter> implements MembersInjector<TocListAdapter> {
  private Binding<ThreadUtils> _threadUtils;

  public TocListAdapter$$InjectAdapter() {
    super(null, "members/com.adobe.dpspub.engage.android.folioview.toc.TocListAdapter", NOT_SINGLETON, TocListAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", TocListAdapter.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(TocListAdapter object) {
    object._threadUtils = _threadUtils.get();
  }

}
