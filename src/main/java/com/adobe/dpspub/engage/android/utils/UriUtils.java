package com.adobe.dpspub.engage.android.utils;

import android.net.Uri;

import com.google.common.base.Strings;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Static helpers for building and classifying URIs.
 */
public class UriUtils
{
    private UriUtils()
    {
    }

    /**
     * Joins two URL or path parts with exactly one "/" between them. A trailing "/" on the first
     * part and a leading "/" on the second are merged; anything else, including a trailing "/" on
     * the second part, is kept. Example: ("http://h/a/", "/b/") gives "http://h/a/b/", and
     * ("http://h/a", "b") gives "http://h/a/b". A null part counts as empty.
     */
    public static String combinePathParts(String first, String second)
    {
        String head = Strings.nullToEmpty(first);
        String tail = Strings.nullToEmpty(second);

        if (head.endsWith("/"))
        {
            head = head.substring(0, head.length() - 1);
        }
        if (tail.startsWith("/"))
        {
            tail = tail.substring(1);
        }

        return head + "/" + tail;
    }

    /**
     * @return true for a non-null URI whose scheme is "file" (any case)
     */
    public static boolean isFileUri(Uri uri)
    {
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * @return true for a non-null URI whose scheme is "http" or "https" (any case)
     */
    public static boolean isHttpUri(Uri uri)
    {
        String scheme = uri != null ? uri.getScheme() : null;
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * @return true when the text parses as an absolute URI, i.e. one with a scheme
     */
    public static boolean isUriValid(String uriString)
    {
        if (Strings.isNullOrEmpty(uriString))
        {
            return false;
        }

        try
        {
            return stringToJavaUri(uriString).getScheme() != null;
        }
        catch (URISyntaxException e)
        {
            return false;
        }
    }

    /**
     * @return true when the text is a valid URI whose scheme is "file"
     */
    public static boolean isFileUriValid(String uriString)
    {
        return isUriValid(uriString) && isFileUri(Uri.parse(uriString));
    }

    /**
     * A URI can be loaded now unless it is null or needs the network while the device is
     * offline. Local and app schemes (file, navto, goto, ...) always resolve.
     */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils)
    {
        if (uri == null)
        {
            return false;
        }

        return !isHttpUri(uri) || networkUtils.isOnline();
    }

    /**
     * Parses the text as a java.net.URI, surrounding whitespace ignored.
     */
    public static URI stringToJavaUri(String uriString) throws URISyntaxException
    {
        return new URI(uriString.trim());
    }
}
