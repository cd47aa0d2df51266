package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request to a WS-Trust service for a token in exchange for an assertion (base64): the request type
 * (which configured WS-Trust endpoints serve it, and the type of the issued assertion in the user's
 * assertion container), the token type asked for, and the role claim (its type, dialect and
 * namespace). The typed subclasses preset these for the known services.
 */
public class WsTrustRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 1L;

	public static final String TOKEN_TYPE_SAML2 = "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0";

	/**
	 * The WS-Trust services whose requests have a class of their own.
	 */
	public static enum WsTrustRequestType
	{
		ELGA_HCP,
		ELGA_EIMPF,
		AOK_GEN,
		AOK_PAT,
		AOK_ADMIN,
		AOK_OFFBOARDING;
	}

	private String base64Assertion = null;
	private String wsTrustRequestTypeString = null;
	private String tokenType = null;
	private String claimsDialekt = null;
	private String claimType = null;
	private String claimNamespace = null;

	public WsTrustRequest()
	{
		super();
	}

	protected WsTrustRequest(WsTrustRequestType type, String base64Assertion, String claimType)
	{
		super();

		this.wsTrustRequestTypeString = type.name();
		this.base64Assertion = base64Assertion;
		this.tokenType = TOKEN_TYPE_SAML2;
		this.claimType = claimType;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("wsTrustRequestType: " + this.wsTrustRequestTypeString);	sb.append("\n");
		sb.append("tokenType: " + this.tokenType);							sb.append("\n");
		sb.append("claimsDialekt: " + this.claimsDialekt);					sb.append("\n");
		sb.append("claimType: " + this.claimType);							sb.append("\n");
		sb.append("claimNamespace: " + this.claimNamespace);				sb.append("\n");

		return sb.toString();
	}

	/**
	 * The request type as one of the known services, or null for another.
	 */
	public WsTrustRequestType getWSTrustRequestType()
	{
		for (WsTrustRequestType type : WsTrustRequestType.values())
		{
			if (type.name().equals(this.wsTrustRequestTypeString))
			{
				return type;
			}
		}
		return null;
	}

	public String getWSTrustRequestTypeString()
	{
		return this.wsTrustRequestTypeString;
	}

	public void setWSTrustRequestTypeString(String wsTrustRequestTypeString)
	{
		this.wsTrustRequestTypeString = wsTrustRequestTypeString;
	}

	public String getBase64Assertion()
	{
		return this.base64Assertion;
	}

	public void setBase64Assertion(String base64Assertion)
	{
		this.base64Assertion = base64Assertion;
	}

	public String getTokenType()
	{
		return this.tokenType;
	}

	public void setTokenType(String tokenType)
	{
		this.tokenType = tokenType;
	}

	public String getClaimsDialekt()
	{
		return this.claimsDialekt;
	}

	public void setClaimsDialekt(String claimsDialekt)
	{
		this.claimsDialekt = claimsDialekt;
	}

	public String getClaimType()
	{
		return this.claimType;
	}

	public void setClaimType(String claimType)
	{
		this.claimType = claimType;
	}

	public String getClaimNamespace()
	{
		return this.claimNamespace;
	}

	public void setClaimNamespace(String claimNamespace)
	{
		this.claimNamespace = claimNamespace;
	}
}
