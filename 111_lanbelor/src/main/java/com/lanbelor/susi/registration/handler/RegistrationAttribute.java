/*
 * Names every attribute a registration can carry and ties each to two strings: the code used to
 * look it up and the placeholder name used in email templates, null where there is none.
 * Registration managers use the constants as map keys for extracted values, and forCode maps an
 * incoming code string back to its constant.
 */
package com.lanbelor.susi.registration.handler;

import java.util.stream.Stream;

public enum RegistrationAttribute {
	
		/**
		 * For these two the code and the template name are the same string; every later code
		 * starts with dataValidationInfo.
		 */
		PURPOSE_OF_USE("purposeOfUse", "purposeOfUse"),
		REGISTRATION_TYPE("registrationType", "registrationType"),
		REGISTRATION_OPTIONS("registrationOptions", null),

		/* Data form validation */

		KVNR("dataValidationInfoKvnr", "kvnr"),
		SSN("dataValidationInfoSsn", "ssn"),
		BIRTHDATE("dataValidationInfoBirthdate", "birthdate"),
	
		EMAIL("dataValidationInfoEmail", "email"),
		FAMILY_NAME("dataValidationInfoFamilyName", "familyName"),
		GIVEN_NAME("dataValidationInfoGivenName", "givenName"),
		GENDER("dataValidationInfoGender", "gender"),
		/**
		 * The template name differs from the code's suffix here: TELEPHONE fills the mobilePhone
		 * placeholder.
		 */
		TELEPHONE("dataValidationInfoTelephone", "mobilePhone"),
		
		PASSWORD("dataValidationInfoPassword", "password"),
		PASSWORD_REPEAT("dataValidationInfoPasswordRepeat", null),
		USERNAME("dataValidationInfoUsername", "username"),
		VERIFICATION_CODE("dataValidationInfoVerificationCode", "verificationCode"),
		CITIZENSHIP("dataValidationInfoCitizenship", "citizenship"),
		COUNTRY("dataValidationInfoCountry", "country"),
		CITY("dataValidationInfoCity", "city"),
		STREET("dataValidationInfoStreet", "street"),
		POSTAL_CODE("dataValidationInfoPostalCode", "postalCode"),
		
		COUNTRY_BILLING("dataValidationInfoCountryBilling", "countryBilling"),
		CITY_BILLING("dataValidationInfoCityBilling", "cityBilling"),
		STREET_BILLING("dataValidationInfoStreetBilling", "streetBilling"),
		POSTAL_CODE_BILLING("dataValidationInfoPostalCodeBilling", "postalCodeBilling"),
		COMPANY_NAME_BILLING("dataValidationInfoCompanyNameBilling", "companyNameBilling"),
		VAT_ID_BILLING("dataValidationInfoVatIdBilling", "vatIdBilling"),
		
		NAME_ORGANISATION("dataValidationInfoNameOrganisation", "nameOrganisation"),
		CONTACT_PERSON_ORGANISATION("dataValidationInfoContactPersonOrganisation", "contactPersonOrganisation"),
		TELEPHONE_ORGANISATION("dataValidationInfoTelephoneOrganisation", "telephoneOrganisation"),
		EMAIL_ORGANISATION("dataValidationInfoEmailOrganisation", "emailOrganisation"),
		VAT_ID_ORGANISATION("dataValidationInfoVatIdOrganisation", "vatIdOrganisation"),
		
		ALLOW_SCIENCE("dataValidationInfoAllowScience", "allowScience"),
		PATIENT_ID("dataValidationInfoPatientId", null),
		
		FAMILY_NAME_CONTACT_PERSON("dataValidationInfoFamilyNameContactPerson", "familyNameContactPerson"),
		GIVEN_NAME_CONTACT_PERSON("dataValidationInfoGivenNameContactPerson", "givenNameContactPerson"),
		GENDER_CONTACT_PERSON("dataValidationInfoGenderContactPerson", null),
		TELEPHONE_CONTACT_PERSON("dataValidationInfoTelephoneContactPerson", "telephoneContactPerson"),
		EMAIL_CONTACT_PERSON("dataValidationInfoEmailContactPerson", "emailContactPerson"),
		DESCRIPTION_ORGANISATION("dataValidationInfoDescriptionOrganisation", null),
		UNIQUE_IDENTIFIER_ORGANISATION("dataValidationInfoUniqueIdentifierOrganisation", null),
		UNIQUE_IDENTIFIER_ORGANISATION_USER("dataValidationInfoUniqueIdentifierOrganisationUser", null),
		HOUSEHOLD_ID("dataValidationInfoHouseholdId", null),
		TESTKIT_ID("dataValidationInfoTestKitId", null),
		USER_PHOTO("dataValidationInfoUserPhoto",null),
		PREVIOUS_INFECTION_DATE("dataValidationInfoPreviousInfectionDate",null),
		HOUSE_NUMBER("dataValidationInfoHouseNumber",null),
		/**
		 * This code ends in HouseBilling, not HouseNumberBilling, so forCode resolves this
		 * constant only from that spelling, ignoring case.
		 */
		HOUSE_NUMBER_BILLING("dataValidationInfoHouseBilling",null),
		PASSPORT_ID("dataValidationInfoPassportId",null)
	;
	
		/*=== Members ==================================================================================================*/
		
		public String code = null;
		/**
		 * Both fields are set per constant by the constructor below; forCode matches against code
		 * only, never against this value.
		 */
		public String emailTemplateValue = null;
		
		/*=== Constructor ==============================================================================================*/
		
		RegistrationAttribute(String code, String emailTemplateValue) {
			this.code = code;
			this.emailTemplateValue = emailTemplateValue;
		}
		
		/*=== Method ==================================================================================================*/
		
		public static RegistrationAttribute forCode(String inCode) {
			// Scans all constants and compares each code with inCode ignoring case, returning null
			// when none matches; a null inCode also gives null, since equalsIgnoreCase(null) is
			// false. Example: forCode("DATAVALIDATIONINFOEMAIL") returns EMAIL. The codes are
			// distinct, so findAny can meet at most one match.
			return Stream.of(RegistrationAttribute.values())
					.filter(x -> x.code.equalsIgnoreCase(inCode))
					.findAny().orElse(null);
		}
}
