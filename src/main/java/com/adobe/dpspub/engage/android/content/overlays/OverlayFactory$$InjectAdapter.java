/*
 * Builds the OverlayFactory instance for a Dagger object graph and fills its thirteen injected
 * fields. attach looks up one Binding per dependency by its fully qualified type name.
 * getDependencies reports those same bindings to the graph. get creates the factory with its
 * no-argument constructor and then runs injectMembers, which copies each binding's value into the
 * matching package-private field. attach has to run before get or injectMembers, because until
 * then every Binding field here is null.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.RendererFactory;
import com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.pdf.PdfManager;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.BitmapUtils;
import com.adobe.dpspub.engage.android.utils.MediaUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code OverlayFactory}.  Use of this binder (as opposed to regular
 * constructor injection) enables {@code OverlayFactory} to be injected without being the
 * explicit target of an {@code ObjectGraph#inject} call.
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory>
      implements MembersInjector<OverlayFactory>, Provider<OverlayFactory>
{
   /**
    * Each Binding field holds the resolved binding for one OverlayFactory field of the same name;
    * attach sets it and injectMembers reads it.
    */
   private Binding<RendererFactory> _rendererFactory;
   private Binding<FolioViewUtils> _folioViewUtils;
   private Binding<BitmapFactory> _bitmapFactory;
   private Binding<PdfManager> _pdfManager;
   private Binding<FolioViewModel> _folioViewModel;
   private Binding<ThreadUtils> _threadUtils;
   private Binding<SignalFactory> _signalFactory;
   private Binding<ActivityLifecycleService> _activityLifecycleService;
   private Binding<OverlayBindingActionService> _bindingService;
   private Binding<BitmapUtils> _bitmapUtils;
   private Binding<BackgroundExecutor> _executor;
   private Binding<MediaPlaybackManager> _mediaManager;
   private Binding<MediaUtils> _mediaUtils;

   public OverlayFactory$$InjectAdapter()
   {
      // The arguments are, in order: the provide key (the class name), the members-injection key
      // (the same name with a "members/" prefix), the singleton flag set to true to match the
      // @Singleton on OverlayFactory, and the class that requires these bindings.
      super("com.adobe.dpspub.engage.android.content.overlays.OverlayFactory", "members/com.adobe.dpspub.engage.android.content.overlays.OverlayFactory", true, OverlayFactory.class);
   }

   /**
    * Used internally to link bindings/providers together at run time
    * according to their dependency graph.
    */
   @Override public void attach(Linker linker)
   {
      // Keys are plain fully qualified class names with no qualifier, so each dependency must be
      // bound under exactly that type. OverlayFactory.class is passed as the requirer, so a lookup
      // failure names it. The casts are unchecked and rely on the linker returning a binding of
      // the named type.
      _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.content.RendererFactory", OverlayFactory.class);
      _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", OverlayFactory.class);
      _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.image.BitmapFactory", OverlayFactory.class);
      _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.adobe.dpspub.engage.android.pdf.PdfManager", OverlayFactory.class);
      _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel", OverlayFactory.class);
      _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", OverlayFactory.class);
      _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", OverlayFactory.class);
      _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.ActivityLifecycleService", OverlayFactory.class);
      _bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("com.adobe.dpspub.engage.android.content.overlays.binding.OverlayBindingActionService", OverlayFactory.class);
      _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.BitmapUtils", OverlayFactory.class);
      _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", OverlayFactory.class);
      _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.adobe.dpspub.engage.android.content.MediaPlaybackManager", OverlayFactory.class);
      _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.MediaUtils", OverlayFactory.class);
   }

   /**
    * Used internally obtain dependency information, such as for cyclical
    * graph detection.
    */
   @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
   {
      // Every dependency goes into injectMembersBindings and none into getBindings. All of them
      // are field injections; the constructor takes no arguments. A new @Inject field in
      // OverlayFactory needs a matching line here, in attach and in injectMembers.
      injectMembersBindings.add(_rendererFactory);
      injectMembersBindings.add(_folioViewUtils);
      injectMembersBindings.add(_bitmapFactory);
      injectMembersBindings.add(_pdfManager);
      injectMembersBindings.add(_folioViewModel);
      injectMembersBindings.add(_threadUtils);
      injectMembersBindings.add(_signalFactory);
      injectMembersBindings.add(_activityLifecycleService);
      injectMembersBindings.add(_bindingService);
      injectMembersBindings.add(_bitmapUtils);
      injectMembersBindings.add(_executor);
      injectMembersBindings.add(_mediaManager);
      injectMembersBindings.add(_mediaUtils);
   }

   /**
    * Returns a fully-injected instance of {@code OverlayFactory}.
    */
   @Override public OverlayFactory get()
   {
      // Each call builds a new object and injects it fully before returning it, so callers never
      // see an OverlayFactory with null dependencies.
      OverlayFactory result = new OverlayFactory();
      injectMembers(result);
      return result;
   }

   /**
    * Injects any {@code @Inject} annotated fields in the given instance.
    */
   @Override public void injectMembers(OverlayFactory object)
   {
      // The writes reach the fields directly because OverlayFactory declares them package-private
      // in this same package. Renaming or privatising any of them breaks this method.
      object._rendererFactory = _rendererFactory.get();
      object._folioViewUtils = _folioViewUtils.get();
      object._bitmapFactory = _bitmapFactory.get();
      object._pdfManager = _pdfManager.get();
      object._folioViewModel = _folioViewModel.get();
      object._threadUtils = _threadUtils.get();
      object._signalFactory = _signalFactory.get();
      object._activityLifecycleService = _activityLifecycleService.get();
      object._bindingService = _bindingService.get();
      object._bitmapUtils = _bitmapUtils.get();
      object._executor = _executor.get();
      object._mediaManager = _mediaManager.get();
      object._mediaUtils = _mediaUtils.get();
   }
}
