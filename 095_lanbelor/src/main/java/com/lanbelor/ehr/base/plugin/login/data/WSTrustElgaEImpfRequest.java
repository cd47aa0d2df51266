package com.lanbelor.ehr.base.plugin.login.data;

/**
 * WS-Trust request for the ELGA e-vaccination assertion for an identity assertion.
 */
public class WSTrustElgaEImpfRequest extends WsTrustRequest
{
	private static final long serialVersionUID = 1L;

	public WSTrustElgaEImpfRequest()
	{
		super();
	}

	public WSTrustElgaEImpfRequest(String base64Assertion)
	{
		super(WsTrustRequestType.ELGA_EIMPF, base64Assertion, "urn:oasis:names:tc:xacml:2.0:subject:role");
	}
}
