/*
 * Lets the graph construct ReadingApi. get builds it with the graph's FolioViewModel, then fills
 * the fields it inherits from FolioApiService through that class's members binding. attach has to
 * run before get, because get reads the bindings it resolves.
 */
package com.adobe.dpspub.engage.android.jsapi;

import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger code generator.  Modifications will be lost.
 */
public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi> implements MembersInjector<ReadingApi>, Provider<ReadingApi> {
    private Binding<FolioViewModel> folioViewModel;
    private Binding<FolioApiService> superBinding;

    public ReadingApi$$InjectAdapter() {
        // Both keys are set and the singleton flag is true, matching the class's @Singleton
        // annotation, so a single ReadingApi is shared.
        super("com.adobe.dpspub.engage.android.jsapi.ReadingApi", "members/com.adobe.dpspub.engage.android.jsapi.ReadingApi", true, ReadingApi.class);
    }

    @Override
    public void attach(Linker linker) {
        folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel", ReadingApi.class);
        superBinding = (Binding<FolioApiService>) linker.requestBinding("members/com.adobe.dpspub.engage.android.jsapi.FolioApiService", ReadingApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // FolioViewModel is a constructor argument and therefore a get dependency; the superclass
        // fields are an injection dependency.
        getBindings.add(folioViewModel);
        injectMembersBindings.add(superBinding);
    }

    @Override
    public ReadingApi get() {
        ReadingApi result = new ReadingApi(folioViewModel.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ReadingApi object) {
        superBinding.injectMembers(object);
    }
}
