/*
 * Supplies InAppBrowserFragment instances to Dagger and fills their three injected fields. attach
 * asks the Linker for the WebViewUtils, ExternalIntentHandler and WebViewClientFactory bindings,
 * and getDependencies reports them. get and injectMembers then read from those bindings. attach
 * must therefore run before either of them, or the binding fields are still null.
 */
package com.adobe.dpspub.engage.android.webview;

import com.adobe.dpspub.engage.android.utils.ExternalIntentHandler;
import com.adobe.dpspub.engage.android.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class InAppBrowserFragment$$InjectAdapter extends Binding<InAppBrowserFragment>
    implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment> 
{
    private Binding<WebViewUtils> _webViewUtils;

    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<WebViewClientFactory>  _webViewClientFactory;

    public InAppBrowserFragment$$InjectAdapter()
    {
        // The first key lets Dagger provide the fragment, and the second lets an existing instance
        // receive its members. The false flag marks the binding as not a singleton, so each get
        // builds a new fragment.
        super(
            "com.adobe.dpspub.engage.android.webview.InAppBrowserFragment",
            "members/com.adobe.dpspub.engage.android.webview.InAppBrowserFragment",
            false,
            InAppBrowserFragment.class
        );
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker)
    {
        _webViewUtils        = (Binding<WebViewUtils>) linker.requestBinding("com.adobe.dpspub.engage.android.web.WebViewUtils", InAppBrowserFragment.class);
        _externalIntentHandler  = (Binding<ExternalIntentHandler>) linker.requestBinding("com.adobe.dpspub.engage.android.utils.ExternalIntentHandler", InAppBrowserFragment.class);
        _webViewClientFactory = (Binding<WebViewClientFactory>) linker.requestBinding("com.adobe.dpspub.engage.android.webview.WebViewClientFactory", InAppBrowserFragment.class);
    }

    /**
     * All three dependencies are field injections, so only injectedBindings is filled; the
     * constructor takes no bound arguments.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectedBindings)
    {
        injectedBindings.add(_webViewUtils);
        injectedBindings.add(_externalIntentHandler);
        injectedBindings.add(_webViewClientFactory);
    }

    @Override public InAppBrowserFragment get()
    {
        InAppBrowserFragment result = new InAppBrowserFragment();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(InAppBrowserFragment object)
    {
        // Each get call reads the binding's current instance and writes it straight into the
        // fragment's package-private field.
        object._webViewUtils = _webViewUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._webViewClientFactory = _webViewClientFactory.get();
    }
}
