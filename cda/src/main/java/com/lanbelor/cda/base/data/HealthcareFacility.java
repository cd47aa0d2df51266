package com.lanbelor.cda.base.data;

import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.io.Serializable;

/**
 * The healthcare facility of an encounter: its id and location.
 */
public class HealthcareFacility implements Serializable {

	private static final long serialVersionUID = 1L;

	private Identifier id;
	private Location location;
	private SpiritOrganisationClientDto organization;

	public Identifier getId() {
		return id;
	}

	public void setId(Identifier id) {
		this.id = id;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * The organisation that runs the facility.
	 */
	public SpiritOrganisationClientDto getOrganization() {
		return organization;
	}

	public void setOrganization(SpiritOrganisationClientDto organization) {
		this.organization = organization;
	}
}
