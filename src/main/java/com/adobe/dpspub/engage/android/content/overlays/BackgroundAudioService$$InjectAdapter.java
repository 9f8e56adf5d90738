package com.adobe.dpspub.engage.android.content.overlays;

import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link BackgroundAudioService} instances and
 * injects their members.
 */
public final class BackgroundAudioService$$InjectAdapter extends Binding<BackgroundAudioService> implements Provider<BackgroundAudioService>, MembersInjector<BackgroundAudioService> {
  /**
   * These are set in attach() and read in injectMembers(), so attach must run first.
   */
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  private Binding<OverlayFactory> _overlayFactory;

  public BackgroundAudioService$$InjectAdapter() {
    // Both keys are the fully qualified class name. The false argument marks the binding as not a
    // singleton, so each get() builds a new service.
    super("com.adobe.dpspub.engage.android.content.overlays.BackgroundAudioService", "members/com.adobe.dpspub.engage.android.content.overlays.BackgroundAudioService", false, BackgroundAudioService.class);
  }

  /**
   * Requests the bindings for the injected members from the linker.
   * 
   * @param linker The linker resolving the bindings.
   */
  @Override
  public void attach(Linker linker) {
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>)linker.requestBinding("com.adobe.dpspub.engage.android.content.MediaPlaybackManager", BackgroundAudioService.class);
    _overlayFactory = (Binding<OverlayFactory>)linker.requestBinding("com.adobe.dpspub.engage.android.content.overlays.OverlayFactory", BackgroundAudioService.class);
  }

  /**
   * Registers the member bindings as dependencies.
   * 
   * @param getBindings Bindings needed by {@link #get()}
   * @param injectMembersBindings Bindings needed by {@link #injectMembers(BackgroundAudioService)}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are listed, because get() uses the no-argument
    // constructor.
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(_overlayFactory);
  }

  @Override
  public BackgroundAudioService get() {
    BackgroundAudioService result = new BackgroundAudioService();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns the injected members from the attached bindings.
   * 
   * @param object The {@link BackgroundAudioService} to be updated.
   */
  @Override
  public void injectMembers(BackgroundAudioService object) {
    // The injected fields are package-private so this adapter, in the same package, can assign
    // them.
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    object._overlayFactory = _overlayFactory.get();
  }

}
