/*
 * Returns the base64 authentication response, set through the constructor and read through its
 * getter. Its toString reports the size of the response but not its content.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * The SAML authentication response (base64) that holds the requested assertion.
 */
public class AuthenticationResponseCreationResponse extends EhrResponseBase
{
	private static final long serialVersionUID = 1L;

	private String base64EncodedAuthenticationResponse = null;

	public AuthenticationResponseCreationResponse()
	{
		super();
	}

	/**
	 * The no-argument constructor leaves the value null. This one sets it once, since the class
	 * has no setter.
	 */
	public AuthenticationResponseCreationResponse(String base64EncodedAuthenticationResponse)
	{
		super();

		this.base64EncodedAuthenticationResponse = base64EncodedAuthenticationResponse;
	}

	public String getBase64EncodedAuthenticationResponse()
	{
		return this.base64EncodedAuthenticationResponse;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// For example, a 3000-character response prints as "3000 chars". A null response prints as
		// "null".
		sb.append("base64EncodedAuthenticationResponse: " + (this.base64EncodedAuthenticationResponse == null ? null : this.base64EncodedAuthenticationResponse.length() + " chars"));	sb.append("\n");

		return sb.toString();
	}
}
