/*
 * Carries the practitioner's assertion and details, fixed by the constructors, plus a map from
 * "application:role:organization" to a base64 SAML response. Callers fill that map in place
 * through its getter. Only practitionerName can change after construction.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.HashMap;
import java.util.List;

/**
 * Response of the application cockpit's token exchange: the practitioner's assertion and details and,
 * per "application:role:organization", the base64 SAML response to post to that application (the
 * token factories first put the scope there, the handler then replaces it by the signed response).
 */
public class ApplicationCockpitTokenResponse extends EhrResponseBase
{
	private static final long serialVersionUID = 1L;

	private String base64Assertion = null;
	private String practitionerName = null;
	private String practitionerID = null;
	private String practitionerDepartment = null;
	private String role = null;
	private String organizationName = null;
	private String organizationID = null;
	private List<String> groups = null;
	/**
	 * Created empty here and never replaced, so the getter never returns null.
	 */
	private HashMap<String, String> applicationAssertionMap = new HashMap<String, String>();

	public ApplicationCockpitTokenResponse()
	{
		super();
	}

	/**
	 * Delegates with groups set to null.
	 */
	public ApplicationCockpitTokenResponse(String base64Assertion, String practitionerName, String practitionerID, String practitionerDepartment,
			String role, String organizationName, String organizationID)
	{
		this(base64Assertion, practitionerName, practitionerID, practitionerDepartment, role, organizationName, organizationID, null);
	}

	public ApplicationCockpitTokenResponse(String base64Assertion, String practitionerName, String practitionerID, String practitionerDepartment,
			String role, String organizationName, String organizationID, List<String> groups)
	{
		super();

		this.base64Assertion = base64Assertion;
		this.practitionerName = practitionerName;
		this.practitionerID = practitionerID;
		this.practitionerDepartment = practitionerDepartment;
		this.role = role;
		this.organizationName = organizationName;
		this.organizationID = organizationID;
		// Stored as given without a copy. With the seven-argument constructor, getGroups returns
		// null.
		this.groups = groups;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = toStringBaseRsp(this.getClass());
		sb.append("practitionerName: " + this.practitionerName);				sb.append("\n");
		sb.append("practitionerID: " + this.practitionerID);					sb.append("\n");
		sb.append("practitionerDepartment: " + this.practitionerDepartment);	sb.append("\n");
		sb.append("role: " + this.role);										sb.append("\n");
		sb.append("organizationName: " + this.organizationName);				sb.append("\n");
		sb.append("organizationID: " + this.organizationID);					sb.append("\n");
		sb.append("groups: " + this.groups);									sb.append("\n");
		// Only the map's keys are printed, not the base64 responses. base64Assertion is left out
		// of this output as well.
		sb.append("applications: " + this.applicationAssertionMap.keySet());	sb.append("\n");

		return sb.toString();
	}

	public String getBase64Assertion()
	{
		return this.base64Assertion;
	}

	public String getPractitionerName()
	{
		return this.practitionerName;
	}

	/**
	 * The only setter, so the name can be replaced after construction.
	 */
	public void setPractitionerName(String practitionerName)
	{
		this.practitionerName = practitionerName;
	}

	public String getPractitionerID()
	{
		return this.practitionerID;
	}

	public String getPractitionerDepartment()
	{
		return this.practitionerDepartment;
	}

	public List<String> getGroups()
	{
		return this.groups;
	}

	public HashMap<String, String> getApplicationAssertionMap()
	{
		// Returns the field itself, so puts by the caller change this response's map.
		return this.applicationAssertionMap;
	}
}
