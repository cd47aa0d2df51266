/*
 * Holds two strings that only the two-argument constructor sets. The no-argument constructor
 * leaves both null, and there are no setters.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Request of the application cockpit's log-out: the practitioner and the assertion to end at the IdP.
 */
public class ApplicationCockpitLogoutRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 1L;

	private String practitionerName = null;
	private String base64Assertion = null;

	public ApplicationCockpitLogoutRequest()
	{
		super();
	}

	public ApplicationCockpitLogoutRequest(String practitionerName, String base64Assertion)
	{
		super();

		this.practitionerName = practitionerName;
		this.base64Assertion = base64Assertion;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		// Only the practitioner is written after the base request text. base64Assertion never
		// appears in this output.
		sb.append("practitionerName: " + this.practitionerName);	sb.append("\n");

		return sb.toString();
	}

	public String getPractitionerName()
	{
		return this.practitionerName;
	}

	public String getBase64Assertion()
	{
		return this.base64Assertion;
	}
}
