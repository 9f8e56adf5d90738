/*
 * Creates WebViewClientFactory instances for Dagger. The true flag marks the binding as a
 * singleton, matching the class's @Singleton, so the graph shares one factory. No attach or
 * injectMembers is needed because the factory has no dependencies.
 */
package com.adobe.dpspub.engage.android.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory>
    implements Provider<WebViewClientFactory> 
{
    public WebViewClientFactory$$InjectAdapter()
    {
        super(
            "com.adobe.dpspub.engage.android.webview.WebViewClientFactory",
            "members/com.adobe.dpspub.engage.android.webview.WebViewClientFactory",
            true,
            WebViewClientFactory.class
        );
    }

    @Override public WebViewClientFactory get()
    {
        WebViewClientFactory result = new WebViewClientFactory();
        return result;
    }
}
