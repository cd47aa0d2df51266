package com.lanbelor.gwt.text;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;

/**
 * Escaping of text that is shown as HTML on the client.
 */
public class UtilEscapeText {

	/**
	 * Escapes the text for use as HTML, but keeps the tags &lt;b&gt;, &lt;/b&gt;, &lt;p&gt;,
	 * &lt;/p&gt; and &lt;br&gt; (exactly so: lowercase, without attributes). For example
	 * "&lt;b&gt;x&lt;/b&gt; &amp; &lt;i&gt;" becomes "&lt;b&gt;x&lt;/b&gt; &amp;amp; &amp;lt;i&amp;gt;".
	 *
	 * @param text Text to escape.
	 * @return The escaped text, or null if text is null.
	 */
	public static String escapeHtmlWithAllowedEntities(String text) {
		if (text == null) {
			return null;
		}
		return SafeHtmlUtils.htmlEscape(text)
				// some entity strings we want to allow
				.replace("&lt;b&gt;", "<b>").replace("&lt;/b&gt;", "</b>").replace("&lt;p&gt;", "<p>")
				.replace("&lt;/p&gt;", "</p>").replace("&lt;br&gt;", "<br>");
	}
}
