package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request of the application cockpit's token exchange: the authorization code the IdP handed to the
 * cockpit page and the (base64) redirect URI that was sent with the authorization request.
 */
public class ApplicationCockpitTokenRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 1L;

	private String code = null;
	private String redirect = null;

	public ApplicationCockpitTokenRequest()
	{
		super();
	}

	public ApplicationCockpitTokenRequest(String code, String redirect)
	{
		super();

		this.code = code;
		this.redirect = redirect;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("code: " + this.code);			sb.append("\n");
		sb.append("redirect: " + this.redirect);	sb.append("\n");

		return sb.toString();
	}

	public String getCode()
	{
		return this.code;
	}

	public String getRedirect()
	{
		return this.redirect;
	}
}
