package com.melvitro.cldtouser;

import java.io.Serializable;

/**
 * Client dto of an organisation of the Spirit applications.
 */
public class SpiritOrganisationClientDto implements Serializable, IOrganization {

	private static final long serialVersionUID = 1L;

	protected String oid = null;
	protected String organisationName = null;
	protected String[] street = new String[0];
	protected String[] locality = new String[0];
	protected String[] state = new String[0];
	protected String[] postalCode = new String[0];
	protected String[] telephoneNumber = new String[0];
	protected String email = null;
	protected String[] businessCategory = new String[0];

	public SpiritOrganisationClientDto() {
	}

	/**
	 * The OID of the organisation.
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * The name of the organisation.
	 */
	public String getOrganisationName() {
		return organisationName;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setOrganisationName(String organisationName) {
		this.organisationName = organisationName;
	}

	/**
	 * The street address lines of the organisation.
	 */
	public String[] getStreet() {
		return street;
	}

	public void setStreet(String[] street) {
		this.street = street;
	}

	/**
	 * The cities of the organisation.
	 */
	public String[] getLocality() {
		return locality;
	}

	public void setLocality(String[] locality) {
		this.locality = locality;
	}

	/**
	 * The states of the organisation.
	 */
	public String[] getState() {
		return state;
	}

	public void setState(String[] state) {
		this.state = state;
	}

	/**
	 * The postal codes of the organisation.
	 */
	public String[] getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String[] postalCode) {
		this.postalCode = postalCode;
	}

	/**
	 * The telephone numbers of the organisation.
	 */
	public String[] getTelephoneNumber() {
		return telephoneNumber;
	}

	public void setTelephoneNumber(String[] telephoneNumber) {
		this.telephoneNumber = telephoneNumber;
	}

	/**
	 * The e-mail address of the organisation.
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * The business categories (kinds of organisation) of the organisation.
	 */
	public String[] getBusinessCategory() {
		return businessCategory;
	}

	public void setBusinessCategory(String[] businessCategory) {
		this.businessCategory = businessCategory;
	}
}
