/*
 * Returns one base64 string, the signed authentication request, set through the constructor and
 * read through its getter.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The signed SAML authentication request (base64) to send to the identity provider.
 */
public class AuthenticationRequestCreationResponse extends EhrResponseBase
{
	private static final long serialVersionUID = 1L;

	private String base64AuthenticationRequest = null;

	public AuthenticationRequestCreationResponse()
	{
		super();
	}

	public AuthenticationRequestCreationResponse(String base64AuthenticationRequest)
	{
		super();
		this.base64AuthenticationRequest = base64AuthenticationRequest;
	}

	@Override
	public String toString()
	{
		// Responses start from the base class's StringBuilder, while the requests in this package
		// start from a StringBuffer.
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// Prints the whole encoded request, unlike the response types that show only a length or a
		// mask.
		sb.append("base64AuthenticationRequest: " + this.base64AuthenticationRequest);	sb.append("\n");

		return sb.toString();
	}

	public String getBase64AuthenticationRequest()
	{
		return this.base64AuthenticationRequest;
	}
}
