/*
 * Operational attribute names that LdapActionHandler requests explicitly with searches, in a new
 * array each call.
 */
package com.lanbelor.ldap.action;

public class OptionalReturnAttributes {
	public static String[] getOptionalAttributes(){
		return new String[]{"entryCSN", "modifiersName", "modifyTimestamp", "pwdAccountLockedTime"};
	}

}
