package com.lanbelor.ehr.base.plugin.consentmanagement.core;

/**
 * User Roles used within the ConsentManagement
 * 
 */
public enum UserRoleConsentManagement  {
	/**
	 * Patient
	 */
	PATIENT,
	/**
	 * HealthCare Provider
	 */
	HEALTHCARE_PROVIDER;
}
