package com.lanbelor.saml.artifact;

/**
 * What an artifact's assertion was issued for; its name is cached with the assertion's values.
 */
public enum ArtifactPurposeOfUse
{
	/** the data of a self-registration, kept until the registration is confirmed */
	REGISTRATION,
	/** the patient data of a smart onboarding, kept until the patient decides on the requested consents */
	CONSENTREQUEST,
	/** the patient's decision on the requested consents of a smart onboarding, kept until it is carried out */
	CONSENTCONFIRMATION,
	/** a change of the user's mobile phone number, kept until it is verified */
	PHONECHANGE,
	/** a change of the user's e-mail address, kept until it is verified */
	EMAILCHANGE
}
