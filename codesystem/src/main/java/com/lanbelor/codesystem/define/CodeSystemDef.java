package com.lanbelor.codesystem.define;

/**
 * The names of the code systems the code reads by constant; the name is the code system's key (and
 * the name of its configuration file).
 */
public enum CodeSystemDef {
	Base,
	CDA,
	DCMCodes,
	GeoAdminUnits,
	HPDCodes,
	PatientDemographics,
	UserOrgs,
	XDW,
	XdsCodes,
	general;

	public String getName() {
		return name();
	}
}
