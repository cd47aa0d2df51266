/*
 * Serves FHIR Patient resources with a UserRegistrationManager set to RegistrationType.PATIENT, so
 * patient registrations read the PATIENT configuration and the email goes to the EMAIL attribute.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import com.lanbelor.susi.user.fhir.config.RegistrationType;
import com.lanbelor.susi.user.fhir.config.UserRegistrationServiceCfg;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Patient;

public class PatientProvider extends EntityProvider<Patient,UserRegistrationServiceCfg>
{
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IBaseResource> getResourceType()
	{
		return Patient.class;
	}

	@Override
	protected EntityRegistrationManager<Patient> getManager(UserRegistrationServiceCfg configuration)
	{
		return new UserRegistrationManager(configuration, RegistrationType.PATIENT);
	}
}
