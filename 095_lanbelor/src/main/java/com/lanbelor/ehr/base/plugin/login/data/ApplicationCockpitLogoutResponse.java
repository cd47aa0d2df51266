/*
 * Holds two strings set only by the two-argument constructor. They stay null after the no-argument
 * one, and there are no setters.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * Response of the application cockpit's log-out: the practitioner and the location the IdP sends the
 * browser to (its Location header).
 */
public class ApplicationCockpitLogoutResponse extends EhrResponseBase
{
	private static final long serialVersionUID = 1L;

	private String practitionerName = null;
	private String logoutLocation = null;

	public ApplicationCockpitLogoutResponse()
	{
		super();
	}

	public ApplicationCockpitLogoutResponse(String practitionerName, String logoutLocation)
	{
		super();

		this.practitionerName = practitionerName;
		this.logoutLocation = logoutLocation;
	}

	@Override
	public String toString()
	{
		// Both fields follow the base response text, one per line. A null prints as "null".
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("practitionerName: " + this.practitionerName);	sb.append("\n");
		sb.append("logoutLocation: " + this.logoutLocation);		sb.append("\n");

		return sb.toString();
	}

	public String getPractitionerName()
	{
		return this.practitionerName;
	}

	public String getLogoutLocation()
	{
		return this.logoutLocation;
	}
}
