/*
 * Performs Dagger field injection for FolioViewController: it supplies the controller's
 * dependencies but never constructs one. The Linker must call attach first, which resolves one
 * binding for each of the eleven dependencies into this adapter's fields. getDependencies then
 * reports those bindings to the graph. injectMembers reads a value from each binding and writes it
 * into the field of the same name on the controller.
 */
package com.adobe.dpspub.engage.android.folioview.controller;

import com.adobe.dpspub.engage.android.analytics.AnalyticsFolioController;
import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.content.MediaPlaybackManager;
import com.adobe.dpspub.engage.android.content.MemoryManager;
import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.utils.ActivityLifecycleService;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.adobe.dpspub.engage.android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection binding code for dagger.
 * 
 * 
 */
public final class FolioViewController$$InjectAdapter extends Binding<FolioViewController> implements MembersInjector<FolioViewController> {
	/**
	 * Each field holds the resolved binding for one injected field of the controller, one per
	 * dependency. Each stays null until attach runs, so getDependencies and injectMembers depend
	 * on attach having been called first.
	 */
	private Binding<ViewFactory> _viewFactory;
	private Binding<ViewControllerFactory> _controllerFactory;
	private Binding<FolioViewUtils> _folioViewUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<NavigationController> _navController;
	private Binding<AnalyticsFolioController> _analyticsFolioController;
	private Binding<ActivityLifecycleService> _activityLifecycleService;
	private Binding<MemoryManager> _memoryManager;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<FolioViewModel> _folioViewModel;
	private Binding<MediaPlaybackManager> _mediaManager;
	
	public FolioViewController$$InjectAdapter() {
		// The provide key is null and the members key starts with "members/", so this binding can
		// only inject fields into an existing controller and cannot provide one. The false flag
		// marks it as not a singleton, and the class argument records which type required these
		// bindings.
		super(null, "members/com.adobe.dpspub.engage.android.folioview.controller.FolioViewController", false, FolioViewController.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Each key is the fully qualified name of the field's type, which is how the linker finds
		// the binding. The cast is unchecked, so a key that names a different type from its field
		// is not caught here.
		_viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.factories.ViewFactory", FolioViewController.class);
		_controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.ViewControllerFactory", FolioViewController.class);
		_folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", FolioViewController.class);
		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.adobe.dpspub.engage.android.configuration.SettingsService", FolioViewController.class);
		_navController = (Binding<NavigationController>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.NavigationController", FolioViewController.class);
		_analyticsFolioController = (Binding<AnalyticsFolioController>) linker.requestBinding("com.adobe.dpspub.engage.android.analytics.AnalyticsFolioController", FolioViewController.class);
		_activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.ActivityLifecycleService", FolioViewController.class);
		_memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.adobe.dpspub.engage.android.content.MemoryManager", FolioViewController.class);
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", FolioViewController.class);
		_folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel", FolioViewController.class);
		_mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.adobe.dpspub.engage.android.content.MediaPlaybackManager", FolioViewController.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Every binding goes into injectMembersBindings and none into getBindings, because all
		// eleven are used only when fields are injected.
		injectMembersBindings.add(_viewFactory);
		injectMembersBindings.add(_controllerFactory);
		injectMembersBindings.add(_folioViewUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_navController);
		injectMembersBindings.add(_analyticsFolioController);
		injectMembersBindings.add(_activityLifecycleService);
		injectMembersBindings.add(_memoryManager);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_folioViewModel);
		injectMembersBindings.add(_mediaManager);
	}

	@Override
	public void injectMembers(FolioViewController object) {
		// Each get() returns the value the bound provider supplies at this moment. The assignments
		// reach the controller's package-private fields directly, which works only because this
		// adapter is in the same package. If attach has not run, the first line fails with a
		// NullPointerException.
		object._viewFactory = _viewFactory.get();
		object._controllerFactory = _controllerFactory.get();
		object._folioViewUtils = _folioViewUtils.get();
		object._settingsService = _settingsService.get();
		object._navController = _navController.get();
		object._analyticsFolioController = _analyticsFolioController.get();
		object._activityLifecycleService = _activityLifecycleService.get();
		object._memoryManager = _memoryManager.get();
		object._threadUtils = _threadUtils.get();
		object._folioViewModel = _folioViewModel.get();
		object._mediaManager = _mediaManager.get();
	}

}
