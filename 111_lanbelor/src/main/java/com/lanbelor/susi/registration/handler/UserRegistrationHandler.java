/*
 * Registration handler for FHIR Patient resources whose registration type comes from the handler's
 * registrationType attribute; after the inherited loading it builds a UserRegistrationManager for
 * that type.
 */
package com.lanbelor.susi.registration.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.registration.configuration.RegistrationType;

import org.hl7.fhir.dstu3.model.Patient;

public class UserRegistrationHandler extends EntityRegistrationHandler<Patient> {

	/*=== Initalization ================================================================================================*/
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		
		RegistrationType registrationType = RegistrationType.forName(this.handler().getAttrValNotNull("registrationType"));
		
		// A type name that forName cannot resolve stops loading here, before any manager is built.
		if (registrationType == null) {
			throw new IllegalArgumentException("RegistrationType can NOT be NULL!!");
		}
		
		manager = new UserRegistrationManager(configuration, registrationType);
	}
	
}
