/*
 * Supplies ContentImpl's five @Inject fields through Dagger's binding protocol. attach asks the
 * Linker for one binding per dependency, keyed by its fully qualified type name. getDependencies
 * reports those same bindings so the object graph can link and check them. injectMembers then
 * takes one instance from each binding and writes it into the object's package-private fields.
 * attach must run before the other two methods, because every binding field is null until it does.
 * The adapter only fills members of an existing instance and never constructs a ContentImpl.
 */
package com.adobe.dpspub.engage.android.model;

import com.adobe.dpspub.engage.android.persistence.PersistenceManager;
import com.adobe.dpspub.engage.android.signal.SignalFactory;
import com.adobe.dpspub.engage.android.utils.FileUtils;
import com.adobe.dpspub.engage.android.utils.StorageUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing an injection site for {@link ContentImpl}
 *
 */
public final class ContentImpl$$InjectAdapter extends Binding<ContentImpl>
        implements MembersInjector<ContentImpl> {
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<SignalFactory> _signalFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<FileUtils> _fileUtils;
    private Binding<StorageUtils> _storageUtils;

    /**
     * Public constructor.
     **/
    public ContentImpl$$InjectAdapter() {
        // The null provider key means this binding only injects into existing instances; the
        // members key is built from the class name, false marks it as not a singleton, and
        // ContentImpl.class is recorded as the requiring source.
        super(null, "members/com.adobe.dpspub.engage.android.model.ContentImpl", false,
              ContentImpl.class);
    }

    /**
     * Attaches the binding.
     * @param linker linker use to bind object.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each request uses the dependency's fully qualified class name as its key, with
        // ContentImpl.class as the requiring source.
        _persistenceManager =
                (Binding<PersistenceManager>) linker.requestBinding("com.adobe.dpspub.engage.android.persistence.PersistenceManager",
                                      ContentImpl.class);
        _signalFactory =
                (Binding<SignalFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.signal.SignalFactory",
                                      ContentImpl.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.adobe.dpspub.engage.android.utils.concurrent.BackgroundExecutor",
                ContentImpl.class);
        _fileUtils =
                (Binding<FileUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.FileUtils",
                                      ContentImpl.class);
        _storageUtils =
                (Binding<StorageUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.StorageUtils",
                                      ContentImpl.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectionBindings,
                                Set<Binding<?>> dependencies) {
        // Only the dependencies set is filled; injectionBindings is left untouched.
        dependencies.add(_persistenceManager);
        dependencies.add(_signalFactory);
        dependencies.add(_executor);
        dependencies.add(_fileUtils);
        dependencies.add(_storageUtils);
    }

    /**
     * Injects the {@code @Inject} annotated fields in the given instance.
     *
     * @param object      on which to inject the dependencies
     */
    @Override
    public void injectMembers(ContentImpl object) {
        // Each get() goes through the binding linked in attach, so attach must already have run.
        object._persistenceManager = _persistenceManager.get();
        object._signalFactory = _signalFactory.get();
        object._executor = _executor.get();
        object._fileUtils = _fileUtils.get();
        object._storageUtils = _storageUtils.get();
    }
}
