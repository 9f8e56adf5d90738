/*
 * Lets Dagger create and inject the singleton RendererFactory. attach() must run first, looking up
 * one binding per dependency by its class-name key. get() then builds the factory from the
 * BackgroundExecutor binding and fills the other five fields through injectMembers().
 * getDependencies() reports the executor as a construction dependency and the other five as
 * member-injection dependencies, matching how get() uses them.
 */
package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils;
import com.adobe.dpspub.engage.android.image.BitmapFactory;
import com.adobe.dpspub.engage.android.pdf.PdfManager;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<RendererFactory>} implementation which satisfies
 * Dagger's infrastructure requirements including: - Creating
 * via Dagger's code gen - Injecting Members - Being a Singleton
 */
@SuppressWarnings("all")
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory> implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
    /**
     * All six binding fields stay null until attach() runs, so get() and injectMembers() depend on
     * it having been called first.
     */
    private Binding<BackgroundExecutor> executorBinding;
    private Binding<PdfManager> pdfManagerBinding;
    private Binding<FolioViewUtils> folioViewUtilsBinding;
    private Binding<BitmapFactory> bitmapFactoryBinding;
    private Binding<ThreadUtils> threadUtilsBinding;
    private Binding<FileUtils> fileUtilsBinding;

    public RendererFactory$$InjectAdapter() {
        // Registers the provide key and the members key for RendererFactory, marks the binding as
        // a singleton, and passes RendererFactory's class.
        super("com.adobe.dpspub.engage.android.content.RendererFactory", "members/com.adobe.dpspub.engage.android.content.RendererFactory", true, com.adobe.dpspub.engage.android.content.RendererFactory.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependencies.
     */
    @Override public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name, and RendererFactory's class is
        // passed as the type requesting it.
        executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor", com.adobe.dpspub.engage.android.content.RendererFactory.class);
        pdfManagerBinding = (Binding<PdfManager>) linker.requestBinding("com.adobe.dpspub.engage.android.pdf.PdfManager", com.adobe.dpspub.engage.android.content.RendererFactory.class);
        folioViewUtilsBinding = (Binding<FolioViewUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.controller.FolioViewUtils", com.adobe.dpspub.engage.android.content.RendererFactory.class);
        bitmapFactoryBinding = (Binding<BitmapFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.image.BitmapFactory", com.adobe.dpspub.engage.android.content.RendererFactory.class);
        threadUtilsBinding = (Binding<ThreadUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils", com.adobe.dpspub.engage.android.content.RendererFactory.class);
        fileUtilsBinding = (Binding<FileUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.FileUtils", com.adobe.dpspub.engage.android.content.RendererFactory.class);
    }

    /**
     * Used internally to retrieve  the dependencies of this type.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the executor goes into getBindings because it is the sole constructor argument; the
        // other five are set on fields after construction.
        getBindings.add(executorBinding);
        injectMembersBindings.add(pdfManagerBinding);
        injectMembersBindings.add(folioViewUtilsBinding);
        injectMembersBindings.add(bitmapFactoryBinding);
        injectMembersBindings.add(threadUtilsBinding);
        injectMembersBindings.add(fileUtilsBinding);
    }

    /**
     * Returns a fully-injected instance of our RendererFactory, created through
     * its executor constructor and then member-injected.
     */
    @Override public RendererFactory get() {
        // Create the instance
        RendererFactory result = new RendererFactory(executorBinding.get());
        // "per-call" injections
        injectMembers(result);
        return result;
    }

    /**
     * Injects any dependencies required by our RendererFactory instance.
     */
    @Override public void injectMembers(RendererFactory object) {
        // Direct field assignment works because these RendererFactory fields are package-visible
        // and this class is in the same package.
        object._pdfManager = pdfManagerBinding.get();
        object._folioViewUtils = folioViewUtilsBinding.get();
        object._bitmapFactory = bitmapFactoryBinding.get();
        object._threadUtils = threadUtilsBinding.get();
        object._fileUtils = fileUtilsBinding.get();
    }
}
