package com.lanbelor.saml.artifact;

import java.net.URI;

/**
 * One claim of a SAML artifact (or WS-Trust) request: its data type, its name and its value.
 */
public class ClaimTypeContent
{
	private final URI claimDataType;
	private final URI claimName;
	private final String value;

	public ClaimTypeContent(URI claimDataType, URI claimName, String value)
	{
		this.claimDataType = claimDataType;
		this.claimName = claimName;
		this.value = value;
	}

	public URI getClaimDataType()
	{
		return claimDataType;
	}

	public URI getClaimName()
	{
		return claimName;
	}

	public String getValue()
	{
		return value;
	}
}
