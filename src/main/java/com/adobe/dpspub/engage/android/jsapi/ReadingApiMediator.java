/*
 * Connects a WebView's reading-side JavaScript API to seven native services by registering each
 * one under the name it reports. It also supplies the ready and actions event type strings that
 * the JsApiMediator base asks for.
 */
package com.adobe.dpspub.engage.android.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

public class ReadingApiMediator extends JsApiMediator 
{
	@Inject TransactionApi _transactionApi;
	@Inject DialogApi _dialogApi;
	@Inject DeviceApi _deviceApi;
	@Inject ConfigurationApi _configurationApi;
	@Inject AnalyticsApi _analyticsApi;
	@Inject ReadingApi _readingApi;
	@Inject FolioDataApi _folioDataApi;

	
	public ReadingApiMediator(WebView webView) 
	{
		super(webView);
		
		// Register services
		_services.put(_readingApi.getName(), _readingApi);
		_services.put(_transactionApi.getName(), _transactionApi);
		_services.put(_dialogApi.getName(), _dialogApi);
		_services.put(_deviceApi.getName(), _deviceApi);
		_services.put(_configurationApi.getName(), _configurationApi);
		_services.put(_analyticsApi.getName(), _analyticsApi);
		_services.put(_folioDataApi.getName(), _folioDataApi);
	}

	/**
	 * These two strings are the event types this mediator gives the base class for its ready event
	 * and its action messages.
	 */
	@Override
	protected String getJsApiReadyEventType() 
	{
		return "ReadingAPIReady";
	}

	@Override
	protected String getJsApiActionsEventType() 
	{
		return "ReadingAPIActions";
	}
	
}
