package com.adobe.dpspub.engage.android.configuration;

import com.adobe.dpspub.engage.android.configuration.exceptions.ConfigParserException;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.utils.HttpUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Responsible for contacting the config service to retrieve settings from the server.  Specifically,
 * fetches the endpoints for different viewer roles.
 */
@Singleton
class ConfigService
{
	/**
	 * Initializes a new instance of ConfigService.
	 *
	 * @param configParser A component that can parse the config service responses.
	 * @param httpUtils Represents a component that contains common HTTP helper functionality.
	 */
	@Inject
	public ConfigService(ConfigXmlParser configParser,
						 HttpUtils httpUtils)
	{
		_configParser = configParser;
		_httpUtils = httpUtils;
	}

	/**
	 * Retrieves the viewer role endpoints for a specific config service base URL, account
	 * identifier, and integrator identifier from the config service.  If the request succeeds,
	 * the endpoints of the returned response are populated with the viewer role endpoints from
	 * the server.
	 *
	 * @param configServiceUrl The URL of the config service.
	 * @param accountId The id of the account to retrieve settings for.
	 * @param integratorId An optional integrator to include when fetching settings from the config
	 *                     service.
	 * @param ifModifiedSince The optional last modified date of a previous response from the
	 *                        config service. If provided, returns the config settings only if it
	 *                        has changed since this date. If not provided, or if the settings
	 *                        have changed since this date, returns the current settings.
	 * @return the config service response.
	 */
	public ViewerRoleResponse getViewerRoleEndpoints(String configServiceUrl,
													 String accountId,
													 String integratorId,
													 String ifModifiedSince)
	{
		HttpURLConnection urlConnection = null;
		// This response is always returned. After a network error, a parse error, a 304 or any
		// other non-success code, endpoints stays empty and lastModifiedDate stays null.
		final ViewerRoleResponse response = new ViewerRoleResponse();
		final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		// role=viewer is always sent. integratorId is sent only when it is non-empty.
		queryParams.add(new BasicNameValuePair("role", "viewer"));

		if (!Strings.isNullOrEmpty(integratorId))
		{
			queryParams.add(new BasicNameValuePair("integratorId", integratorId));
		}

		try
		{
			// Example: base "svc" with accountId "a1" gives "svc/1/accounts/a1". With no accountId
			// the URL is just "svc/1".
			String url = configServiceUrl + "/" + CONFIG_SERVICE_VERSION;

			if (!Strings.isNullOrEmpty(accountId))
			{
				url += "/accounts/" + accountId;
			}

			// When createConnection returns null, no request is made and the empty response is
			// returned.
			urlConnection = _httpUtils.createConnection(url, queryParams);

			if (urlConnection != null)
			{
				// Only a 5000 ms read timeout is set here. The connect timeout is left at whatever
				// the connection already has.
				urlConnection.setReadTimeout(5000);

				if (!Strings.isNullOrEmpty(ifModifiedSince))
				{
					// Makes the request conditional, so an unchanged config can come back as 304
					// instead of a body.
					urlConnection.setRequestProperty("If-Modified-Since", ifModifiedSince);
				}

				urlConnection.connect();
				final int responseCode = urlConnection.getResponseCode();

				if (HttpUtils.isHttpSuccessful(responseCode))
				{
					// Kept so the caller can pass it back as ifModifiedSince on the next fetch.
					response.lastModifiedDate = urlConnection.getHeaderField("Last-Modified");
					response.endpoints = _configParser.parseViewerRoles(urlConnection.getInputStream());
					// Set only after a successful parse and never reset, so it stays true for the
					// life of this singleton.
					_hasRetrievedEndpoints = true;
				}
				else if (HttpURLConnection.HTTP_NOT_MODIFIED == responseCode)
				{
					// A 304 leaves endpoints empty, so the caller has to keep its previously
					// fetched values.
					DpsLog.i(DpsLogCategory.CONFIG, "Successfully communicated with Config Service, " +
							"but data has not changed since we last checked.");
				}
			}
		}
		catch (IOException ioEx)
		{
			DpsLog.e(DpsLogCategory.CONFIG, ioEx, "Error while fetching config endpoints.");
		}
		catch(ConfigParserException pEx)
		{
			DpsLog.e(DpsLogCategory.CONFIG, pEx, "Error while fetching config endpoints.");
		}
		finally
		{
			if (urlConnection != null)
			{
				// Runs on every path, including after a caught exception.
				urlConnection.disconnect();
			}
		}

		return response;
	}

	/**
	 * Provides information that can indicate whether or not the service layer has retrieved endpoint
	 * data from the server at any point during the current running of the app.
	 *
	 * @return True if the service has retrieved endpoints from the network; otherwise false.
	 */
	public boolean hasRetrievedEndpoints()
	{
		return _hasRetrievedEndpoints;
	}

	/**
	 * Delivers the result of retrieving viewer role endpoints from the config service.
	 */
	class ViewerRoleResponse
	{
		String lastModifiedDate = null;
		/**
		 * Never null: it starts empty and is replaced only by the parser's returned map.
		 */
		Map<String, String> endpoints = new HashMap<String, String>(0);
	}

	/**
	 * Represents the current API version used when communicating with the Config service.
	 */
	private static final int CONFIG_SERVICE_VERSION = 1;

	/**
	 * Represents a component responsible for parsing config settings from XML.
	 */
	private ConfigXmlParser _configParser;

	/**
	 * Provides information as to whether or not the service layer has retrieved configuration
	 * data from the server at any point during the current running of the app.
	 */
	private boolean _hasRetrievedEndpoints = false;

	/**
	 * Represents a component responsible for providing helper functionality for making HTTP requests.
	 */
	private HttpUtils _httpUtils;
}
