package com.lanbelor.ehr.base.interfaces;

import com.lanbelor.config.interfaces.WSE;

import java.io.Serializable;

/**
 * What is needed to cancel an issued WS-Trust token at logout: the cancel URL of the STS, the token type and
 * the issued assertion (Base64).
 */
public class WSTrustCancel implements Serializable
{
	private static final long serialVersionUID = -4585062838549342313L;

	private final String cancelUrl;
	private final String tokenType;
	private final String base64Assertion;

	public WSTrustCancel(String cancelUrl, String tokenType, String base64Assertion)
	{
		this.cancelUrl = cancelUrl;
		this.tokenType = tokenType;
		this.base64Assertion = base64Assertion;
	}

	public WSTrustCancel(WSE cancelWSE, String tokenType, String base64Assertion)
	{
		this(cancelWSE.url(), tokenType, base64Assertion);
	}

	public String getCancelUrl()
	{
		return cancelUrl;
	}

	public String getTokenType()
	{
		return tokenType;
	}

	public String getBase64Assertion()
	{
		return base64Assertion;
	}
}
