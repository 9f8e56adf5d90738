/*
 * Wires six services into the package-visible fields of an OpenLinkActionTask through Dagger's
 * members injection. attach asks the Linker for one binding per dependency key. getDependencies
 * reports those bindings. injectMembers copies each binding's instance into the task. attach has
 * to run before injectMembers, because until then every binding field is null.
 */
package com.adobe.dpspub.engage.android.content.overlays.binding;

import com.adobe.dpspub.engage.android.analytics.TrackerService;
import com.adobe.dpspub.engage.android.folioview.controller.NavigationController;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection adapter for people using dependency injection.
 */
public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter
        extends Binding<OverlayActionTasks.OpenLinkActionTask> implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {

    private Binding<NavigationController> _navigationController;
    private Binding<TrackerService> _trackerService;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<FileUtils> _fileUtils;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<ThreadUtils> _threadUtils;

    @SuppressWarnings("unchecked")
    public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
        // The null provide key makes this a members-only binding that fills an existing instance
        // rather than creating one. The false marks it as not a singleton.
        super(null, "members/com.adobe.dpspub.engage.android.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is a fully qualified class name. The task class is passed as the requester, so
        // a missing binding is reported against it.
        _navigationController = (Binding<NavigationController>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.NavigationController", OverlayActionTasks.OpenLinkActionTask.class);
        _trackerService = (Binding<TrackerService>) linker.requestBinding("com.adobe.dpspub.engage.android.analytics.TrackerService", OverlayActionTasks.OpenLinkActionTask.class);
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.ExternalIntentHandler",
                OverlayActionTasks.OpenLinkActionTask.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class);
        _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel", OverlayActionTasks.OpenLinkActionTask.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six bindings go in the members-injection set and none in getBindings, because the
        // task's own constructor creates the instance and only its fields are filled here.
        injectMembersBindings.add(_navigationController);
        injectMembersBindings.add(_trackerService);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
        // get() is called once per injected task, so whether tasks share an instance depends on
        // how each of these bindings is scoped.
        object._navigationController = _navigationController.get();
        object._trackerService = _trackerService.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._fileUtils = _fileUtils.get();
        object._folioViewModel = _folioViewModel.get();
        object._threadUtils = _threadUtils.get();
    }

}
