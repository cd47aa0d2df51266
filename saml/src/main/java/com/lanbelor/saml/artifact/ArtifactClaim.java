package com.lanbelor.saml.artifact;

import java.net.URI;

/**
 * The claims a SAML artifact's assertion carries, each as an attribute of the assertion named
 * attributeName (the claim URIs the registration reads back: the patient id as XACML subject-id, the
 * others urn:tiani-spirit:claims:...), with a string value.
 */
public enum ArtifactClaim
{
	PURPOSE_OF_USE("urn:tiani-spirit:claims:purposeOfUse"),
	PATIENT_ID("urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
	BIRTH_DATE("urn:tiani-spirit:claims:birthdate"),
	GENDER("urn:tiani-spirit:claims:gender"),
	FIRST_NAME("urn:tiani-spirit:claims:firstName"),
	LAST_NAME("urn:tiani-spirit:claims:lastName"),
	MOBILE_PHONE("urn:tiani-spirit:claims:mobilePhone"),
	EMAIL_ADDRESS("urn:tiani-spirit:claims:emailAddress"),
	USER_NAME("urn:tiani-spirit:claims:username"),
	PASSWORD("urn:tiani-spirit:claims:password"),
	ORGANIZATION_ID("urn:tiani-spirit:claims:organizationId"),
	REQUEST_SCENARIO_LIST("urn:tiani-spirit:claims:requestScenarioList"),
	CONSENTED_SCENARIO_LIST("urn:tiani-spirit:claims:consentedScenarioList"),
	DECLINED_SCENARIO_LIST("urn:tiani-spirit:claims:declinedScenarioList"),
	TOS_VERSION("urn:tiani-spirit:claims:ToSVersion"),
	TOS_TIME("urn:tiani-spirit:claims:ToSTime"),
	CONSENT_VERSION("urn:tiani-spirit:claims:consentVersion"),
	CONSENT_TIME("urn:tiani-spirit:claims:consentTime"),
	UNIQUE_IDENTIFIER("urn:tiani-spirit:claims:uniqueIdentifier"),
	NEW_PHONE("urn:tiani-spirit:claims:newPhone"),
	NEW_EMAIL("urn:tiani-spirit:claims:newEmail");

	private static final URI STRING = URI.create("http://www.w3.org/2001/XMLSchema#string");

	public final String attributeName;

	private ArtifactClaim(String attributeName)
	{
		this.attributeName = attributeName;
	}

	/**
	 * This claim with the value.
	 */
	public ClaimTypeContent createClaim(String value)
	{
		return new ClaimTypeContent(STRING, URI.create(attributeName), value);
	}
}
