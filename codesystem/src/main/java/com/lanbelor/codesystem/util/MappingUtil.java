package com.lanbelor.codesystem.util;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills text from code objects.
 */
public class MappingUtil {

	private static final Pattern LINK = Pattern.compile("\\$\\{([^}:]+)(:[^}]*)?\\}");

	/**
	 * Replaces each link "${name}" or "${name:default}" in the text with the value of the object's attribute
	 * of that name. Links to names the object has no attribute for stay as they are (a JGroups configuration
	 * resolves them later from the system properties or their default).
	 */
	public static String rplcLinksWithAttributes(String s, CodeObject cob) {
		Matcher m = LINK.matcher(s);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String value = cob.getAttrVal(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group(0)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
