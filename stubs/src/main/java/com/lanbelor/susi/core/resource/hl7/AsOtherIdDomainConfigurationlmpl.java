/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.resource.hl7;

import com.lanbelor.codesystem.model.CI;

/**
 * One identifier domain of an HL7 v2 mapper configuration (element "AsOtherIdDomain") whose patient
 * ids are mapped as further ids of the person (asOtherIDs), with the organization that issues them:
 * attributes domainRootID, scopingOrganizationRootID, scopingOrganizationName and the parts of its
 * address (scopingOrganizationStreetAddressLine, ...StreetName, ...City, ...State, ...PostalCode,
 * ...County, ...Country).
 */
public class AsOtherIdDomainConfigurationlmpl extends CI {

	private static final long serialVersionUID = 1L;

	public AsOtherIdDomainConfigurationlmpl() {
	}

	public String getDomainRootID() {
		return getAttrVal("domainRootID");
	}

	public String getScopingOrganizationRootID() {
		return getAttrVal("scopingOrganizationRootID");
	}

	public String getScopingOrganizationName() {
		return getAttrVal("scopingOrganizationName");
	}

	public String getScopingOrganizationStreetAddressLine() {
		return getAttrVal("scopingOrganizationStreetAddressLine");
	}

	public String getScopingOrganizationStreetName() {
		return getAttrVal("scopingOrganizationStreetName");
	}

	public String getScopingOrganizationCity() {
		return getAttrVal("scopingOrganizationCity");
	}

	public String getScopingOrganizationState() {
		return getAttrVal("scopingOrganizationState");
	}

	public String getScopingOrganizationPostalCode() {
		return getAttrVal("scopingOrganizationPostalCode");
	}

	public String getScopingOrganizationCounty() {
		return getAttrVal("scopingOrganizationCounty");
	}

	public String getScopingOrganizationCountry() {
		return getAttrVal("scopingOrganizationCountry");
	}
}
