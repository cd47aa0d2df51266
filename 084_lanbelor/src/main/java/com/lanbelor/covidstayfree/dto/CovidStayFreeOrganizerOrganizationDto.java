/*
 * Carries one organizer organization's contact, address, billing, tax and membership values as a
 * mutable serializable bean. Each private field is null until set, getters return the stored value
 * and setters replace it, with no validation or copying. The two member lists and the eventBound
 * flag are the only fields that are not strings.
 */
package com.lanbelor.covidstayfree.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A CovidStayFree organizer organization as the applications exchange it: the attributes of the LDAP
 * object class covidStayFreeOrganizerOrganization, its members (users, events) as lists of DNs.
 */
public class CovidStayFreeOrganizerOrganizationDto implements Serializable {

	/**
	 * Fixed so that serialized organizations from an earlier build still read back; changing it
	 * makes them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -842265927340151276L;

	private String uniqueIdentifier = null;
	private String name = null;
	private String telephoneNumber = null;
	private String mail = null;
	private String country = null;
	private String city = null;
	private String street = null;
	private String houseNumber = null;
	private String postalCode = null;
	/**
	 * The billing address fields are independent of the main address, and nothing copies one into
	 * the other.
	 */
	private String countryBilling = null;
	private String cityBilling = null;
	private String streetBilling = null;
	private String houseNumberBilling = null;
	private String postalCodeBilling = null;
	private String companyNameBilling = null;
	private String vatIdBilling = null;
	private String contactPerson = null;
	/**
	 * vatId and vatIdBilling are separate values, and either may be set without the other.
	 */
	private String vatId = null;
	/**
	 * The lists are stored and returned by reference, so caller and bean share them and later
	 * changes show through. null means unset and differs from an empty list, and nothing keeps
	 * member and uniqueMember in step.
	 */
	private List<String> member = null;
	private List<String> uniqueMember = null;
	private String description = null;
	/**
	 * A Boolean rather than a boolean gives three states: null (unset), true and false. Unboxing
	 * the null into a primitive throws NullPointerException.
	 */
	private Boolean eventBound = null;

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

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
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

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountryBilling() {
		return countryBilling;
	}

	public void setCountryBilling(String countryBilling) {
		this.countryBilling = countryBilling;
	}

	public String getCityBilling() {
		return cityBilling;
	}

	public void setCityBilling(String cityBilling) {
		this.cityBilling = cityBilling;
	}

	public String getStreetBilling() {
		return streetBilling;
	}

	public void setStreetBilling(String streetBilling) {
		this.streetBilling = streetBilling;
	}

	public String getHouseNumberBilling() {
		return houseNumberBilling;
	}

	public void setHouseNumberBilling(String houseNumberBilling) {
		this.houseNumberBilling = houseNumberBilling;
	}

	public String getPostalCodeBilling() {
		return postalCodeBilling;
	}

	public void setPostalCodeBilling(String postalCodeBilling) {
		this.postalCodeBilling = postalCodeBilling;
	}

	public String getCompanyNameBilling() {
		return companyNameBilling;
	}

	public void setCompanyNameBilling(String companyNameBilling) {
		this.companyNameBilling = companyNameBilling;
	}

	public String getVatIdBilling() {
		return vatIdBilling;
	}

	public void setVatIdBilling(String vatIdBilling) {
		this.vatIdBilling = vatIdBilling;
	}

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getVatId() {
		return vatId;
	}

	public void setVatId(String vatId) {
		this.vatId = vatId;
	}

	public List<String> getMember() {
		return member;
	}

	/**
	 * Replaces the list reference outright; entries of the previous list are not merged in.
	 */
	public void setMember(List<String> member) {
		this.member = member;
	}

	public List<String> getUniqueMember() {
		return uniqueMember;
	}

	public void setUniqueMember(List<String> uniqueMember) {
		this.uniqueMember = uniqueMember;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the wrapper as stored, so the result can be null;
	 * Boolean.TRUE.equals(isEventBound()) reads unset as false without unboxing.
	 */
	public Boolean isEventBound() {
		return eventBound;
	}

	public void setEventBound(Boolean eventBound) {
		this.eventBound = eventBound;
	}
}
