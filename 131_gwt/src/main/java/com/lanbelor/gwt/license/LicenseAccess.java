package com.lanbelor.gwt.license;

/**
 * Access to the licenses of the application, handed to the application module and its context.
 */
public interface LicenseAccess {

	/**
	 * Whether the named license is held.
	 */
	boolean hasLicense(String license);
}
