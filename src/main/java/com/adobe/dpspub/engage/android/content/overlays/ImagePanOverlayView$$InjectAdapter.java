/*
 * Dagger members-injection binding that fills the three injected fields of an existing
 * ImagePanOverlayView. attach looks up each dependency binding by its key string through the
 * Linker. getDependencies reports those bindings as members-injection dependencies. injectMembers
 * then copies each binding's current value into the matching package-visible field, so attach must
 * have run first.
 */
package com.adobe.dpspub.engage.android.content.overlays;

import com.adobe.dpspub.engage.android.content.RendererFactory;
import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injected dependency and method bindings for {@link ImagePanOverlayView}
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView> implements MembersInjector<ImagePanOverlayView> {
    private Binding<ViewFactory> _viewFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<RendererFactory> _rendererFactory;

    public ImagePanOverlayView$$InjectAdapter() {
        // The "members/" key with a null provide key makes this binding inject fields into
        // instances it did not create; NOT_SINGLETON keeps it from caching an instance.
        super(null, "members/com.adobe.dpspub.engage.android.content.overlays.ImagePanOverlayView", NOT_SINGLETON, ImagePanOverlayView.class);
    }

    @Override public void attach(Linker linker) {
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.factories.ViewFactory", ImagePanOverlayView.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", ImagePanOverlayView.class);
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.content.RendererFactory", ImagePanOverlayView.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_rendererFactory);
    }

    @Override public void injectMembers(ImagePanOverlayView object) {
        object._viewFactory = _viewFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._rendererFactory = _rendererFactory.get();
    }
}
