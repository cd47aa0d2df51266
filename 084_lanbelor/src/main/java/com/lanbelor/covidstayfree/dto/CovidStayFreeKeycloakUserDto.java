/*
 * Holds one user's identity, address, billing, consent, membership and credential values as a
 * mutable serializable bean. Each private field starts as null, has one getter that returns it and
 * one setter that replaces it, and nothing is validated, parsed or copied in between. Callers fill
 * the bean field by field and read it back the same way, so null only means a value was never set
 * or was set to null.
 */
package com.lanbelor.covidstayfree.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A CovidStayFree user (patient or organizer) as the applications exchange it: the attributes of the
 * LDAP object class covidStayFreeKeycloakUser, the photo as Base64 and the multi-valued attributes as lists.
 * The password travels only towards LDAP.
 */
public class CovidStayFreeKeycloakUserDto implements Serializable {

	/**
	 * Fixed so that Java serialization accepts instances written by an earlier build of this
	 * class. Changing it makes such serialized forms fail to read with InvalidClassException,
	 * while adding or removing fields under the same value is tolerated.
	 */
	private static final long serialVersionUID = -3620781349116032718L;

	/**
	 * Every field starts as null, so an instance from the no-argument constructor reports each
	 * attribute as unset until its setter runs.
	 */
	private String title = null;
	private String uniqueIdentifier = null;
	private String givenName = null;
	private String surname = null;
	/**
	 * Dates, including previousInfectionDate, are kept as free text, and nothing here checks or
	 * converts their format.
	 */
	private String birthdate = null;
	private String gender = null;
	private String citizenship = null;
	private String patientId = null;
	private String patientIdReg = null;
	/**
	 * patientId, patientIdReg, ssn and passportId are independent strings; nothing ties one to
	 * another or checks that any of them is present.
	 */
	private String ssn = null;
	private String passportId = null;
	private String country = null;
	private String city = null;
	private String street = null;
	private String houseNumber = null;
	private String postalCode = null;
	private String telephoneNumber = null;
	private String mail = null;
	/**
	 * The billing address is a separate set of fields, and setting the home address never fills or
	 * changes them.
	 */
	private String countryBilling = null;
	private String cityBilling = null;
	private String streetBilling = null;
	private String houseNumberBilling = null;
	private String postalCodeBilling = null;
	private String companyNameBilling = null;
	private String vatIdBilling = null;
	private String username = null;
	/**
	 * Consent is stored as version and acceptance pairs plus allowScience, all as strings, so
	 * producers and consumers must agree on the textual values; no link between a version and its
	 * acceptance is enforced.
	 */
	private String tosVersion = null;
	private String tosAccept = null;
	private String dpVersion = null;
	private String dpAccept = null;
	private String allowScience = null;
	/**
	 * The photo stays in its encoded text form and is neither decoded nor size-checked here.
	 */
	private String photoBase64 = null;
	/**
	 * List fields keep the very reference a setter receives, and getters hand it back, so caller
	 * and bean share one list and changes on either side show through. null and an empty list are
	 * distinct states.
	 */
	private List<String> member = null;
	private List<String> uniqueMember = null;
	private List<String> testKitIds = null;
	private String previousInfectionDate = null;
	private String userPassword = null;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUniqueIdentifier() {
		return uniqueIdentifier;
	}

	public void setUniqueIdentifier(String uniqueIdentifier) {
		this.uniqueIdentifier = uniqueIdentifier;
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCitizenship() {
		return citizenship;
	}

	public void setCitizenship(String citizenship) {
		this.citizenship = citizenship;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getPatientIdReg() {
		return patientIdReg;
	}

	public void setPatientIdReg(String patientIdReg) {
		this.patientIdReg = patientIdReg;
	}

	public String getSsn() {
		return ssn;
	}

	public void setSsn(String ssn) {
		this.ssn = ssn;
	}

	public String getPassportId() {
		return passportId;
	}

	public void setPassportId(String passportId) {
		this.passportId = passportId;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTosVersion() {
		return tosVersion;
	}

	public void setTosVersion(String tosVersion) {
		this.tosVersion = tosVersion;
	}

	public String getTosAccept() {
		return tosAccept;
	}

	public void setTosAccept(String tosAccept) {
		this.tosAccept = tosAccept;
	}

	public String getDpVersion() {
		return dpVersion;
	}

	public void setDpVersion(String dpVersion) {
		this.dpVersion = dpVersion;
	}

	public String getDpAccept() {
		return dpAccept;
	}

	public void setDpAccept(String dpAccept) {
		this.dpAccept = dpAccept;
	}

	public String getAllowScience() {
		return allowScience;
	}

	public void setAllowScience(String allowScience) {
		this.allowScience = allowScience;
	}

	public String getPhotoBase64() {
		return photoBase64;
	}

	public void setPhotoBase64(String photoBase64) {
		this.photoBase64 = photoBase64;
	}

	public List<String> getMember() {
		return member;
	}

	public void setMember(List<String> member) {
		this.member = member;
	}

	public List<String> getUniqueMember() {
		return uniqueMember;
	}

	public void setUniqueMember(List<String> uniqueMember) {
		this.uniqueMember = uniqueMember;
	}

	public List<String> getTestKitIds() {
		return testKitIds;
	}

	/**
	 * Replaces the whole list reference instead of merging into the previous list.
	 */
	public void setTestKitIds(List<String> testKitIds) {
		this.testKitIds = testKitIds;
	}

	public String getPreviousInfectionDate() {
		return previousInfectionDate;
	}

	public void setPreviousInfectionDate(String previousInfectionDate) {
		this.previousInfectionDate = previousInfectionDate;
	}

	/**
	 * Returned exactly as stored; this class does no hashing or masking.
	 */
	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
}
