/*
 * Carries one organizer event's name, time span, address, description and owning organization as a
 * mutable serializable bean. Each private field is null until its setter runs, and getters return
 * the stored value unchanged.
 */
package com.lanbelor.covidstayfree.dto;

import java.io.Serializable;

/**
 * An event of a CovidStayFree organizer as the applications exchange it: the attributes of the LDAP
 * object class covidStayFreeOrganizerEvent; owner is the DN of the organizing organization.
 */
public class CovidStayFreeOrganizerEventDto implements Serializable {

	/**
	 * Fixed so that serialized events written by an earlier build still read back; changing it
	 * makes reading them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 5127403886425614093L;

	private String uniqueIdentifier = null;
	private String name = null;
	/**
	 * Start and end are free text; nothing here parses them or checks that the end is not before
	 * the start.
	 */
	private String startDate = null;
	private String endDate = null;
	private String country = null;
	private String city = null;
	private String street = null;
	private String postalCode = null;
	private String description = null;
	/**
	 * A single string, so each event records one owning organization; nothing here keeps it
	 * consistent with that organization's member lists.
	 */
	private String owner = null;

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
