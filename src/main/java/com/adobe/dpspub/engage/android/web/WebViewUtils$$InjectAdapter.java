package com.adobe.dpspub.engage.android.web;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * This binding is for dependency injection to work with this object.
 *
 */
public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> 
{
	  public WebViewUtils$$InjectAdapter() {
	    super("com.adobe.dpspub.engage.android.web.WebViewUtils", "members/com.adobe.dpspub.engage.android.web.WebViewUtils", true, WebViewUtils.class);
	  }	  
	  @Override
	  public WebViewUtils get() 
	  {
	    return new WebViewUtils();
	  }	
}
