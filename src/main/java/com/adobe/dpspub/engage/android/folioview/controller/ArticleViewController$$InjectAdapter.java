/*
 * Dagger members-injection binding that fills the six injected fields of an already constructed
 * ArticleViewController. The linker calls attach first to look up each dependency binding by its
 * type key. getDependencies then reports those bindings to the object graph, and injectMembers
 * copies each binding's current value into the matching controller field. The fields stay null
 * until attach has run, so injectMembers depends on that order.
 */
package com.adobe.dpspub.engage.android.folioview.controller;

import com.adobe.dpspub.engage.android.content.MemoryManager;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;
import com.adobe.dpspub.engage.android.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the {@code @Inject} annotated fields of {@link ArticleViewController}.
 */
public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController>
        implements
                MembersInjector<ArticleViewController> {
    // Fields.
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<ViewFactory> _viewFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<MemoryManager> _memoryManager;
    private Binding<NavigationController> _navController;

    /** Creates a new instance. */
    public ArticleViewController$$InjectAdapter() {
        // There is no provide key, so this binding can only inject into an instance created
        // elsewhere and cannot construct one. The members key carries the "members/" prefix, and
        // false marks the binding as not a singleton.
        super(null, "members/com.adobe.dpspub.engage.android.folioview.controller.ArticleViewController", false,
                ArticleViewController.class);
    }

    /**
     * Requests the bindings for the injected fields.
     *
     * @param linker the linker that resolves the bindings.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key must equal the fully qualified name of a type that a module binds.
        // ArticleViewController.class is passed as the requester, and the cast is unchecked
        // because the linker returns an untyped binding.
        _controllerFactory = (Binding<ViewControllerFactory>)linker.requestBinding(
            "com.adobe.dpspub.engage.android.folioview.controller.ViewControllerFactory", ArticleViewController.class);
        _viewFactory = (Binding<ViewFactory>)linker.requestBinding(
            "com.adobe.dpspub.engage.android.utils.factories.ViewFactory", ArticleViewController.class);
        _folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding(
            "com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", ArticleViewController.class);
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding(
            "com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", ArticleViewController.class);
        _memoryManager = (Binding<MemoryManager>)linker.requestBinding(
            "com.adobe.dpspub.engage.android.content.MemoryManager", ArticleViewController.class);
        _navController = (Binding<NavigationController>)linker.requestBinding(
            "com.adobe.dpspub.engage.android.folioview.controller.NavigationController", ArticleViewController.class);
    }

    /**
     * Adds the bindings of the {@code @Inject} annotated fields to the dependencies.
     *
     * @param injectables the injectable bindings
     * @param dependencies the dependency bindings
     */
    @Override
    public void getDependencies(Set<Binding<?>> injectables, Set<Binding<?>> dependencies) {
        // All six bindings go into dependencies and injectables is left untouched, so no
        // superclass members are injected through this adapter.
        dependencies.add(_controllerFactory);
        dependencies.add(_viewFactory);
        dependencies.add(_folioViewUtils);
        dependencies.add(_threadUtils);
        dependencies.add(_memoryManager);
        dependencies.add(_navController);
    }

    /**
     * Injects the dependencies into {@code object}.
     *
     * @param object an ArticleViewController object.
     */
    @Override
    public void injectMembers(ArticleViewController object) {
        // The controller fields are package-private, which lets this adapter in the same package
        // assign them directly. Whether get() yields a shared or a fresh instance depends on how
        // each binding is scoped.
        object._controllerFactory = _controllerFactory.get();
        object._viewFactory = _viewFactory.get();
        object._folioViewUtils = _folioViewUtils.get();
        object._threadUtils = _threadUtils.get();
        object._memoryManager = _memoryManager.get();
        object._navController = _navController.get();
    }
}
