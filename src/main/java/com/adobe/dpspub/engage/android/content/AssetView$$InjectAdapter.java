/*
 * Fills AssetView's four injected fields through Dagger. attach asks the Linker for one binding
 * per field type, keyed by the type's class name and attributed to AssetView. getDependencies
 * reports those bindings as members-injection dependencies, and injectMembers copies each
 * binding's current instance into the matching field. attach must run before the other two
 * methods, because the binding fields stay null until it does.
 */
package com.adobe.dpspub.engage.android.content;

import com.adobe.dpspub.engage.android.folioview.model.FolioViewModel;
import com.adobe.dpspub.engage.android.utils.BitmapUtils;
import com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AssetView$$InjectAdapter extends Binding<AssetView> implements
        MembersInjector<AssetView> {
    private Binding<ThreadUtils> _threadUtils;
    private Binding<MemoryManager> _memoryManager;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<FolioViewModel> _folioViewModel;

    public AssetView$$InjectAdapter() {
        // The members/ key with a null provide key marks this binding as one that injects fields
        // of an existing AssetView rather than creating one; false means it is not a singleton.
        super(null, "members/com.adobe.dpspub.engage.android.content.AssetView", false,
                AssetView.class);
    }

    @Override
    public void attach(Linker linker) {
        _threadUtils = (Binding<ThreadUtils>) linker
                .requestBinding("com.adobe.dpspub.engage.android.utils.concurrent.ThreadUtils",
                        AssetView.class);
        _memoryManager = (Binding<MemoryManager>) linker
                .requestBinding("com.adobe.dpspub.engage.android.content.MemoryManager",
                        AssetView.class);
        _bitmapUtils = (Binding<BitmapUtils>) linker
                .requestBinding("com.adobe.dpspub.engage.android.utils.BitmapUtils",
                        AssetView.class);
        _folioViewModel = (Binding<FolioViewModel>) linker
                .requestBinding("com.adobe.dpspub.engage.android.folioview.model.FolioViewModel",
                        AssetView.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four are members-injection dependencies and none are constructor dependencies, so
        // getBindings is left untouched.
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_bitmapUtils);
        injectMembersBindings.add(_folioViewModel);
    }

    @Override
    public void injectMembers(AssetView object) {
        // The fields are assigned directly, so in AssetView they must stay non-private and visible
        // within this package.
        object._threadUtils = _threadUtils.get();
        object._memoryManager = _memoryManager.get();
        object._bitmapUtils = _bitmapUtils.get();
        object._folioViewModel = _folioViewModel.get();
    }
}
