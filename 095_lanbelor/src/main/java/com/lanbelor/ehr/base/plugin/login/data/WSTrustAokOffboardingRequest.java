package com.lanbelor.ehr.base.plugin.login.data;

/**
 * WS-Trust request for the AOK off-boarding assertion for an identity assertion.
 */
public class WSTrustAokOffboardingRequest extends WsTrustRequest
{
	private static final long serialVersionUID = 1L;

	public WSTrustAokOffboardingRequest()
	{
		super();
	}

	public WSTrustAokOffboardingRequest(String base64Assertion)
	{
		super(WsTrustRequestType.AOK_OFFBOARDING, base64Assertion, "urn:oasis:names:tc:xacml:2.0:subject:role");
	}
}
