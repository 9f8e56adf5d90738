package com.adobe.dpspub.engage.android.configuration;

import com.adobe.dpspub.engage.android.configuration.exceptions.ConfigParserException;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.utils.BaseXmlParser;
import com.adobe.dpspub.engage.android.utils.UriUtils;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Responsible for parsing the response from the configuration service.
 */
@Singleton
class ConfigXmlParser extends BaseXmlParser
{
	@Inject
	public ConfigXmlParser()
	{
	}

	/**
	 * Parses the returned XML from the Config Service for viewer role settings.
	 *
	 *	Response XMLs are in the format:
	 *  <result>
	 *		<apis [key="value"]* >
	 *			<api version="api version">
	 *		 		<serviceHost>Host for service.</serviceHost>
	 *		 		<servicePath?>Path for service.</servicePath?>
	 *		 		<serviceAuthURL?>URL to use for service authentication.</serviceAuthURL?>
	 *			</api>?
	 *		</apis>
	 *		<endpoints [key="value"]* >
	 *		</endpoints>
	 *	</result>
	 *
	 * @param  inputStream The incoming stream to be parsed.
	 * @return The endpoints as key-value pairs.
	 */
	public Map<String, String> parseViewerRoles(InputStream inputStream)
			throws ConfigParserException
	{
		// Keys from <apis> and <endpoints> go into one map. On a duplicate key, the section parsed
		// later wins. For example, an <external_signin> child of <endpoints> that comes after
		// <apis> replaces the URL derived from <apis>.
		Map<String, String> endpoints = new HashMap<String, String>();

		try
		{
			XmlPullParser xmlParser = createParser(inputStream);
			xmlParser.nextTag();
			// A root element other than <result> throws here, and the exception surfaces as
			// ConfigParserException.
			xmlParser.require(XmlPullParser.START_TAG, null, "result");

			// Stops at </result>, because each child handler consumes its own end tag.
			while (xmlParser.next() != XmlPullParser.END_TAG)
			{
				if (xmlParser.getEventType() != XmlPullParser.START_TAG)
				{
					continue;
				}

				String tagName = xmlParser.getName();

				if (tagName.equals("apis"))
				{
					endpoints.putAll(parseApis(xmlParser));
				}
				else if (tagName.equals("endpoints"))
				{
					endpoints.putAll(parseEndpoints(xmlParser));
				}
				else
				{
					DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", tagName);
					skipTag(xmlParser);
				}
			}
		}
		catch (IOException exIo)
		{
			throw new ConfigParserException(exIo);
		}
		catch (XmlPullParserException exXPPE)
		{
			throw new ConfigParserException(exXPPE);
		}
		finally
		{
			// The stream is always closed here, so callers must not reuse it. Errors while closing
			// are ignored.
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (Exception e) {}
			}
		}

		return endpoints;
	}

	/**
	 * Parses the returned XML relating to a specific endpoint: name and value.
	 */
	private Map<String, String> parseEndpoints(XmlPullParser xmlParser)
			throws XmlPullParserException, IOException
	{
		Map<String, String> result = new HashMap<String, String>();
		xmlParser.require(XmlPullParser.START_TAG, null, "endpoints");

		while (xmlParser.next() != XmlPullParser.END_TAG)
		{
			if (xmlParser.getEventType() == XmlPullParser.START_TAG)
			{
				String tagName = xmlParser.getName();
				// The child's tag name becomes the key. A repeated name keeps its last value.
				result.put(tagName, readXmlTextNoFail(xmlParser));
			}
		}

		return result;
	}

	/**
	 * Parses the returned XML relating to a specific api: version, host, path, and URL.
	 */
	private Map<String, String> parseApis(XmlPullParser xmlParser)
			throws XmlPullParserException, IOException, ConfigParserException
	{
		Map<String, String> result = new HashMap<String, String>();
		// Starts at 0 so that the first accepted version (at least 1) always replaces it.
		int topVersion = 0;
		String serviceAuthUrl = null;

		xmlParser.require(XmlPullParser.START_TAG, null, "apis");

		while (xmlParser.next() != XmlPullParser.END_TAG)
		{
			if (xmlParser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}

			String tagName = xmlParser.getName();

			if (tagName.equals("api"))
			{
				// Stays -1 when the attribute is missing or non-numeric; parseInt(null) also
				// throws NumberFormatException. That value then fails the minimum check and the
				// api is skipped.
				int version = -1;
				String versionStr = xmlParser.getAttributeValue(null, "version");
				try
				{
					version = Integer.parseInt(versionStr);
				}
				catch(NumberFormatException ex)
				{
					DpsLog.w(DpsLogCategory.CONFIG, "Unable to interpret API version of: %s", versionStr);
				}

				// With a minimum of 1 and a maximum of 2, only versions 1 and 2 are used. The
				// highest one wins regardless of document order, and a later api with an equal or
				// lower version is skipped.
				if (_minimumSupportedApiVersion > version)
				{
					DpsLog.w(DpsLogCategory.CONFIG, "Received unsupported API version of: %s", versionStr);
					skipTag(xmlParser);
				}
				else if (version > topVersion && version <= _maximumSupportedApiVersion)
				{
					// Overwritten even when the higher version yields null. For example, a
					// version-2 api with no host or URL discards the URL taken from version 1.
					serviceAuthUrl = parseApi(xmlParser);
					topVersion = version;
				}
				else
				{
					skipTag(xmlParser);
				}
			}
			else
			{
				DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", tagName);
				skipTag(xmlParser);
			}
		}

		if(!Strings.isNullOrEmpty(serviceAuthUrl))
		{
			// Both keys are written together, and only when a URL was found. The version records
			// which api supplied that URL.
			result.put("external_signin", serviceAuthUrl);
			result.put("external_signin_version", Integer.toString(topVersion));
		}
		else
		{
			DpsLog.e(DpsLogCategory.CONFIG, "Parsed apis element but was unable to retrieve a serviceAuthUrl.");
		}

		return result;
	}

	/**
	 * Parses the returned XML relating to an api for the host, path, and URL.
	 */
	private static String parseApi(XmlPullParser xmlParser)
			throws XmlPullParserException, IOException
	{
		xmlParser.require(XmlPullParser.START_TAG, null, "api");
		String host = null;
		String path = null;
		String serviceAuthUrl = null;

		while (xmlParser.next() != XmlPullParser.END_TAG)
		{
			if (xmlParser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}

			String tagName = xmlParser.getName();

			if (tagName.equals("serviceHost"))
			{
				host = readXmlTextNoFail(xmlParser);
			}
			else if (tagName.equals("servicePath"))
			{
				path = readXmlTextNoFail(xmlParser);
			}
			else if (tagName.equals("serviceAuthURL"))
			{
				serviceAuthUrl = readXmlTextNoFail(xmlParser);
			}
			else
			{
				DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", tagName);
				skipTag(xmlParser);
			}
		}
		// An explicit serviceAuthURL takes precedence. Otherwise the host is joined with the path,
		// and a missing path is treated as empty. With no host either, the result is null.
		if(Strings.isNullOrEmpty(serviceAuthUrl) && !Strings.isNullOrEmpty(host))
		{
			serviceAuthUrl = UriUtils.combinePathParts(host, Strings.nullToEmpty(path));
		}

		return serviceAuthUrl;
	}

	/**
	 * The minimum supported API version to parse.
	 */
	private int _minimumSupportedApiVersion = 1;

	/**
	 * The maximum supported API version to use; will ignore any API versions higher than this number.
	 */
	private int _maximumSupportedApiVersion = 2;
}
