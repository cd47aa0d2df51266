/*
 * Checks whether an email address or username is already taken in the LDAP user store, choosing
 * patient or organizer lookups by registration type. A constructor flag turns each check on or
 * off; when off, the value is reported as available without any lookup. Both checks wrap their
 * work in a logging part that is closed in a finally block. They then return the result or, if
 * asked, throw AttributeExistsAlready for a taken value.
 */
package com.lanbelor.susi.registration.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.ldap.user.covidstayfree.CovidStayFreeLdapUserManager;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeKeycloakUser;
import com.lanbelor.susi.registration.configuration.RegistrationType;
import com.lanbelor.translog.soap.STLSoap;

public class UserLdapChecker {
	/*=== Members ======================================================================================================*/
	
	private boolean checkUniqueUserName = true;
	private boolean checkUniqueEmail = false;
	
	/**
	 * Picks which LDAP lookup the checks use; it must be non-null whenever a check runs with its
	 * flag set, because switching on a null enum throws NullPointerException.
	 */
	protected RegistrationType registrationType = null;
	
	
	/*=== Constructor ==================================================================================================*/
	
	public UserLdapChecker(RegistrationType registrationType, boolean checkUniqueUserName, boolean checkUniqueEmail) {
		this.registrationType = registrationType;
		this.checkUniqueEmail = checkUniqueEmail;
		this.checkUniqueUserName = checkUniqueUserName;
	}
	
	/*=== Validation ===================================================================================================*/
	
	protected boolean checkEmailAvailable(String email, boolean throwException, STLSoap stl) throws Exception {
		stl.startPart(this.getClass(), "CheckEmail");
		boolean emailAvailable = true;
		CovidStayFreeKeycloakUser foundUser = null;
		
		try {
			stl.info("checkUniqueEmail: " + checkUniqueEmail);
			// With the flag off the lookup is skipped and emailAvailable keeps its initial true.
			if (checkUniqueEmail) {
				CovidStayFreeLdapUserManager manager = new CovidStayFreeLdapUserManager();
				
				// PATIENT and PATIENT_EXTERNAL share the patient lookup, and ORGANIZER and
				// ORGANIZER_USER share the organizer lookup; any other type fails before a query.
				switch (registrationType) {
					case PATIENT:
						foundUser = manager.getUserPatientForEmail(email);
						break;
					case PATIENT_EXTERNAL:
						foundUser = manager.getUserPatientForEmail(email);
						break;
					case ORGANIZER:
						foundUser = manager.getUserOrganizerForEmail(email);
						break;
					case ORGANIZER_USER:
						foundUser = manager.getUserOrganizerForEmail(email);
						break;
					default:
						throw new Exception("Unknown RegistrationType!");
				}
				
				if (foundUser != null) {
					emailAvailable = false;
				} else {
					emailAvailable = true;
				}
			}
		} finally {
			// Runs even when the lookup or the unknown-type branch throws, so the part opened by
			// startPart is closed on every path.
			stl.stopActPart();
		}
		
		// The conflict is raised only after the try block and its log part have ended.
		if (throwException && !emailAvailable) {
			throw new SException(SExceptionInfoRegistration.AttributeExistsAlready, "Email not available!", "Email");
		}
		
		return emailAvailable;
	}
	
	protected boolean checkUserNameAvailable(String username, boolean throwException, STLSoap stl) throws Exception {
		stl.startPart(this.getClass(), "CheckUsername");
		boolean usernameAvailable = true;
		CovidStayFreeKeycloakUser foundUser = null;
		
		try {
			stl.info("checkUniqueUserName: " + checkUniqueUserName);
			// Same rule as for email: with the flag off no lookup happens and the username counts
			// as available.
			if (checkUniqueUserName) {
				CovidStayFreeLdapUserManager manager = new CovidStayFreeLdapUserManager();
				
				switch (registrationType) {
					case PATIENT:
						foundUser = manager.getUserPatientForUsername(username);
						break;
					case PATIENT_EXTERNAL:
						foundUser = manager.getUserPatientForUsername(username);
						break;
					case ORGANIZER:
						foundUser = manager.getUserOrganizerForUsername(username);
						break;
					case ORGANIZER_USER:
						foundUser = manager.getUserOrganizerForUsername(username);
						break;
					default:
						throw new Exception("Unknown RegistrationType!");
				}
				
				if (foundUser != null) {
					usernameAvailable = false;
				} else {
					usernameAvailable = true;
				}
			}
		} finally {
			stl.stopActPart();
		}
		
		stl.info("usernameAvailable: " + usernameAvailable);
		
		if (throwException && !usernameAvailable) {
			throw new SException(SExceptionInfoRegistration.AttributeExistsAlready, "Username not available!",
					"Username");
		}
		
		return usernameAvailable;
	}
	
}
