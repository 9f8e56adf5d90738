/*
 * Loads the raw application_settings resource and flattens the settings found inside its Android
 * tag into a key-value map. getSettings opens the resource and passes the stream and an empty map
 * to the nested parser, which fills that map in place and closes the stream itself. Nested tags
 * become slash-joined keys. Rendition tags under SupportedRenditions are collected as
 * TargetDimension objects, and a GooglePlay, Amazon or Samsung tag under Marketplace records its
 * own name.
 */
package com.adobe.dpspub.engage.android.configuration;

import android.content.Context;
import android.content.res.Resources;

import com.adobe.dpspub.engage.android.R;
import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.foliomodel.TargetDimension;
import com.adobe.dpspub.engage.android.utils.BaseXmlParser;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Responsible for reading settings from the local application-settings.xml file.
 */
@Singleton
class LocalSettingsReader
{
	/**
	 * Initializes a new instance of LocalSettingsReader.
	 *
	 * @param context The current application context.
	 */
	@Inject
	public LocalSettingsReader(Context context)
	{
		_context = context;
	}

	/**
	 * Gets the application settings as key-value pairs.
	 *
	 * @return The application settings.
	 */
	public Map<String, Object> getSettings()
	{
		// The map is filled in place, so any entries parsed before an exception are still
		// returned.
		final Map<String, Object> settings = new HashMap<String, Object>();

		try
		{
			// No close here; parseAppSettingsXml closes the stream in its finally block.
			InputStream in = _context.getResources().openRawResource(R.raw.application_settings);
			AppSettingsXmlParser.parseAppSettingsXml(in, settings);
		}
		catch (Resources.NotFoundException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
		}
		catch (XmlPullParserException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}

		// Returns an empty map if the resource is missing or fails to parse at its first tag.
		return settings;
	}

	/**
	 * Represents a class capable of parsing settings from the application-settings.xml file.
	 */
	private static class AppSettingsXmlParser extends BaseXmlParser
	{
		/**
		 * Parses the application-settings.xml file.
		 */
		public static void parseAppSettingsXml(InputStream in, Map<String, Object> settings)
				throws XmlPullParserException, IOException
		{
			XmlPullParser xmlParser = createParser(in);
			// Moves to the root start tag, so the loop below begins on it.
			xmlParser.nextTag();

			final String settingTag = "Settings";
			final String androidTag = "Android";

			int event = xmlParser.getEventType();

			try
			{
				while (event != XmlPullParser.END_TAG)
				{
					if (xmlParser.getEventType() == XmlPullParser.START_TAG)
					{
						String tagName = xmlParser.getName();

						// A root named Settings is passed over without skipping so that its
						// children are visited; any other tag besides Android is skipped whole.
						if (!settingTag.equals(tagName))
						{
							if (androidTag.equals(tagName))
							{
								processAndroidTag(xmlParser, settings);
							}
							else
							{
								skipTag(xmlParser);
							}
						}
					}

					event = xmlParser.next();
				}
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception e) {}
				}
			}
		}

		private static void processAndroidTag(XmlPullParser xmlParser, Map<String, Object> settings)
				throws XmlPullParserException, IOException
		{
			// Steps past the Android start tag so that processSubTag begins on its first child or
			// on whitespace text.
			xmlParser.next();
			processSubTag(xmlParser, settings, "");
		}

		private static void processSubTag(XmlPullParser xmlParser, Map<String, Object> settings, String path)
				throws XmlPullParserException, IOException
		{
			int event = xmlParser.getEventType();

			// Returns at the first END_TAG, which ends this level of recursion.
			while (event != XmlPullParser.END_TAG)
			{
				if (xmlParser.getEventType() == XmlPullParser.START_TAG)
				{
					String tagName = xmlParser.getName();

					// Inside SupportedRenditions the path is "SupportedRenditions/", which matches
					// this prefix.
					if (path.startsWith("SupportedRenditions") && tagName.equals("Rendition"))
					{
						processRenditionTag(xmlParser, settings);
					}

					// Attributes can only be read while the parser sits on the start tag, so the
					// rendition attributes are read before this text read.
					String tagValue = readXmlTextNoFail(xmlParser).trim();

					// For example, a GooglePlay tag under Marketplace sets "Marketplace" to
					// "GooglePlay".
					if(path.startsWith("Marketplace") &&
							(tagName.equals("GooglePlay") || tagName.equals("Amazon") || tagName.equals("Samsung")))
					{
						settings.put("Marketplace", tagName);
					}

					if(!Strings.isNullOrEmpty(tagValue))
					{
						// For example, a Bar tag with text x inside Foo is stored under the key
						// "Foo/Bar".
						settings.put(path.concat(tagName), tagValue);
					}
					else
					{
						// recurse
						processSubTag(xmlParser, settings, path.concat(tagName + "/"));
					}
				}

				event = xmlParser.next();
			}
		}

		private static void processRenditionTag(XmlPullParser xmlParser, Map<String, Object> settings)
		{
			String shortEdgeStr = xmlParser.getAttributeValue(null,"ShortEdge");
			String longEdgeStr = xmlParser.getAttributeValue(null,"LongEdge");

			if (shortEdgeStr != null && longEdgeStr != null)
			{
				// tryParse yields null for non-numeric text, so the rendition is then ignored.
				Integer shortEdge = Ints.tryParse(shortEdgeStr);
				Integer longEdge = Ints.tryParse(longEdgeStr);

				if (shortEdge != null && longEdge != null)
				{
					@SuppressWarnings("unchecked")
					Collection<TargetDimension> renditionList = (Collection<TargetDimension>)settings.get("SupportedRenditions");

					if (renditionList == null)
					{
						renditionList = new ArrayList<TargetDimension>();
						settings.put("SupportedRenditions", renditionList);
					}

					try
					{
						// The long edge is passed first; for ShortEdge 768 and LongEdge 1024 this
						// yields TargetDimension(1024, 768).
						renditionList.add(new TargetDimension(longEdge,shortEdge));
					}
					catch (IllegalArgumentException e)
					{
						// A rejected dimension is logged and left out, and parsing continues.
						DpsLog.e(DpsLogCategory.SETTINGS, e);
					}
				}
			}
		}
	}

	/**
	 * Represents the current application context.
	 */
	private Context _context;
}
