/*
 * Lists the registration fields, each with two names. code is the key under which a value is
 * cached in the SAML artifact and the string forCode matches. emailTemplateValue is the key under
 * which a value is offered to the email template. Because email values are collected into a
 * ConcurrentHashMap, an attribute with a null emailTemplateValue must not be configured as an
 * email attribute while it has a value.
 */
package com.lanbelor.susi.user.fhir.registration.provider;

import java.util.stream.Stream;

public enum RegistrationAttribute
{
	/**
	 * Its code is the key under which cacheRegistrationInformation always stores the REGISTRATION
	 * purpose of use.
	 */
	PURPOSE_OF_USE("purposeOfUse",				"purposeOfUse"),
	REGISTRATION_TYPE("registrationType",		"registrationType"),
	REGISTRATION_OPTIONS("registrationOptions",	null),
	
	KVNR("dataValidationInfoKvnr",							"kvnr"),
	SSN("dataValidationInfoSsn",							"ssn"),
	BIRTHDATE("dataValidationInfoBirthdate",				"birthdate"),
	EMAIL("dataValidationInfoEmail",						"email"),
	FAMILY_NAME("dataValidationInfoFamilyName",				"familyName"),
	GIVEN_NAME("dataValidationInfoGivenName",				"givenName"),
	GENDER("dataValidationInfoGender",						"gender"),
	TELEPHONE("dataValidationInfoTelephone",				"mobilePhone"),
	PASSWORD("dataValidationInfoPassword",					"password"),
	/**
	 * With no template name, the repeated password can never appear among email values, while
	 * PASSWORD can.
	 */
	PASSWORD_REPEAT("dataValidationInfoPasswordRepeat",		null),
	USERNAME("dataValidationInfoUsername",					"username"),
	VERIFICATION_CODE("dataValidationInfoVerificationCode",	"verificationCode"),
	CITIZENSHIP("dataValidationInfoCitizenship",			"citizenship"),
	COUNTRY("dataValidationInfoCountry",					"country"),
	CITY("dataValidationInfoCity",							"city"),
	STREET("dataValidationInfoStreet",						"street"),
	POSTAL_CODE("dataValidationInfoPostalCode",				"postalCode"),
	COUNTRY_BILLING("dataValidationInfoCountryBilling",		"countryBilling"),
	CITY_BILLING("dataValidationInfoCityBilling",			"cityBilling"),
	STREET_BILLING("dataValidationInfoStreetBilling",		"streetBilling"),
	POSTAL_CODE_BILLING("dataValidationInfoPostalCodeBilling",		"postalCodeBilling"),
	COMPANY_NAME_BILLING("dataValidationInfoCompanyNameBilling",	"companyNameBilling"),
	VAT_ID_BILLING("dataValidationInfoVatIdBilling",				"vatIdBilling"),
	
	NAME_ORGANISATION("dataValidationInfoNameOrganisation",							"nameOrganisation"),
	CONTACT_PERSON_ORGANISATION("dataValidationInfoContactPersonOrganisation",		"contactPersonOrganisation"),
	TELEPHONE_ORGANISATION("dataValidationInfoTelephoneOrganisation",				"telephoneOrganisation"),
	EMAIL_ORGANISATION("dataValidationInfoEmailOrganisation",						"emailOrganisation"),
	VAT_ID_ORGANISATION("dataValidationInfoVatIdOrganisation",						"vatIdOrganisation"),	
	ALLOW_SCIENCE("dataValidationInfoAllowScience",									"allowScience"),	
	PATIENT_ID("dataValidationInfoPatientId",										null),
	
	FAMILY_NAME_CONTACT_PERSON("dataValidationInfoFamilyNameContactPerson",		"familyNameContactPerson"),
	GIVEN_NAME_CONTACT_PERSON("dataValidationInfoGivenNameContactPerson",			"givenNameContactPerson"),
	GENDER_CONTACT_PERSON("dataValidationInfoGenderContactPerson",					null),
	TELEPHONE_CONTACT_PERSON("dataValidationInfoTelephoneContactPerson",			"telephoneContactPerson"),
	EMAIL_CONTACT_PERSON("dataValidationInfoEmailContactPerson",					"emailContactPerson"),
	
	DESCRIPTION_ORGANISATION("dataValidationInfoDescriptionOrganisation",			null),
	UNIQUE_IDENTIFIER_ORGANISATION("dataValidationInfoUniqueIdentifierOrganisation", null),
	UNIQUE_IDENTIFIER_ORGANISATION_USER("dataValidationInfoUniqueIdentifierOrganisationUser", null),

	HOUSEHOLD_ID("dataValidationInfoHouseholdId",							null),
	TESTKIT_ID("dataValidationInfoTestKitId",								null),
	
	USER_PHOTO("dataValidationInfoUserPhoto",								null),
	
	PREVIOUS_INFECTION_DATE("dataValidationInfoPreviousInfectionDate",		null),
	HOUSE_NUMBER("dataValidationInfoHouseNumber",							null),
	HOUSE_NUMBER_BILLING("dataValidationInfoHouseBilling",					null),
	
	PASSPORT_ID("dataValidationInfoPassportId", null);
		
	/**
	 * code is used as the cache key and by forCode; emailTemplateValue is used as the email
	 * template key, and null means none.
	 */
	public String code = null;
	public String emailTemplateValue = null;
	
	private RegistrationAttribute(String code, String emailTemplateValue)
	{
		this.code = code;
		this.emailTemplateValue = emailTemplateValue;
	}
	
	/**
	 * Matches the whole code case-insensitively and returns null when nothing matches, including
	 * for null input. For example, "DATAVALIDATIONINFOEMAIL" gives EMAIL, not EMAIL_ORGANISATION,
	 * since prefixes do not match. The codes are all distinct, so at most one constant can match.
	 */
	public static RegistrationAttribute forCode(String inCode)
	{
		return Stream.of(RegistrationAttribute.values()).filter(x -> x.code.equalsIgnoreCase(inCode)).findAny().orElse(null);
	}
}
