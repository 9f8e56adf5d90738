/*
 * Lets the graph build LibraryApi itself. get constructs it from the graph's LibraryModel, then
 * passes the new object to the FolioApiService members binding so the fields it inherits from that
 * class are filled. attach must run before get or injectMembers, because both read the bindings it
 * resolves.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger code generator.  Modifications will be lost.
 */
public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi> implements MembersInjector<LibraryApi>, Provider<LibraryApi> {
    private Binding<LibraryModel> libraryModel;
    private Binding<FolioApiService> superBinding;

    public LibraryApi$$InjectAdapter() {
        // The true flag marks the binding as a singleton, so every mediator that injects
        // LibraryApi gets the same instance and the same signal subscriptions.
        super("com.adobe.dpspub.engage.android.jsapi.LibraryApi", "members/com.adobe.dpspub.engage.android.jsapi.LibraryApi", true, LibraryApi.class);
    }

    @Override
    public void attach(Linker linker) {
        libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.adobe.dpspub.engage.android.library.model.LibraryModel", LibraryApi.class);
        superBinding = (Binding<FolioApiService>) linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.FolioApiService", LibraryApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // LibraryModel is needed to construct the object, so it goes into getBindings; the
        // superclass fields only matter during injection.
        getBindings.add(libraryModel);
        injectMembersBindings.add(superBinding);
    }

    @Override
    public LibraryApi get() {
        LibraryApi result = new LibraryApi(libraryModel.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(LibraryApi object) {
        superBinding.injectMembers(object);
    }
}
