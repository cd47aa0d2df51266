package com.lanbelor.saml.artifact;

import java.net.URI;

/**
 * The claims a SAML artifact's assertion carries, each as an attribute of the assertion named
 * attributeName, with a string value.
 */
public enum ArtifactClaim
{
	PURPOSE_OF_USE("purposeOfUse"),
	PATIENT_ID("patientId"),
	BIRTH_DATE("birthdate"),
	GENDER("gender"),
	FIRST_NAME("givenName"),
	LAST_NAME("familyName"),
	MOBILE_PHONE("mobilePhone"),
	EMAIL_ADDRESS("email"),
	USER_NAME("username"),
	PASSWORD("password"),
	ORGANIZATION_ID("organizationId"),
	REQUEST_SCENARIO_LIST("requestScenarioList"),
	CONSENTED_SCENARIO_LIST("consentedScenarioList"),
	DECLINED_SCENARIO_LIST("declinedScenarioList"),
	TOS_VERSION("tosVersion"),
	TOS_TIME("tosTime"),
	CONSENT_VERSION("consentVersion"),
	CONSENT_TIME("consentTime"),
	UNIQUE_IDENTIFIER("uniqueIdentifier"),
	NEW_PHONE("newPhone"),
	NEW_EMAIL("newEmail");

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
