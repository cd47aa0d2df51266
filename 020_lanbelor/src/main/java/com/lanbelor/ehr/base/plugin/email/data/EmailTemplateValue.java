/*
 * Constant placeholder keys. When used as keys in a send request's template-value map,
 * EmailHandler replaces the matching ${key} markers, so each string must match the template text
 * exactly.
 */
package com.lanbelor.ehr.base.plugin.email.data;

/**
 * Data transfer object for the <code>Email keys</code><br>
 */
public class EmailTemplateValue {
  public static final String FAMILY_NAME = "familyName";
  public static final String GIVEN_NAME = "givenName";
  public static final String LINK = "link";   
  public static final String NEW_PHONE_NUMBER = "newPhoneNumber";   
  public static final String DS_ACCEPT = "dsAccept";
  public static final String DS_VERSION = "dsVersion";
  public static final String NB_ACCEPT = "nbAccept";
  public static final String NB_VERSION = "nbVersion";   
}
