package com.lanbelor.ehr.base.plugin.login.data;

/**
 * WS-Trust request for the AOK administrator assertion for an identity assertion.
 */
public class WSTrustAokAdminRequest extends WsTrustRequest
{
	private static final long serialVersionUID = 1L;

	public WSTrustAokAdminRequest()
	{
		super();
	}

	public WSTrustAokAdminRequest(String base64Assertion)
	{
		super(WsTrustRequestType.AOK_ADMIN, base64Assertion, "urn:oasis:names:tc:xacml:2.0:subject:role");
	}
}
