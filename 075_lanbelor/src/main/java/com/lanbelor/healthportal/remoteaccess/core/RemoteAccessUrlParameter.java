/*
 * Default request parameter names for the remote access feature; getUrlParameterSingeValue falls
 * back to one of them when no configured name is set or the configured name yields no value.
 */
package com.lanbelor.healthportal.remoteaccess.core;

/**
 * List of Url parameter required by T-Remote-Access Feature
 *
 */
public class RemoteAccessUrlParameter
{
  public static final String DOB = "dob";
  public static final String KVNR = "kvnr";
  public static final String LPID = "lpid";
  public static final String MOBILE_PHONE = "mobilePhone";
  public static final String FAMILY_NAME = "familyName";
  public static final String GIVEN_NAME = "givenName";
  public static final String ACTION = "action";
  public static final String IS_REMOTE = "isRemote";
}
