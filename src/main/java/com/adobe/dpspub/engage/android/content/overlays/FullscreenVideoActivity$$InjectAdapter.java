package com.adobe.dpspub.engage.android.content.overlays;

import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing members of an instance of {@code FullscreenVideoActivity}.
 */
public final class FullscreenVideoActivity$$InjectAdapter extends Binding<FullscreenVideoActivity> implements MembersInjector<FullscreenVideoActivity>, javax.inject.Provider<FullscreenVideoActivity> {
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<DpsActivity> _dpsActivity;

  public FullscreenVideoActivity$$InjectAdapter() {
    // The first key provides instances; the "members/" key injects fields. NOT_SINGLETON makes
    // each get() build a new activity.
    super("com.adobe.dpspub.engage.android.content.overlays.FullscreenVideoActivity", "members/com.adobe.dpspub.engage.android.content.overlays.FullscreenVideoActivity", NOT_SINGLETON, FullscreenVideoActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel", FullscreenVideoActivity.class);
    // The superclass members binding is requested so that DpsActivity's own injected fields are
    // filled as well.
    _dpsActivity = (Binding<DpsActivity>)linker.requestBinding("members/com.adobe.dpspub.engage.android.utils.DpsActivity", FullscreenVideoActivity.class, false, true);
  }

  /**
   * Used internally to get dependencies according to the dependency graph.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_dpsActivity);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override public FullscreenVideoActivity get() {
    // The no-arg constructor already injects from the application graph. injectMembers then sets
    // the fields again from this binding.
    FullscreenVideoActivity result = new FullscreenVideoActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying their dependencies. Also invokes any {@code @Inject}
   * annotated no arg methods.
   */
  @Override public void injectMembers(FullscreenVideoActivity object) {
    object._folioViewModel = _folioViewModel.get();
    // Superclass members are injected after this class's own field.
    _dpsActivity.injectMembers(object);
  }

}
