/*
 * Wraps the answer in one serializable map whose TreeMap keys iterate in sorted order;
 * LicenseFilterContainer takes this same map type for its licenses.
 */
package com.lanbelor.ehr.base.plugin.licensing.data;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

/**
 * The licenses, grouped under a key (EhrRS_Licensing.loadLicenses).
 */
public class LicenseInfoRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	protected TreeMap<String, List<LicenseDto>> licenseInfo;

	/**
	 * Leaves the map null, so getLicenseInfo returns null until the other constructor is used.
	 */
	public LicenseInfoRsp() {
	}

	public LicenseInfoRsp(TreeMap<String, List<LicenseDto>> licenseInfo) {
		this.licenseInfo = licenseInfo;
	}

	public TreeMap<String, List<LicenseDto>> getLicenseInfo() {
		return licenseInfo;
	}
}
