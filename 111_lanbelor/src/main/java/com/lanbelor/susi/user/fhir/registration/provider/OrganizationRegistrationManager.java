/*
 * Turns an Organization resource into registration attributes for an organizer and, at the
 * alignment step, checks in LDAP that the contact person's email and the username are still free.
 * It always registers as RegistrationType.ORGANIZER, so the base class reads the ORGANIZER
 * configuration for allowed, required, cached and email attributes and sends the email to
 * EMAIL_CONTACT_PERSON.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import com.lanbelor.fhir.extractor.r4.OrganizationExtractor;
import com.lanbelor.susi.user.fhir.config.RegistrationType;
import com.lanbelor.susi.user.fhir.config.UserRegistrationServiceCfg;
import com.lanbelor.translog.soap.STLSoap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hl7.fhir.r4.model.Organization;
import org.w3c.dom.Element;

public class OrganizationRegistrationManager extends EntityRegistrationManager<Organization>
{
	/**
	 * The registration type is fixed to ORGANIZER, which also selects the contact-person email as
	 * recipient.
	 */
	public OrganizationRegistrationManager(UserRegistrationServiceCfg configuration)
	{
		super(configuration, RegistrationType.ORGANIZER);
	}
	
	/**
	 * Runs only after the base-class checks have passed. These values are guaranteed to be present
	 * only when the ORGANIZER configuration requires them, so otherwise null may reach the checks.
	 * Both checks are called with throwException set, email first, and their results are not used
	 * here.
	 */
	@Override
	protected void alignEntityAttributes(Map<RegistrationAttribute, String> registrationAttributes,
							 			 Element[] assertions,
							 			 STLSoap stl) throws Exception
	{
		// only checks for uniqueness USERNAME and EMAIL_CONTACT_PERSON
		String username = registrationAttributes.get(RegistrationAttribute.USERNAME);
		stl.info("username: " + username);
		
		String email = registrationAttributes.get(RegistrationAttribute.EMAIL_CONTACT_PERSON);
		stl.info("email: " + email);
		
		this.checkEmailAvailable(email, true, stl);
		this.checkUserNameAvailable(username, true, stl);
	}
	
	/**
	 * A null organization yields an empty map, which then fails the required-attribute check
	 * whenever the configuration requires anything.
	 */
	@Override
	protected Map<RegistrationAttribute, String> extractRegistrationAttributes(Organization organization,
																			   STLSoap stl)
	{
		// ConcurrentHashMap rejects null values, so every entry goes through putNotNull and an
		// absent value is left out.
		Map<RegistrationAttribute, String> ret = new ConcurrentHashMap<RegistrationAttribute, String>();
		
		if (organization != null)
		{
			// Every value extracted below is later checked against the ORGANIZER allowed
			// attributes, so a field present in the resource but not allowed by the configuration
			// fails the whole request.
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
			
			putNotNull(ret, RegistrationAttribute.USERNAME, extractor.extractUsername());
			putNotNull(ret, RegistrationAttribute.PASSWORD, extractor.extractUserPassword());
			// The repeat is extracted only so the base class can compare it with PASSWORD.
			putNotNull(ret, RegistrationAttribute.PASSWORD_REPEAT, extractor.extractUserPasswordRepeat());

			
			putNotNull(ret, RegistrationAttribute.GIVEN_NAME_CONTACT_PERSON, extractor.extractContactPersonGivenName());
			putNotNull(ret, RegistrationAttribute.FAMILY_NAME_CONTACT_PERSON, extractor.extractContactPersonFamilyName());
			
			putNotNull(ret, RegistrationAttribute.TELEPHONE_CONTACT_PERSON, extractor.extractContactPersonPhone());
			// This address is both checked for LDAP uniqueness and used as the email recipient for
			// ORGANIZER.
			putNotNull(ret, RegistrationAttribute.EMAIL_CONTACT_PERSON, extractor.extractContactPersonEmail());
			
			// Put directly because the type name is never null. REGISTRATION_TYPE must therefore
			// be allowed in the ORGANIZER configuration for any organization request to pass.
			ret.put(RegistrationAttribute.REGISTRATION_TYPE, registrationType.name());
		}
		return ret;
	}
}
