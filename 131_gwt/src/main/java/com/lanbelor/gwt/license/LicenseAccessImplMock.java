package com.lanbelor.gwt.license;

/**
 * The license access used by the applications on the client. It holds no license; modules name
 * {@link #LICENSE_FOR_EVERYTHING} as the license they need.
 */
public class LicenseAccessImplMock implements LicenseAccess {

	/**
	 * The license name of modules that belong to every license.
	 */
	public static final String LICENSE_FOR_EVERYTHING = "LICENSE_FOR_EVERYTHING";

	/**
	 * Holds no license, so none is granted.
	 */
	@Override
	public boolean hasLicense(String license) {
		return false;
	}
}
