package com.lanbelor.ehr.base.plugin.licenseCreation.data;

import java.io.Serializable;

/**
 * Response of the license creation: the name of the collection of the created license files.
 */
public class LicenseCreationRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String licCollName;

	public LicenseCreationRsp() {
	}

	/**
	 * @return The name of the collection to download, null when no license file was created.
	 */
	public String getLicCollName() {
		return licCollName;
	}
}
