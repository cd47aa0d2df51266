/*
 * Holds the five parts of a postal address as plain strings, each with a getter and setter and no
 * checks, so any part may be null or empty.
 */
package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * A postal address (HL7 v3 AD).
 */
public class Addr implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Device creates one empty Addr for its site, and Location may hold one, so readers of these
	 * parts must expect null.
	 */
	private String streetAddress;
	private String city;
	private String postalCode;
	private String state;
	private String country;

	public String getStreetAddress() {
		return streetAddress;
	}

	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
