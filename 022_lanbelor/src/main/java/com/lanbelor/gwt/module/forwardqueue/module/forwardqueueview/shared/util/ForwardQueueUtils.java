/*
 * Holds forward property keys and strips the handler prefix from forward types.
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.shared.util;

public class ForwardQueueUtils {

	protected static final String FORWARD_TYPE_PREFIX = "HANDLER:";
	
	public static final String FORWARD_PROPERTY_KEY_STL_ID = "stlID";
	public static final String FORWARD_PROPERTY_KEY_STL_ADDID = "stlAddID";
	public static final String FORWARD_PROPERTY_KEY_STL_CONTEXTID = "stlCtxID";
	
	public static String prepareForwardType(String forwardType) {
		String preparedForwardType = forwardType;
		// replaceFirst reads the prefix as a regex, which matches literally here. For example,
		// "HANDLER:mail" becomes "mail", while null or unprefixed input is returned unchanged.
		if(forwardType != null && forwardType.startsWith(FORWARD_TYPE_PREFIX)) {
			preparedForwardType = forwardType.replaceFirst(FORWARD_TYPE_PREFIX, "");
		}
		return preparedForwardType;
	}
	
}
