/*
 * Supplies FolioViewGestureDetector instances to Dagger. attach looks up bindings for Context and
 * FolioViewGestureListener through the linker, getDependencies reports them, and get builds a new
 * detector from their current values, so attach must run before get.
 */
package com.adobe.dpspub.engage.android.folioview.gesture;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger inject adapter class
 */
public final class FolioViewGestureDetector$$InjectAdapter extends Binding<FolioViewGestureDetector>
        implements Provider<FolioViewGestureDetector> {
    private Binding<Context> context;
    private Binding<FolioViewGestureListener> listener;

    public FolioViewGestureDetector$$InjectAdapter() {
        // The first key names the provides binding and the second the members binding; true marks
        // the type as a singleton, matching its @Singleton annotation.
        super("com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector",
                "members/com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector",
                true, FolioViewGestureDetector.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        context = (Binding<Context>) linker.requestBinding("android.content.Context", FolioViewGestureDetector.class);
        listener = (Binding<FolioViewGestureListener>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureListener",
                FolioViewGestureDetector.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> binding, Set<Binding<?>> binding2) {
        // Both bindings are constructor arguments, so they go into the first set and nothing is
        // added to the second.
        binding.add(context);
        binding.add(listener);
    }

    /**
     * Injection method
     */
    @Override
    public FolioViewGestureDetector get() {
        return new FolioViewGestureDetector(context.get(), listener.get());
    }
}
