/*
 * Carries the material for an assertion log-in in two forms: the raw base64 assertion, or a
 * SAMLIdentity already read from one. Either form, or both, may be filled in. The constructor sets
 * only the assertion, and the identity is attached through its setter.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.base.plugin.login.handler.SAMLIdentity;
import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request to log the session's user in with an identity assertion (base64 SAML 2 assertion), or with
 * the identity already read from one.
 */
public class IdentityAssertionLoginRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 1L;

	private String assertion = null;
	/**
	 * Null unless setIdentity is called. Neither constructor fills it.
	 */
	private SAMLIdentity identity = null;

	public IdentityAssertionLoginRequest()
	{
		super();
	}

	public IdentityAssertionLoginRequest(String assertion)
	{
		super();

		this.assertion = assertion;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		// The assertion is reduced to its length in the output, so the token text does not appear
		// there.
		sb.append("assertion: " + (this.assertion == null ? null : this.assertion.length() + " chars"));	sb.append("\n");
		// Relies on SAMLIdentity.toString, which prints only its id, user UID, organisation ID and
		// role.
		sb.append("identity: " + this.identity);	sb.append("\n");

		return sb.toString();
	}

	public String getAssertion()
	{
		return this.assertion;
	}

	public void setAssertion(String assertion)
	{
		this.assertion = assertion;
	}

	public SAMLIdentity getIdentity()
	{
		return this.identity;
	}

	public void setIdentity(SAMLIdentity identity)
	{
		this.identity = identity;
	}
}
