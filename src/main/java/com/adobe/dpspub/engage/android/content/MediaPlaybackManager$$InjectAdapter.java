package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from a {@link Binding} to members of {@link MediaPlaybackManager}.
 */
public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager> implements MembersInjector<MediaPlaybackManager>, Provider<MediaPlaybackManager> {
  /**
   * Dagger adapter that fills MediaPlaybackManager's two injected fields.
   */
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // Arguments are the provide key, the members key and the singleton flag, matching @Singleton.
    super("com.adobe.dpspub.engage.android.content.MediaPlaybackManager", "members/com.adobe.dpspub.engage.android.content.MediaPlaybackManager", true, MediaPlaybackManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies.
   */
  @Override public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the types bound in the graph.
    _activityLifecycleService = (Binding<ActivityLifecycleService>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.ActivityLifecycleService", MediaPlaybackManager.class);
    _mediaUtils = (Binding<MediaUtils>)linker.requestBinding("com.adobe.dpspub.engage.android.utils.MediaUtils", MediaPlaybackManager.class);
  }

  /**
   * Returns the binding's direct dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections, so getBindings stays empty.
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_mediaUtils);
  }

  /**
   * Returns a fully-injected instance of {@link MediaPlaybackManager}.
   */
  @Override public MediaPlaybackManager get() {
    // The constructor may already inject from the application graph and subscribe to the paused
    // signal. If it could not, injectMembers sets the fields afterwards, but the subscription is
    // never made.
    MediaPlaybackManager result = new MediaPlaybackManager();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code javax.inject.}-annotated fields in {@code object}.
   */
  @Override public void injectMembers(MediaPlaybackManager object) {
    object._activityLifecycleService = _activityLifecycleService.get();
    object._mediaUtils = _mediaUtils.get();
  }
}
