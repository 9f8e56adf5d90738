package com.adobe.dpspub.engage.android.utils;

import com.adobe.dpspub.engage.android.net.HttpUrlConnectionFactory;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

/**
 * Builds HttpURLConnections for the server clients. The query parameters are appended to the URL
 * form-encoded. A request body (form parameters or a string) is written before the connection is
 * returned, so the caller only calls connect() and reads the response; a request without a body
 * is returned unconnected. A null return means no connection could be opened for the URL.
 */
@Singleton
public class HttpUtils
{
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    private final HttpUrlConnectionFactory _connectionFactory;

    @Inject
    public HttpUtils(HttpUrlConnectionFactory connectionFactory)
    {
        _connectionFactory = connectionFactory;
    }

    /**
     * A GET request.
     *
     * @param queryParams may be null
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams)
    {
        return createConnection(url, queryParams, 0L);
    }

    /**
     * A GET request that resumes a download: a start byte above 0 asks for the rest of the
     * resource from that byte on ("Range: bytes=N-").
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams, long startingAtByte)
    {
        HttpURLConnection connection = _connectionFactory.createConnection(appendQuery(url, queryParams));
        if (connection != null)
        {
            setRange(connection, startingAtByte);
        }
        return connection;
    }

    /**
     * @param postParams form parameters sent as the body; may be null
     * @param method the HTTP method, e.g. "POST"
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
            List<NameValuePair> postParams, String method) throws IOException
    {
        return createConnection(url, queryParams, postParams, null, method, 0L);
    }

    public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
            List<NameValuePair> postParams, String method, long startingAtByte) throws IOException
    {
        return createConnection(url, queryParams, postParams, null, method, startingAtByte);
    }

    /**
     * @param headers request headers added as they are; may be null
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
            List<NameValuePair> postParams, List<Header> headers, String method) throws IOException
    {
        return createConnection(url, queryParams, postParams, headers, method, 0L);
    }

    /**
     * Sends a string body of the given content type, e.g. an XML document.
     *
     * @param body the request body; with null nothing is sent unless the method is POST, which
     *             gets an empty body
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> queryParams, String body,
            List<Header> headers, String contentType, String method, long startingAtByte) throws IOException
    {
        HttpURLConnection connection = _connectionFactory.createConnection(appendQuery(url, queryParams));
        if (connection != null)
        {
            prepare(connection, headers, method, startingAtByte);
            writeBody(connection, body, contentType);
        }
        return connection;
    }

    private HttpURLConnection createConnection(String url, List<NameValuePair> queryParams,
            List<NameValuePair> postParams, List<Header> headers, String method, long startingAtByte) throws IOException
    {
        HttpURLConnection connection = _connectionFactory.createConnection(appendQuery(url, queryParams));
        if (connection != null)
        {
            prepare(connection, headers, method, startingAtByte);
            String body = postParams != null ? encodeUrlParameters(postParams) : null;
            writeBody(connection, body, FORM_CONTENT_TYPE);
        }
        return connection;
    }

    /**
     * Form-encodes the pairs as "name=value&name=value" in UTF-8, without a leading "?". A null
     * value is sent as an empty one ("name="). Null or empty input gives "".
     */
    public String encodeUrlParameters(List<NameValuePair> params)
    {
        StringBuilder sb = new StringBuilder();
        if (params != null)
        {
            for (NameValuePair pair : params)
            {
                if (sb.length() > 0)
                {
                    sb.append('&');
                }
                sb.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * @return true for a 2xx status
     */
    public static boolean isHttpSuccessful(int responseCode)
    {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * @return true for a client (4xx) or server (5xx) error status
     */
    public static boolean isHttpError(int responseCode)
    {
        return responseCode >= 400;
    }

    private String appendQuery(String url, List<NameValuePair> queryParams)
    {
        String query = encodeUrlParameters(queryParams);
        if (query.isEmpty())
        {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static void prepare(HttpURLConnection connection, List<Header> headers, String method,
            long startingAtByte) throws IOException
    {
        if (!Strings.isNullOrEmpty(method))
        {
            connection.setRequestMethod(method);
        }
        if (headers != null)
        {
            for (Header header : headers)
            {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
        }
        setRange(connection, startingAtByte);
    }

    private static void setRange(HttpURLConnection connection, long startingAtByte)
    {
        if (startingAtByte > 0)
        {
            connection.setRequestProperty("Range", "bytes=" + startingAtByte + "-");
        }
    }

    /**
     * Writing the body connects. A POST always gets a body (possibly empty), so it carries a
     * Content-Length.
     */
    private static void writeBody(HttpURLConnection connection, String body, String contentType) throws IOException
    {
        if (body == null && !"POST".equalsIgnoreCase(connection.getRequestMethod()))
        {
            return;
        }

        byte[] bytes = Strings.nullToEmpty(body).getBytes(Charsets.UTF_8);
        connection.setDoOutput(true);
        if (contentType != null)
        {
            connection.setRequestProperty("Content-Type", contentType);
        }
        connection.setFixedLengthStreamingMode(bytes.length);

        OutputStream out = connection.getOutputStream();
        try
        {
            out.write(bytes);
        }
        finally
        {
            out.close();
        }
    }

    private static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(Strings.nullToEmpty(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always supported.
            throw new AssertionError(e);
        }
    }
}
