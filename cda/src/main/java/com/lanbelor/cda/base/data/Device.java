package com.lanbelor.cda.base.data;

import com.melvitro.cldtouser.IOrganization;

import java.io.Serializable;

/**
 * An authoring device (author/assignedAuthor/assignedAuthoringDevice) with its organization.
 */
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	private String manufacturerModelName;
	private String softwareName;
	private IOrganization organization;

	public String getManufacturerModelName() {
		return manufacturerModelName;
	}

	public void setManufacturerModelName(String manufacturerModelName) {
		this.manufacturerModelName = manufacturerModelName;
	}

	public String getSoftwareName() {
		return softwareName;
	}

	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}

	/**
	 * The represented organization, null when there is none.
	 */
	public IOrganization getOrganization() {
		return organization;
	}

	public void setOrganization(IOrganization organization) {
		this.organization = organization;
	}
}
