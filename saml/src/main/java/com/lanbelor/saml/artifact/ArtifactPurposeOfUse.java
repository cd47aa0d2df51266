package com.lanbelor.saml.artifact;

/**
 * What an artifact's assertion was issued for; its name is cached with the assertion's values.
 */
public enum ArtifactPurposeOfUse
{
	/** the data of a self-registration, kept until the registration is confirmed */
	REGISTRATION
}
