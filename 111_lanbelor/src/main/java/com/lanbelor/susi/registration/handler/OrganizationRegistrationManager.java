/*
 * Turns a FHIR DSTU3 Organization into a flat map of registration attributes and checks that its
 * contact email and username are still free, under the ORGANIZER registration type.
 * extractRegistrationAttributes reads each field through an OrganizationExtractor and keeps only
 * the values it finds. alignEntityAttributes then takes the username and contact-person email from
 * that map and runs the inherited availability checks, which throw when a value is taken. The
 * superclass decides when each of these hooks is called.
 */
package com.lanbelor.susi.registration.handler;

import com.lanbelor.fhir.extractor.dstu3.OrganizationExtractor;
import com.lanbelor.susi.registration.configuration.RegistrationManagerConfiguration;
import com.lanbelor.susi.registration.configuration.RegistrationType;
import com.lanbelor.translog.soap.STLSoap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hl7.fhir.dstu3.model.Organization;

public class OrganizationRegistrationManager extends EntityRegistrationManager<Organization> {
	
	public OrganizationRegistrationManager(RegistrationManagerConfiguration configuration) {
		// The type is fixed here rather than passed in, so every registration through this manager
		// carries ORGANIZER.
		super(configuration, RegistrationType.ORGANIZER);
	}
	
	/*=== ALIGN ========================================================================================================*/
	
	@Override
	protected void alignEntityAttributes(Map<RegistrationAttribute, String> registrationAttributes, STLSoap stl) throws Exception {
		
		// Both values may be null when the organization lacked them, because extraction leaves
		// absent fields out of the map; they are passed on to the checks unchanged.
		String username = registrationAttributes.get(RegistrationAttribute.USERNAME);
		stl.info("username: " + username);
		
		String email = registrationAttributes.get(RegistrationAttribute.EMAIL_CONTACT_PERSON);
		stl.info("email: " + email);
		
		// Both checks are called with throwException true, so a taken value ends alignment with an
		// exception; the email goes first, so a taken email stops alignment before the username is
		// looked up.
		checkEmailAvailable(email, true, stl);
		checkUserNameAvailable(username, true, stl);
	}
	
	@Override
	protected Map<RegistrationAttribute, String> extractRegistrationAttributes(Organization organization, STLSoap stl) {
		
		// ConcurrentHashMap rejects null values, so every entry goes through putNotNull and an
		// absent value is left out. A null organization yields an empty map.
		Map<RegistrationAttribute, String> ret = new ConcurrentHashMap<>();
		
		if (organization != null) {
			
			OrganizationExtractor extractor = new OrganizationExtractor(organization);
			
			putNotNull(ret, RegistrationAttribute.NAME_ORGANISATION, extractor.extractName());
			putNotNull(ret, RegistrationAttribute.VAT_ID_ORGANISATION, extractor.extractCompanyVatID());
			putNotNull(ret, RegistrationAttribute.TELEPHONE_ORGANISATION, extractor.extractOrganizationPhone());
			putNotNull(ret, RegistrationAttribute.EMAIL_ORGANISATION, extractor.extractOrganizationtEmail());
			
			putNotNull(ret, RegistrationAttribute.COUNTRY, extractor.extractCountry());
			putNotNull(ret, RegistrationAttribute.CITY, extractor.extractCity());
			putNotNull(ret, RegistrationAttribute.STREET, extractor.extractStreet());
			putNotNull(ret, RegistrationAttribute.HOUSE_NUMBER, extractor.extractHouseNumber());
			putNotNull(ret, RegistrationAttribute.POSTAL_CODE, extractor.extractPostalCode());
			
			putNotNull(ret, RegistrationAttribute.CITY_BILLING, extractor.extractBillingCity());
			putNotNull(ret, RegistrationAttribute.STREET_BILLING, extractor.extractBillingStreet());
			putNotNull(ret, RegistrationAttribute.HOUSE_NUMBER_BILLING, extractor.extractBillingHouseNumber());
			putNotNull(ret, RegistrationAttribute.POSTAL_CODE_BILLING, extractor.extractBillingPostalCode());
			putNotNull(ret, RegistrationAttribute.COMPANY_NAME_BILLING, extractor.extractBillingCompanyName());
			putNotNull(ret, RegistrationAttribute.VAT_ID_BILLING, extractor.extractBillingCompanyVatID());
			
			// Username and both password fields are read from the Organization itself, so
			// organizer login data arrives in the same resource as the company data.
			putNotNull(ret, RegistrationAttribute.USERNAME, extractor.extractUsername());
			putNotNull(ret, RegistrationAttribute.PASSWORD, extractor.extractUserPassword());
			putNotNull(ret, RegistrationAttribute.PASSWORD_REPEAT, extractor.extractUserPasswordRepeat());
			
			putNotNull(ret, RegistrationAttribute.GIVEN_NAME_CONTACT_PERSON, extractor.extractContactPersonGivenName());
			putNotNull(ret, RegistrationAttribute.FAMILY_NAME_CONTACT_PERSON, extractor.extractContactPersonFamilyName());
			putNotNull(ret, RegistrationAttribute.TELEPHONE_CONTACT_PERSON, extractor.extractContactPersonPhone());
			putNotNull(ret, RegistrationAttribute.EMAIL_CONTACT_PERSON, extractor.extractContactPersonEmail());
			
			// A plain put is enough here because name() of an enum constant is never null; the map
			// stores the constant's name.
			ret.put(RegistrationAttribute.REGISTRATION_TYPE, registrationType.name());
		}
		
		return ret;
	}
	
}
