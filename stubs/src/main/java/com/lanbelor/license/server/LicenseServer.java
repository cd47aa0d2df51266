/*
 * Stand-in for the licensing server that the license library asks (not part of this project).
 * It holds no license: every product and component is refused, and no license is installed.
 */
package com.lanbelor.license.server;

import com.lanbelor.license.LicenseInformation;
import com.lanbelor.license.values.Component;
import com.lanbelor.license.values.Product;
import com.lanbelor.license.values.ValidationStatus;

public class LicenseServer {

	private LicenseServer() {
	}

	/**
	 * The license status of the product (component null) or of one of its components for the
	 * machine: always none.
	 */
	public static ValidationStatus validate(Product product, Component component, String hardwareKey) {
		return ValidationStatus.NO_LICENSE;
	}

	/**
	 * The license installed for the machine: none.
	 */
	public static LicenseInformation getLicenseInformation(Product product, String hardwareKey) {
		return null;
	}
}
