package com.lanbelor.hl7v3.interfaces.configuration.mapping;

/**
 * An identifier domain whose patient ids the mappers write as further ids of the person
 * (asOtherIDs) rather than as ids of the patient, with the organization that issues them.
 */
public interface AsOtherIdDomain {

	/** The root (OID) of the domain. */
	public String getDomainRootID();

	public String getScopingOrganizationRootID();

	public String getScopingOrganizationName();

	public String getScopingOrganizationStreetAddressLine();

	public String getScopingOrganizationStreetName();

	public String getScopingOrganizationCity();

	public String getScopingOrganizationState();

	public String getScopingOrganizationPostalCode();

	public String getScopingOrganizationCounty();

	public String getScopingOrganizationCountry();
}
