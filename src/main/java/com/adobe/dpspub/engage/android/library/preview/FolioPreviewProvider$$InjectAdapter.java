package com.adobe.dpspub.engage.android.library.preview;

import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code FolioPreviewProvider}
 *
 */
public final class FolioPreviewProvider$$InjectAdapter extends Binding<FolioPreviewProvider>
        implements Provider<FolioPreviewProvider> {
    /**
     * Bindings for the three constructor arguments. attach() fills them, and they must be set
     * before get() is called.
     */
    private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
    private Binding<SignalFactory> signalFactory;
    private Binding<BackgroundExecutor> executor;

    public FolioPreviewProvider$$InjectAdapter() {
        // The third argument, true, marks this binding as a singleton, matching @Singleton on the
        // class.
        super("com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider", "members/com.adobe.dpspub.engage.android.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
    }

    /**
     * Used internally by Dagger to link the bindings for the constructor parameters.
     * The Binding is linked when creating the Binding of this Adapter.
     */
    @Override
    @SuppressWarnings("unchecked") // Variance
    public void attach(Linker linker) {
        dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
        signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory", FolioPreviewProvider.class);
        executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
    }

    /**
     * Used internally by Dagger to identify types that should be added to
     * {@code externalDependencies}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        getBindings.add(dependencyFactory);
        getBindings.add(signalFactory);
        getBindings.add(executor);
    }

    /**
     * Used internally by Dagger to inject {@code FolioPreviewProvider}.
     */
    @Override
    public FolioPreviewProvider get() {
        // Resolves each dependency and passes them in constructor order. There are no injected
        // fields, so no member injection follows.
        return new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
    }
}
