/*
 * Holds no fields, so every loadLicenses call sends the same empty serializable request object.
 */
package com.lanbelor.ehr.base.plugin.licensing.data;

import java.io.Serializable;

/**
 * Request of all licenses (EhrRS_Licensing.loadLicenses).
 */
public class LicenseInfoRq implements Serializable {

	private static final long serialVersionUID = 1L;

	public LicenseInfoRq() {
	}
}
