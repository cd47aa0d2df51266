package com.lanbelor.ehr.base.plugin.licenseCreation.data;

import java.io.Serializable;

/**
 * Request of the license creation: the license request text ("---LicenseRequestStart---" ...
 * "---LicenseRequestEnd---").
 */
public class LicenseCreationRq implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String licText;

	/**
	 * For the RPC serialization.
	 */
	public LicenseCreationRq() {
	}

	public LicenseCreationRq(String licText) {
		this.licText = licText;
	}
}
