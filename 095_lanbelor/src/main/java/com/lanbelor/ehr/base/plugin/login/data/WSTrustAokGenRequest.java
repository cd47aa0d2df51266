package com.lanbelor.ehr.base.plugin.login.data;

/**
 * WS-Trust request for the AOK general assertion for an identity assertion.
 */
public class WSTrustAokGenRequest extends WsTrustRequest
{
	private static final long serialVersionUID = 1L;

	public WSTrustAokGenRequest()
	{
		super();
	}

	public WSTrustAokGenRequest(String base64Assertion)
	{
		super(WsTrustRequestType.AOK_GEN, base64Assertion, "urn:oasis:names:tc:xacml:2.0:subject:role");
	}
}
