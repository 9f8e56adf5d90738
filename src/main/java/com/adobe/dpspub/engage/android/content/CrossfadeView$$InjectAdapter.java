package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing members injections
 */
public final class CrossfadeView$$InjectAdapter extends Binding<CrossfadeView>
  implements MembersInjector<CrossfadeView> {
  /**
   * Resolved in attach and read on every injectMembers call.
   */
  private Binding<ThreadUtils> _threadUtils;

  public CrossfadeView$$InjectAdapter() {
    // The provide key is null and singleton is false: this binding only injects the members of an
    // existing CrossfadeView.
    super(null, "members/com.adobe.dpspub.engage.android.content.CrossfadeView", false, CrossfadeView.class);
  }

  /**
   * Links the bindings required by this injector to the ones
   *
   * @param linker used to lookup bindings
   */
  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", CrossfadeView.class);
  }

  /**
   * Adds members to {@link getBindings} and {@link injectMembersBindings} as
   * required
   *
   * @param getBindings         injectable bindings
   * @param injectMembersBindings members-injection-only bindings
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Injects datamembers on {@code object}
   *
   * @param object to be injected
   */
  @Override
  public void injectMembers(CrossfadeView object) {
    // Reached from the CrossfadeView constructor, so attach must already have linked the binding.
    object._threadUtils = _threadUtils.get();
  }
}
