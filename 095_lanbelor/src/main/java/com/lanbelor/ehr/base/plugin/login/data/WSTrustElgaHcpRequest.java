package com.lanbelor.ehr.base.plugin.login.data;

/**
 * WS-Trust request for the ELGA healthcare provider assertion (HCP-I) for an identity assertion; the role claim is the XSPA role.
 */
public class WSTrustElgaHcpRequest extends WsTrustRequest
{
	private static final long serialVersionUID = 1L;

	public WSTrustElgaHcpRequest()
	{
		super();
	}

	public WSTrustElgaHcpRequest(String base64Assertion)
	{
		super(WsTrustRequestType.ELGA_HCP, base64Assertion, "urn:oasis:names:tc:xacml:2.0:subject:role");
	}
}
