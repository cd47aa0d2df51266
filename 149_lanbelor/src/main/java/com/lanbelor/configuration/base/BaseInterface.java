package com.lanbelor.configuration.base;

/**
 * Common type of the configuration objects built by the configurators.
 */
public interface BaseInterface {

	/**
	 * @return the DN of the LDAP entry the configuration was read from
	 */
	String getDN();

}
