/*
 * Dagger member-injection binding that fills the five injected fields of VideoOverlayView. attach
 * looks up one binding per field from the linker, getDependencies reports them all, and
 * injectMembers copies each binding's value into the matching field. attach must run before
 * injectMembers, because the binding fields start out null.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class VideoOverlayView$$InjectAdapter extends Binding<VideoOverlayView>
    implements MembersInjector<VideoOverlayView> {
  private Binding<FolioViewGestureDetector> _gestureDetector;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<ThreadUtils> _threadUtils;

  public VideoOverlayView$$InjectAdapter() {
    // The null provide key and the "members/" key make this binding inject fields only, never
    // construct the view. NOT_SINGLETON means nothing is cached between injections.
    super(null, "members/com.adobe.dpspub.engage.android.content.overlays.VideoOverlayView", NOT_SINGLETON, VideoOverlayView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name, and VideoOverlayView is named as
    // the class requiring it.
    _gestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector", VideoOverlayView.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel", VideoOverlayView.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", VideoOverlayView.class);
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.adobe.dpspub.engage.android.content.MediaPlaybackManager", VideoOverlayView.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", VideoOverlayView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members set, not getBindings, because they fill fields rather than
    // constructor arguments.
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(VideoOverlayView object) {
    // The fields are assigned directly, so they must stay visible from this package. get() runs on
    // each injection, so unscoped bindings give each view its own instances.
    object._gestureDetector = _gestureDetector.get();
    object._folioViewModel = _folioViewModel.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._threadUtils = _threadUtils.get();
  }
}
