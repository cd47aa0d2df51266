package com.melvitro.cldtouser;

/**
 * An organisation as the client DTOs and the CDA model give it.
 */
public interface IOrganization {

	String getOid();

	String getOrganisationName();

	String[] getStreet();

	String[] getLocality();

	String[] getState();

	String[] getPostalCode();

	String[] getTelephoneNumber();

	String getEmail();

	String[] getBusinessCategory();

	String getOidExt();

	String getUrl();

	String[] getFacsimileTelephoneNumber();

	void setOid(String oid);

	void setOidExt(String oidExt);

	void setOrganisationName(String organisationName);
}
