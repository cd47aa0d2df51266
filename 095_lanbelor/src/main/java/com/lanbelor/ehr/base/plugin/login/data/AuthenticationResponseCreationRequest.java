/*
 * Carries one base64 assertion, set through its setter, to be wrapped into an authentication
 * response.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request to wrap an assertion (base64) into a signed SAML authentication response.
 */
public class AuthenticationResponseCreationRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 1L;

	private String assertionBase64 = null;

	public AuthenticationResponseCreationRequest()
	{
		super();
	}

	public String getAssertionBase64()
	{
		return this.assertionBase64;
	}

	public void setAssertionBase64(String assertionBase64)
	{
		this.assertionBase64 = assertionBase64;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		// Logs only the length of the assertion, for example "2048 chars", or "null" when it is
		// unset. The assertion text itself never reaches the output.
		sb.append("assertionBase64: " + (this.assertionBase64 == null ? null : this.assertionBase64.length() + " chars"));	sb.append("\n");

		return sb.toString();
	}
}
