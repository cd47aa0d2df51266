/*
 * Turns a FHIR DSTU3 Patient into a flat map of registration attributes and then aligns it.
 * Alignment checks that the username is free and checks the insuree number and test-kit identifier
 * only when they are given. It then assigns a new patient identifier in the portal source domain
 * and writes it back into the same map. Extraction reads each field through a UserExtractor,
 * picking identifiers by the SSN and test-kit domains in the configuration.
 */
package com.lanbelor.susi.registration.handler;

import com.lanbelor.fhir.extractor.dstu3.UserExtractor;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.registration.configuration.RegistrationManagerConfiguration;
import com.lanbelor.susi.registration.configuration.RegistrationType;
import com.lanbelor.translog.soap.STLSoap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hl7.fhir.dstu3.model.Patient;

public class UserRegistrationManager extends EntityRegistrationManager<Patient> {
	
	/*=== Constructor ==================================================================================================*/
	
	public UserRegistrationManager(RegistrationManagerConfiguration configuration, RegistrationType registrationType) {
		super(configuration, registrationType);
	}
	
	/*=== Methods ======================================================================================================*/
	
	@Override
	protected Map<RegistrationAttribute, String> extractRegistrationAttributes(Patient patient, STLSoap stl) {
		
		// A null patient yields an empty map; otherwise only the values the extractor finds are
		// added.
		Map<RegistrationAttribute, String> ret = new ConcurrentHashMap<>();
		
		if (patient != null) {
			UserExtractor extractor = new UserExtractor(patient);
			
			putNotNull(ret, RegistrationAttribute.GENDER, extractor.extractPatientGender());
			// The SSN is the patient identifier picked by the configured SSN domain; the test-kit
			// ID further down is picked the same way by the test-kit domain.
			putNotNull(ret, RegistrationAttribute.SSN,
					extractor.extractPatientIdentifier(configuration.getSsnDomain().domain()));
			putNotNull(ret,RegistrationAttribute.BIRTHDATE, extractor.extractPatientBirthDate());
			putNotNull(ret, RegistrationAttribute.GIVEN_NAME, extractor.extractPatientGivenName());
			putNotNull(ret, RegistrationAttribute.FAMILY_NAME, extractor.extractPatientFamilyName());
			putNotNull(ret, RegistrationAttribute.TELEPHONE, extractor.extractPatientPhone());
			putNotNull(ret, RegistrationAttribute.EMAIL, extractor.extractPatientEmail());
			
			putNotNull(ret, RegistrationAttribute.USERNAME, extractor.extractUsername());
			putNotNull(ret, RegistrationAttribute.PASSWORD, extractor.extractUserPassword());
			putNotNull(ret, RegistrationAttribute.PASSWORD_REPEAT, extractor.extractUserPasswordRepeat());
			
			putNotNull(ret, RegistrationAttribute.CITIZENSHIP, extractor.extractPatientCitizenshipCode());
			
			putNotNull(ret, RegistrationAttribute.COUNTRY, extractor.extractCountry());
			putNotNull(ret, RegistrationAttribute.CITY, extractor.extractCity());
			putNotNull(ret, RegistrationAttribute.STREET, extractor.extractStreet());
			putNotNull(ret, RegistrationAttribute.HOUSE_NUMBER, extractor.extractHouseNumber());
			putNotNull(ret, RegistrationAttribute.POSTAL_CODE, extractor.extractPostalCode());
			
			putNotNull(ret, RegistrationAttribute.COUNTRY_BILLING, extractor.extractBillingCountry());
			putNotNull(ret, RegistrationAttribute.CITY_BILLING, extractor.extractBillingCity());
			putNotNull(ret, RegistrationAttribute.STREET_BILLING, extractor.extractBillingStreet());
			putNotNull(ret, RegistrationAttribute.HOUSE_NUMBER_BILLING, extractor.extractBillingHouseNumber());
			putNotNull(ret, RegistrationAttribute.POSTAL_CODE_BILLING, extractor.extractBillingPostalCode());
			putNotNull(ret, RegistrationAttribute.COMPANY_NAME_BILLING, extractor.extractBillingCompany());
			putNotNull(ret, RegistrationAttribute.VAT_ID_BILLING, extractor.extractUserVatIdBilling());
			putNotNull(ret, RegistrationAttribute.TESTKIT_ID, extractor.extractPatientIdentifier(configuration.getTestKitDomain().domain()));
			putNotNull(ret,RegistrationAttribute.USER_PHOTO,extractor.extractPatientPhoto());
			putNotNull(ret,RegistrationAttribute.PREVIOUS_INFECTION_DATE,extractor.extractUserVatIdBilling());
			
			putNotNull(ret, RegistrationAttribute.REGISTRATION_TYPE, registrationType.name());
			
		}
		
		return ret;
	}
	
	/*=== ALIGN ========================================================================================================*/
	
	@Override
	protected void alignEntityAttributes(Map<RegistrationAttribute, String> registrationAttributes, STLSoap stl) throws Exception {
		
		//--Username
		String username = registrationAttributes.get(RegistrationAttribute.USERNAME);
		stl.info("username: " + username);
		// Only the username is checked here, with no email check as in the organizer flow; the
		// call throws on a taken name, so nothing below runs.
		checkUserNameAvailable(username, true, stl);

		String testKitId = registrationAttributes.get(RegistrationAttribute.TESTKIT_ID);
		stl.info("testKitId: " + testKitId);

		//--Only check if insureeNumber is given
		String insureeNumber = registrationAttributes.get(RegistrationAttribute.SSN);
		stl.info("insureeNumber: " + insureeNumber);

		// Blank values count as absent: an SSN of "   " trims to "" and skips the check, so only a
		// non-blank number is looked up.
		if (insureeNumber != null && !insureeNumber.trim().isEmpty()) {
			stl.info("InsureeNumber given -> check");
			checkInsureeNumberAvailable(insureeNumber, true, stl);
		} else {
			stl.info("No InsureeNumber given -> do not check");
		}


		// Same blank rule as the insuree number; testKitId was read and logged above, before any
		// check could throw.
		if (testKitId != null && !testKitId.trim().isEmpty()) {
			stl.info("TestKitId given -> check");
			checkTestKitIdAvailable(testKitId, true, stl);
		} else {
			stl.info("No TestKitId given -> do not check");
		}

		// Assign a patient identifier in the portal source domain
		PatID patientId = super.createPatientIdentifier(configuration.getPortalSourceDomain());
		// Writes the new identifier, in its getXdsCX form, into the caller's map, so whatever
		// reads the attributes after alignment finds PATIENT_ID; extraction never fills this key.
		registrationAttributes.put(RegistrationAttribute.PATIENT_ID, patientId.getXdsCX());
		
	}

}
