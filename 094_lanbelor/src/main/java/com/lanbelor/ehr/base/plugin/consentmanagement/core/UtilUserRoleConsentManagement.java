/*
 * Maps a login role string to PATIENT or HEALTHCARE_PROVIDER by membership in configured role
 * lists. The patient list is checked first, so a role listed in both lists resolves to PATIENT. A
 * null role, or null or empty lists, never match. When nothing matches, a SECURITY exception is
 * thrown or null is returned, depending on a flag.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.consentmanagement.ConsentManagementEBPCfg;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;

import java.util.List;

public class UtilUserRoleConsentManagement {

	public static boolean isRolePatient(String userRole, List<String> rolesPatient) throws EhrException {
		return hasRole(userRole, rolesPatient);
	}

	public static boolean isRolePatient(UserRoleConsentManagement userRoleConsentManagement) throws EhrException {
		return UserRoleConsentManagement.PATIENT.equals(userRoleConsentManagement);
	}

	public static boolean isRoleHealthCareProvider(String userRole, List<String> rolesHealthCareProvider) throws EhrException {
		return hasRole(userRole, rolesHealthCareProvider);
	}

	/**
	 * False for a null user, a null or empty role list, or a null login role.
	 */
	protected static boolean hasRole(EhrBaseUser user, List<String> roles) {
		if ((user != null) && (roles != null) && (!roles.isEmpty())) {
			String userRole = user.getLoginRole();
			if (userRole != null) {
				if (roles.contains(userRole)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static boolean hasRole(String userRole, List<String> roles) {
		if ((userRole != null) && (roles != null) && (!roles.isEmpty())) {
			if (roles.contains(userRole)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isRoleHealthCareProvider(UserRoleConsentManagement userRoleConsentManagement) throws EhrException {
		return UserRoleConsentManagement.HEALTHCARE_PROVIDER.equals(userRoleConsentManagement);
	}
	
	/**
	 * Example: a role found only in rolesHealthCareProvider gives HEALTHCARE_PROVIDER. A role
	 * found in neither list throws when errorIfNoRoleFound is true and otherwise returns null.
	 */
	public static UserRoleConsentManagement getUserRoleConsentManagement(String userRole, List<String> rolesPatient,
            List<String> rolesHealthCareProvider, boolean errorIfNoRoleFound) throws EhrException {
		if (isRolePatient(userRole, rolesPatient)) {
			return UserRoleConsentManagement.PATIENT;
		} else if (isRoleHealthCareProvider(userRole, rolesHealthCareProvider)) {
			return UserRoleConsentManagement.HEALTHCARE_PROVIDER;
		} else if (errorIfNoRoleFound) {
			throw new EhrException(EhrExceptionCode.SECURITY, "User has no valid role!");
		}
		return null;
	}
	
	/**
	 * Same resolution using the two role lists from the plugin config, which must not be null.
	 */
	public static UserRoleConsentManagement getUserRoleConsentManagement(String userRole, ConsentManagementEBPCfg configEbp, boolean errorIfNoRoleFound) throws EhrException {
		if (isRolePatient(userRole, configEbp.getRolesPatient())) {
			return UserRoleConsentManagement.PATIENT;
		} else if (isRoleHealthCareProvider(userRole, configEbp.getRolesHealthCareProvider())) {
			return UserRoleConsentManagement.HEALTHCARE_PROVIDER;
		} else if (errorIfNoRoleFound) {
			throw new EhrException(EhrExceptionCode.SECURITY, "User has no valid role!");
		}
		return null;
	}
}
