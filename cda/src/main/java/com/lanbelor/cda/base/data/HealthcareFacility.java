package com.lanbelor.cda.base.data;

import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

/**
 * The healthcare facility of an encounter: its id and location.
 */
public class HealthcareFacility implements Serializable {

	private static final long serialVersionUID = 1L;

	private Identifier id;
	private Location location;
	private ConceptDescriptor code;
	private IOrganization organization;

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
	 * The organisation that runs the facility (in XML as an organisation DTO).
	 */
	@XmlElement(type = SpiritOrganisationClientDto.class)
	public IOrganization getOrganization() {
		return organization;
	}

	public void setOrganization(IOrganization organization) {
		this.organization = organization;
	}

	/**
	 * The type of the facility (its code).
	 */
	public ConceptDescriptor getCode() {
		return code;
	}

	public void setCode(ConceptDescriptor code) {
		this.code = code;
	}
}
