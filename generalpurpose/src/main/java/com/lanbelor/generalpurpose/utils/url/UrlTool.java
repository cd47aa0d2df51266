package com.lanbelor.generalpurpose.utils.url;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encoding of values carried in URLs.
 */
public abstract class UrlTool
{
	/**
	 * The value encoded as a URL query value in the character encoding; "" for null (no value).
	 */
	public static String encodeUrl(String value, String encoding) throws UnsupportedEncodingException
	{
		return value == null ? "" : URLEncoder.encode(value, encoding);
	}

	/**
	 * The value (itself a query string, say) escaped as one query value (UTF-8).
	 */
	public static String escapeStr(String value)
	{
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * The value escapeStr escaped, as it was.
	 */
	public static String unEscapeStr(String value)
	{
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}
}
