/*
 * Uses Dagger's members injection to fill the one BackgroundExecutor field of a
 * ParallelActionTask. attach resolves the executor binding through the Linker, getDependencies
 * reports it, and injectMembers assigns its instance. attach must come first, or the binding field
 * is still null when injection runs.
 */
package com.adobe.dpspub.engage.android.content.overlays.binding;

import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter for people using dependency injection.
 */
public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter
        extends Binding<OverlayActionTasks.ParallelActionTask> implements MembersInjector<OverlayActionTasks.ParallelActionTask> {

    private Binding<BackgroundExecutor> _backgroundExecutor;

    @SuppressWarnings("unchecked")
    public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
        super(null, "members/com.adobe.dpspub.engage.android.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The binding is listed only as a members dependency, since the task's constructor builds
        // the instance.
        injectMembersBindings.add(_backgroundExecutor);
    }

    @Override
    public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
        object._backgroundExecutor = _backgroundExecutor.get();
    }

}
