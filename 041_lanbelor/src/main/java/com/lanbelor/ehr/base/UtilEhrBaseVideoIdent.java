package com.lanbelor.ehr.base;

import com.lanbelor.ehr.base.plugin.user.KeycloakManagementEBPAccess;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserRequest;
import com.lanbelor.ehr.base.plugin.user.data.KeycloakUserResponse;
import com.lanbelor.ehr.base.plugin.user.util.KeycloakUserUtil;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.videoident.util.UtilIdentificationEntry;

import java.util.ArrayList;
import java.util.List;

public class UtilEhrBaseVideoIdent {
	
	protected static String UTIL_CLASS_NAME = UtilEhrBaseVideoIdent.class.getSimpleName();
	
	/**
	 * Updates the status of the specified entry and updates the user afterwards
	 * 
	 * @param keycloakManagementEbp the keymanagementEbp implementation to be used
	 * @param user the user to be updated
	 * @param entryToUpdate the identification entry to be updated
	 * @param status the new status
	 * @throws EhrException 
	 */
	public static void updateLdapUserIdentificationStatus(KeycloakManagementEBPAccess keycloakManagementEbp, KeycloakUserResponse user, String entryToUpdate, String status, STLSoap t) throws EhrException {
		t.startPart(UTIL_CLASS_NAME, "Update status of identification for the user");
		try {
			String identificationToUpdate = UtilIdentificationEntry.updateIdentificationEntry(entryToUpdate, status, System.currentTimeMillis(), null);
			t.info("identificationToUpdate: " + identificationToUpdate);
			List<String> identificationEntry = new ArrayList<String>(1);
			identificationEntry.add(identificationToUpdate);
			UtilEhrBaseVideoIdent.updateLdapUserIdentificationEntry(keycloakManagementEbp, user, identificationEntry, t);
		}
		finally {
			t.stopActPart();
		}
	
	}

	/**
	 * Removes the identification entry and updates the user afterwards
	 * 
	 * @param keycloakManagementEbp the keymanagementEbp implementation to be used
	 * @param user the user to be updated
	 * @throws EhrException 
	 */
	public static void removeLdapUserIdentificationEntry(KeycloakManagementEBPAccess keycloakManagementEbp, KeycloakUserResponse user, STLSoap t) throws EhrException {
		t.startPart(UTIL_CLASS_NAME, "Remove identification entry for the user");
		try {
			List<String> identificationEntry = new ArrayList<String>(0);
			UtilEhrBaseVideoIdent.updateLdapUserIdentificationEntry(keycloakManagementEbp, user, identificationEntry, t);
		}
		finally {
			t.stopActPart();
		}
	}

	/**
	 * Sets the given identification entries and updates the user afterwards
	 * 
	 * @param keycloakManagementEbp the keymanagementEbp implementation to be used
	 * @param user the user to be updated
	 * @param identificationEntry the identification entries to be set
	 * @throws EhrException 
	 */
	public static void updateLdapUserIdentificationEntry(KeycloakManagementEBPAccess keycloakManagementEbp, KeycloakUserResponse user, List<String> identificationEntry, STLSoap t) throws EhrException {
		KeycloakUserRequest keycloakUserUpdateRq = KeycloakUserUtil.createKeycloakUserRequest(user);
		keycloakUserUpdateRq.setIdentification(identificationEntry);
		keycloakManagementEbp.updateUser(keycloakUserUpdateRq, t);		
	}
}
