package com.lanbelor.ehr.base.plugin.login.data;

/**
 * WS-Trust request for the AOK patient assertion for an identity assertion.
 */
public class WSTrustAokPatRequest extends WsTrustRequest
{
	private static final long serialVersionUID = 1L;

	public WSTrustAokPatRequest()
	{
		super();
	}

	public WSTrustAokPatRequest(String base64Assertion)
	{
		super(WsTrustRequestType.AOK_PAT, base64Assertion, "urn:oasis:names:tc:xacml:2.0:subject:role");
	}
}
