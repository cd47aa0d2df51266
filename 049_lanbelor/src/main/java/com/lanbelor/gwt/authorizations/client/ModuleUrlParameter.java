/*
 * Holds URL query-parameter keys as string constants gathered in one class.
 */
package com.lanbelor.gwt.authorizations.client;

/**
 * All module related URL parameters must be registered here
 * 
 */
public class ModuleUrlParameter
{
	public static final String PID = "pid";
	
	public static final String SAML_ART = "SAMLart";
	
	public static final String DOC_UNIQUE_ID = "docUniqueId";
	
	public static final String PDQ_CONSUMER_NAME = "pdqConsumerName";
	
	/**
	 * The key is the short form "dob", not the spelled-out constant name.
	 */
	public static final String DATE_OF_BIRTH = "dob";
	
	public static final String KVNR = "kvnr";
	
	public static final String IS_REMOTE = "isRemote";
	
	public static final String ACTION = "action";
	
	/**
	 * The constant names differ from the keys: FIRST_NAME is "givenName" here, and LAST_NAME on
	 * the next line is "familyName".
	 */
	public static final String FIRST_NAME = "givenName";
	
	public static final String LAST_NAME = "familyName";
	
	/**
	 * local PID
	 */
	public static final String LPID = "lpid";
	
	public static final String MOBILE_PHONE = "mobilePhone";
	
	public static final String NAVIGATE_TO = "navigateTo";
}
