/*
 * Fills the injected FolioViewGestureDetector field of a JavascriptEventToViewerGesture. attach
 * looks up the binding through the Linker, and injectMembers copies that binding's current
 * instance into the field.
 */
package com.adobe.dpspub.engage.android.webview;

import com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture>
    implements MembersInjector<JavascriptEventToViewerGesture> 
{
    private Binding<FolioViewGestureDetector> _centralGestureDetector;

    public JavascriptEventToViewerGesture$$InjectAdapter()
    {
        // The provide key is null and no Provider is implemented, so Dagger can only inject
        // members into an object built elsewhere; the class's constructor needs a web view
        // argument.
        super(
            null,
            "members/com.adobe.dpspub.engage.android.webview.JavascriptEventToViewerGesture",
            false,
            JavascriptEventToViewerGesture.class
        );
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker)
    {
        _centralGestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("com.adobe.dpspub.engage.android.folioview.gesture.FolioViewGestureDetector", JavascriptEventToViewerGesture.class);
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectedBindings)
    {
        // The detector is the only dependency and it is field-injected, so getBindings stays
        // empty.
        injectedBindings.add(_centralGestureDetector);
    }

    @Override public void injectMembers(JavascriptEventToViewerGesture object)
    {
        object._centralGestureDetector = _centralGestureDetector.get();
    }
}
