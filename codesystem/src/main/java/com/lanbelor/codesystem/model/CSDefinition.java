package com.lanbelor.codesystem.model;

/**
 * The code systems the web client asks the code service for (value sets, code sets); the name is the
 * code system's key. The server reads a code system of the same name (CodeSystemDef).
 */
public enum CSDefinition {
	Base,
	CDA,
	FacilityMapping,
	GeoAdminUnits,
	HPDCodes,
	PatientDemographics,
	UserOrgs,
	XDW,
	XdsCodes;
}
