package com.adobe.dpspub.engage.android.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<SlideshowAnimator>} implementation which satisfies Dagger's infrastructure
 * requirements including following transitive references to the unbounded set of injectable types
 * for a {@code SlideshowAnimator}.
 */
public final class SlideshowAnimator$$InjectAdapter extends Binding<SlideshowAnimator> implements MembersInjector<SlideshowAnimator> {
    private Binding<AnimatorSetFactory> _animatorSetFactory;

    public SlideshowAnimator$$InjectAdapter() {
        // Null provide key means this binding only injects members into an existing instance and
        // never constructs one. False marks it as not a singleton.
        super(null, "members/com.adobe.dpspub.engage.android.content.overlays.SlideshowAnimator", false, SlideshowAnimator.class);
    }

    /**
     * {@inheritDoc}
     *
     * This implementation attaches this adapter to the current {@link Linker}. This includes
     * discovering the bindings for the unbounded set of injectable types and linking them.
     *
     * This particular binding requests the binding for the {@code AnimatorSetFactory} injected
     * into a {@code SlideshowAnimator}.
     *
     * @param linker    {@link Linker} to associate this Binding with.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // The key must match the fully qualified name of AnimatorSetFactory, or the link fails.
        _animatorSetFactory = (Binding<AnimatorSetFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.content.overlays.AnimatorSetFactory", SlideshowAnimator.class);
    }

    /**
     * {@inheritDoc}
     *
     * This implementation resolves the set of all injectable types for the type this Binding is
     * associated with and adds them to the given set.
     */
    @Override
    public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
        // Listed as a members-injection dependency, so the linker resolves it before injectMembers
        // runs.
        injectMembersBindings.add(_animatorSetFactory);
    }

    /**
     * {@inheritDoc}
     *
     * This implementation injects the member fields of the given object.
     *
     * @param object    the SlideshowAnimator on which to inject the requested injectables.
     */
    @Override
    public void injectMembers(SlideshowAnimator object) {
        // A fresh get() on each injection, so every animator asks the factory binding separately.
        object._animatorSetFactory = _animatorSetFactory.get();
    }
}
