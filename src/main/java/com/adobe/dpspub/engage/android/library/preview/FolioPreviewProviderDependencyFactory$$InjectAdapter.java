/*
 * Dagger binding that builds the dependency factory. attach looks up seven bindings by type name;
 * getDependencies reports six as constructor dependencies and the ApplicationOpenHelper as a
 * field-injection dependency; get builds the object from the six and then fills its _helper field
 * through injectMembers. attach must run before get, since get reads the bindings attach stores.
 */
package com.adobe.dpspub.engage.android.library.preview;

import com.adobe.dpspub.engage.android.distribution.DistributionService;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.persistence.ApplicationOpenHelper;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code FolioPreviewProviderDependencyFactory}
 *
 */
public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory>
        implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory> {
    /**
     * Each field stays null until attach stores the looked-up binding.
     */
    private Binding<SignalFactory> signalFactory;
    private Binding<BackgroundExecutor> executor;
    private Binding<FileUtils> fileUtils;
    private Binding<BitmapFactory> bitmapFactory;
    private Binding<StreamFactory> streamFactory;
    private Binding<DistributionService> distributionService;
    /**
     * Used only for field injection, not as a constructor argument.
     */
    private Binding<ApplicationOpenHelper> helper;

    public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
        super("com.adobe.dpspub.engage.android.library.preview.FolioPreviewProviderDependencyFactory", "members/com.adobe.dpspub.engage.android.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
    }

    /**
     * Used internally by Dagger to link the bindings for the constructor parameters and the injected field.
     * The Binding is linked when creating the Binding of this Adapter.
     */
    @Override
    @SuppressWarnings("unchecked") // Variance
    public void attach(Linker linker) {
        // Each lookup is keyed by the dependency's fully qualified class name, with this factory's
        // class passed as the requesting class.
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
        fileUtils = (Binding<FileUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
        bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
        streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
        distributionService = (Binding<DistributionService>) linker.requestBinding("com.adobe.dpspub.engage.android.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
        helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.adobe.dpspub.engage.android.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
    }

    /**
     * Used internally by Dagger to identify types that should be added to
     * {@code externalDependencies}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        getBindings.add(signalFactory);
        getBindings.add(executor);
        getBindings.add(fileUtils);
        getBindings.add(bitmapFactory);
        getBindings.add(streamFactory);
        getBindings.add(distributionService);
        // The helper goes into the members set because it is assigned to a field after
        // construction instead of passed to the constructor.
        injectMembersBindings.add(helper);
    }

    /**
     * Used internally by Dagger to inject {@code FolioPreviewProviderDependencyFactory}.
     */
    @Override
    public FolioPreviewProviderDependencyFactory get() {
        // Arguments follow the constructor's parameter order: signals, executor, file utilities,
        // bitmaps, streams, distribution service.
        FolioPreviewProviderDependencyFactory result =
                new FolioPreviewProviderDependencyFactory(signalFactory.get(),
                executor.get(),
                fileUtils.get(),
                bitmapFactory.get(),
                streamFactory.get(),
                distributionService.get());
        // Sets _helper before the object is returned; createDiskCache reads _helper, so calling it
        // before this step would pass a null helper to the record manager.
        injectMembers(result);
        return result;
    }

    /**
     * Used internally by Dagger to inject the fields of {@code FolioPreviewProviderDependencyFactory}.
     */
    @Override
    public void injectMembers(FolioPreviewProviderDependencyFactory object) {
        object._helper = helper.get();
    }
}
