/*
 * Dagger 1 binding that builds a StackDownloadManager and fills its fields from the object graph.
 * The linker first calls attach to resolve one binding per dependency by its key. getDependencies
 * then reports which bindings the constructor needs and which fill fields. get constructs the
 * manager from the Context, then injectMembers assigns the six package-private fields; both need
 * attach to have run first, since every binding field stays null until then.
 */
package com.adobe.dpspub.engage.android.library.operation;

import android.content.Context;

import com.adobe.dpspub.engage.android.configuration.SettingsService;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.library.FolioOpenController;
import com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider;
import com.adobe.dpspub.engage.android.utils.NotificationHelper;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class StackDownloadManager$$InjectAdapter extends Binding<StackDownloadManager> implements
        MembersInjector<StackDownloadManager>, Provider<StackDownloadManager> {
    /**
     * Each field holds the linked binding for one dependency; only contextBinding feeds the
     * constructor.
     */
    private Binding<BitmapFactory> bitmapFactoryBinding;
    private Binding<BackgroundExecutor> executorBinding;
    private Binding<FolioOpenController> folioOpenControllerBinding;
    private Binding<FolioPreviewProvider> folioPreviewProviderBinding;
    private Binding<NotificationHelper> notificationHelperBinding;
    private Binding<SettingsService> settingsServiceBinding;
    private Binding<Context> contextBinding;

    public StackDownloadManager$$InjectAdapter() {
        // The first key provides the instance, and the second, prefixed "members/", names its
        // member injection; false marks the binding as not a singleton, so this adapter does not
        // cache what get returns.
        super("com.adobe.dpspub.engage.android.library.operation.StackDownloadManager",
                "members/com.adobe.dpspub.engage.android.library.operation.StackDownloadManager", false,
                StackDownloadManager.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each request names the dependency by its fully qualified key and passes
        // StackDownloadManager as the requester, so an unresolved key is reported against that
        // class.
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context",
                StackDownloadManager.class);
        executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", StackDownloadManager.class);
        folioOpenControllerBinding = (Binding<FolioOpenController>) linker.requestBinding(
                "com.adobe.dpspub.engage.android.library.FolioOpenController", StackDownloadManager.class);
        notificationHelperBinding = (Binding<NotificationHelper>) linker.requestBinding(
                "com.adobe.dpspub.engage.android.utils.NotificationHelper", StackDownloadManager.class);
        folioPreviewProviderBinding = (Binding<FolioPreviewProvider>) linker.requestBinding(
                "com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider", StackDownloadManager.class);
        bitmapFactoryBinding = (Binding<BitmapFactory>) linker.requestBinding(
                "com.adobe.dpspub.engage.android.image.BitmapFactory", StackDownloadManager.class);
        settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding(
                "com.adobe.dpspub.engage.android.configuration.SettingsService", StackDownloadManager.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Context goes to getBindings because get passes it to the constructor; the other six only
        // fill fields, so they go to the members set.
        getBindings.add(contextBinding);
        injectMembersBindings.add(executorBinding);
        injectMembersBindings.add(folioOpenControllerBinding);
        injectMembersBindings.add(notificationHelperBinding);
        injectMembersBindings.add(folioPreviewProviderBinding);
        injectMembersBindings.add(bitmapFactoryBinding);
        injectMembersBindings.add(settingsServiceBinding);
    }

    @Override
    public StackDownloadManager get() {
        // The constructor already uses _notificationHelper, which it gets by injecting itself
        // through the application graph, so the fields are set before injectMembers below assigns
        // them again.
        StackDownloadManager result = new StackDownloadManager(contextBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(StackDownloadManager object) {
        // Fields are written directly, so they must stay non-private and in this package.
        object._executor = executorBinding.get();
        object._folioOpenController = folioOpenControllerBinding.get();
        object._notificationHelper = notificationHelperBinding.get();
        object._folioPreviewProvider = folioPreviewProviderBinding.get();
        object._bitmapFactory = bitmapFactoryBinding.get();
        object._settingsService = settingsServiceBinding.get();
    }
}
