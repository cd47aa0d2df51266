package com.melvitro.cldtouser;

/**
 * The postal address of a person or an organisation, each part as its values (lines).
 */
public interface IAddr {

	String[] getStreet();

	void setStreet(String[] street);

	String[] getLocality();

	void setLocality(String[] locality);

	String[] getState();

	void setState(String[] state);

	String[] getPostalCode();

	void setPostalCode(String[] postalCode);
}
