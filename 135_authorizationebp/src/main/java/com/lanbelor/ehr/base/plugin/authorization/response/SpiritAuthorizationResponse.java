/*
 * Holds the single flag the handler derives from the user authorization plugin's answer.
 */
package com.lanbelor.ehr.base.plugin.authorization.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Whether the session's user may perform the asked action on the resource.
 */
public class SpiritAuthorizationResponse extends EhrResponseBase
{
	private static final long serialVersionUID = 1825047630937221509L;

	/**
	 * Defaults to false, so a response built with the no-argument constructor denies access until
	 * the flag is set.
	 */
	private boolean hasAccess = false;

	public SpiritAuthorizationResponse()
	{
	}

	public SpiritAuthorizationResponse(boolean hasAccess)
	{
		this.hasAccess = hasAccess;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = this.toStringBaseRsp(this.getClass());
		sb.append("hasAccess: " + this.hasAccess + "\n");
		return sb.toString();
	}

	public boolean isHasAccess()
	{
		return hasAccess;
	}

	public void setHasAccess(boolean hasAccess)
	{
		this.hasAccess = hasAccess;
	}
}
