/*
 * Supplies Dagger with a members binding for TocListItemView. attach asks the linker for the
 * BitmapFactory binding, and getDependencies lists it among the member-injection dependencies.
 * injectMembers stores its value in the view's _bitmapFactory field, so attach has to run before
 * injectMembers.
 */
package com.adobe.dpspub.engage.android.folioview.toc;

import com.adobe.dpspub.engage.android.image.BitmapFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TocListItemView$$InjectAdapter extends Binding<TocListItemView> implements MembersInjector<TocListItemView> {
  private Binding<BitmapFactory> _bitmapFactory;

  public TocListItemView$$InjectAdapter() {
    super(null, "members/com.adobe.dpspub.engage.android.folioview.toc.TocListItemView", NOT_SINGLETON, TocListItemView.class);
  }

  @Override
  public void attach(Linker linker) {
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.image.BitmapFactory", TocListItemView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_bitmapFactory);
  }

  @Override
  public void injectMembers(TocListItemView object) {
    object._bitmapFactory = _bitmapFactory.get();
  }

}
