package com.lanbelor.susi.registration.handler;

import com.lanbelor.fhir.extractor.dstu3.OrganizationExtractor;
import com.lanbelor.susi.registration.configuration.RegistrationManagerConfiguration;
import com.lanbelor.susi.registration.configuration.RegistrationType;
import com.lanbelor.translog.soap.STLSoap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hl7.fhir.dstu3.model.Organization;

public class OrganizationRegistrationManager extends EntityRegistrationManager<Organization> {
	
	/**
	 * Organizations always register with the ORGANIZER type, whatever the configuration says.
	 */
	public OrganizationRegistrationManager(RegistrationManagerConfiguration configuration) {
		super(configuration, RegistrationType.ORGANIZER);
	}
	
	/*=== ALIGN ========================================================================================================*/
	
	@Override
	protected void alignEntityAttributes(Map<RegistrationAttribute, String> registrationAttributes, STLSoap stl) throws Exception {
		
		// Both values may be null if the attribute map was built from a null organization.
		String username = registrationAttributes.get(RegistrationAttribute.USERNAME);
		stl.info("username: " + username);
		
		String email = registrationAttributes.get(RegistrationAttribute.EMAIL_CONTACT_PERSON);
		stl.info("email: " + email);
		
		// Email is checked before username, so when both are taken the caller sees the email
		// error. Each check throws on a clash instead of returning false.
		checkEmailAvailable(email, true, stl);
		checkUserNameAvailable(username, true, stl);
	}
	
	@Override
	protected Map<RegistrationAttribute, String> extractRegistrationAttributes(Organization organization, STLSoap stl) {
		
		// ConcurrentHashMap rejects null values, so any extractor call below that returns null
		// makes put throw NullPointerException. A null organization yields an empty map.
		Map<RegistrationAttribute, String> ret = new ConcurrentHashMap<>();
		
		if (organization != null) {
			
			OrganizationExtractor extractor = new OrganizationExtractor(organization);
			
			ret.put(RegistrationAttribute.NAME_ORGANISATION, extractor.extractName());
			ret.put(RegistrationAttribute.VAT_ID_ORGANISATION, extractor.extractCompanyVatID());
			ret.put(RegistrationAttribute.TELEPHONE_ORGANISATION, extractor.extractOrganizationtEmail());
			ret.put(RegistrationAttribute.EMAIL_ORGANISATION, extractor.extractOrganizationtEmail());
			
			ret.put(RegistrationAttribute.COUNTRY, extractor.extractCountry());
			ret.put(RegistrationAttribute.CITY, extractor.extractCity());
			ret.put(RegistrationAttribute.STREET, extractor.extractStreet());
			ret.put(RegistrationAttribute.HOUSE_NUMBER, extractor.extractHouseNumber());
			ret.put(RegistrationAttribute.POSTAL_CODE, extractor.extractPostalCode());
			
			ret.put(RegistrationAttribute.CITY_BILLING, extractor.extractBillingCity());
			ret.put(RegistrationAttribute.STREET_BILLING, extractor.extractBillingStreet());
			ret.put(RegistrationAttribute.HOUSE_NUMBER_BILLING, extractor.extractBillingHouseNumber());
			ret.put(RegistrationAttribute.POSTAL_CODE_BILLING, extractor.extractBillingPostalCode());
			ret.put(RegistrationAttribute.COMPANY_NAME_BILLING, extractor.extractBillingCompanyName());
			ret.put(RegistrationAttribute.VAT_ID_BILLING, extractor.extractBillingCompanyVatID());
			
			ret.put(RegistrationAttribute.USERNAME, extractor.extractUsername());
			ret.put(RegistrationAttribute.PASSWORD, extractor.extractUserPassword());
			ret.put(RegistrationAttribute.PASSWORD_REPEAT, extractor.extractUserPasswordRepeat());
			
			ret.put(RegistrationAttribute.GIVEN_NAME_CONTACT_PERSON, extractor.extractContactPersonGivenName());
			ret.put(RegistrationAttribute.FAMILY_NAME_CONTACT_PERSON, extractor.extractContactPersonFamilyName());
			ret.put(RegistrationAttribute.TELEPHONE_CONTACT_PERSON, extractor.extractContactPersonPhone());
			ret.put(RegistrationAttribute.EMAIL_CONTACT_PERSON, extractor.extractContactPersonEmail());
			
			// Records the type this manager was built with, so later steps can tell which kind of
			// registration produced the map.
			ret.put(RegistrationAttribute.REGISTRATION_TYPE, registrationType.name());
		}
		
		return ret;
	}
	
}
