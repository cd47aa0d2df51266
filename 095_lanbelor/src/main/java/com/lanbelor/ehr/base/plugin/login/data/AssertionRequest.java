/*
 * Holds the inputs for issuing an assertion. The token issuer, user, organisation, department and
 * role can only be set through the seven-argument constructor, because these fields have getters
 * but no setters. The password is the one field set afterwards, through its setter. toString
 * starts from the base request's text and then appends each field except the password.
 */
package com.lanbelor.ehr.base.plugin.login.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.HashMap;

/**
 * Request for an assertion of the configured token issuer (default, or the one named): the user (id,
 * full name), the organisation (name, id), the department and role, optional further attribute values
 * by attribute name, and the password where the issuer requires one.
 */
public class AssertionRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * A null value here is passed on unchanged; the class itself never replaces it with a default
	 * issuer.
	 */
	private String tokenIssuer = null;
	private String userID = null;
	private String userFullName = null;
	private String organizationName = null;
	private String organizationID = null;
	private String department = null;
	private String role = null;
	/**
	 * Not set by either constructor, so it stays null until setPassword is called. It is also left
	 * out of toString.
	 */
	private String password = null;
	/**
	 * No constructor or setter here assigns it, so it stays null unless it is filled in elsewhere.
	 */
	private HashMap<String, String> optionalMappingValues = null;

	public AssertionRequest()
	{
		super();
	}

	/**
	 * Stores each argument exactly as given, nulls included; nothing is checked or trimmed.
	 */
	public AssertionRequest(String tokenIssuer, String userID, String userFullName, String organizationName, String organizationID,
			String department, String role)
	{
		super();

		this.tokenIssuer = tokenIssuer;
		this.userID = userID;
		this.userFullName = userFullName;
		this.organizationName = organizationName;
		this.organizationID = organizationID;
		this.department = department;
		this.role = role;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("tokenIssuer: " + this.tokenIssuer);					sb.append("\n");
		sb.append("userID: " + this.userID);							sb.append("\n");
		sb.append("userFullName: " + this.userFullName);				sb.append("\n");
		sb.append("organizationName: " + this.organizationName);		sb.append("\n");
		sb.append("organizationID: " + this.organizationID);			sb.append("\n");
		sb.append("department: " + this.department);					sb.append("\n");
		sb.append("role: " + this.role);								sb.append("\n");
		// The map prints through its own toString, as "{key=value, ...}", or as "null" when unset.
		sb.append("optionalMappingValues: " + this.optionalMappingValues);	sb.append("\n");

		return sb.toString();
	}

	public String getTokenIssuer()
	{
		return this.tokenIssuer;
	}

	public String getUserID()
	{
		return this.userID;
	}

	public String getUserFullName()
	{
		return this.userFullName;
	}

	public String getOrganizationName()
	{
		return this.organizationName;
	}

	public String getOrganizationID()
	{
		return this.organizationID;
	}

	public String getDepartment()
	{
		return this.department;
	}

	public String getRole()
	{
		return this.role;
	}

	public String getPassword()
	{
		return this.password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Returns the field's own map, not a copy, so a caller's changes to it show up in this
	 * request.
	 */
	public HashMap<String, String> getOptionalMappingValues()
	{
		return this.optionalMappingValues;
	}
}
