/*
 * Carries one action and one resource. The handler joins them resource first, so the constructor's
 * order (action, resource) is the reverse of the rule's: new SpiritAuthorizationRequest("read",
 * "patient") asks "patient.read".
 */
package com.lanbelor.ehr.base.plugin.authorization.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Asks whether the session's user may perform the action on the resource (e.g. "read" on "patient").
 */
public class SpiritAuthorizationRequest extends EhrRequestBase
{
	private static final long serialVersionUID = -3170925519484012264L;

	private String action;
	private String resource;

	/**
	 * Leaves both fields null until set, which would make the rule "null.null".
	 */
	public SpiritAuthorizationRequest()
	{
	}

	/**
	 * Argument order is action then resource; swapping them asks for a different rule.
	 */
	public SpiritAuthorizationRequest(String action, String resource)
	{
		this.action = action;
		this.resource = resource;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = this.toStringBaseRequest(this.getClass());
		sb.append("action: " + this.action + "\n");
		sb.append("resource: " + this.resource + "\n");
		return sb.toString();
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getResource()
	{
		return resource;
	}

	public void setResource(String resource)
	{
		this.resource = resource;
	}
}
