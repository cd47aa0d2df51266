/*
 * Holds the names of URL query parameters as string constants, so code that builds or reads URLs
 * uses one spelling for each.
 */
package com.lanbelor.gwt.url.client.util;

public class UrlParameter {

	/** The constant ParameterName PID. */
	public static final String PID = "pid";
	/** The constant ParameterName SAML_ART. */
	public static final String SAML_ART = "SAMLart";
	/** The constant ParameterName DOC_UNIQUE_ID. */
	public static final String DOC_UNIQUE_ID = "docUniqueId";

	/**
	 * Some Java names differ from the sent names, e.g. FIRST_NAME is sent as "givenName", so
	 * search by the string value when tracing a parameter.
	 */
	public static final String PDQ_CONSUMER_NAME = "pdqConsumerName";
	public static final String DATE_OF_BIRTH = "dob";
	public static final String KVNR = "kvnr";
	public static final String IS_REMOTE = "isRemote";
	public static final String ACTION = "action";
	public static final String FIRST_NAME = "givenName";
	public static final String LAST_NAME = "familyName";
	public static final String LPID = "lpid";
	public static final String MOBILE_PHONE = "mobilePhone";
	public static final String NAVIGATE_TO = "navigateTo";
	public static final String MODULE = "module";
	public static final String USER = "user";
	public static final String LOGOUT = "logout";

}
