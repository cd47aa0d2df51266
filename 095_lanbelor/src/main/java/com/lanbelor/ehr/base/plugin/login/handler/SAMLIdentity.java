/*
 * Holds the identity read from an assertion. This includes its id, the base64 assertion and its
 * validity window, the user's uid and name parts, the organisation, department, role and practice,
 * and the resource it concerns. Every field starts null and is filled through a plain setter, so
 * any of them may be absent. The two validity fields use Joda DateTime and are marked
 * GwtIncompatible, so only server-side code sees them. toString shows just four fields.
 */
package com.lanbelor.ehr.base.plugin.login.handler;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * The identity an assertion tells: its id, the assertion (base64) and its validity, the user (uid and
 * the parts of the X.509 subject name or the attributes), the organisation, department, role and
 * practice, and the resource (patient) it is for.
 */
public class SAMLIdentity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String id = null;
	private String assertion = null;
	/**
	 * GwtIncompatible makes the GWT compiler drop this field and its accessors from client code.
	 * Because of that, the validity window exists only on the server, and browser code cannot read
	 * it.
	 */
	@GwtIncompatible
	private DateTime validFrom = null;
	@GwtIncompatible
	private DateTime validUntil = null;
	/**
	 * The user's unique id, set on its own, separately from the name fields below.
	 */
	private String userUID = null;
	private String title = null;
	private String surname = null;
	private String givenName = null;
	private String commonName = null;
	private String country = null;
	private String state = null;
	private String organization = null;
	private String organizationID = null;
	private String department = null;
	private String role = null;
	private String practice = null;
	private String resourceId = null;

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getAssertion()
	{
		return this.assertion;
	}

	public void setAssertion(String assertion)
	{
		this.assertion = assertion;
	}

	/**
	 * Like its field, this accessor is left out of client code, so client code that calls it does
	 * not compile.
	 */
	@GwtIncompatible
	public DateTime getValidFrom()
	{
		return this.validFrom;
	}

	@GwtIncompatible
	public void setValidFrom(DateTime validFrom)
	{
		this.validFrom = validFrom;
	}

	@GwtIncompatible
	public DateTime getValidUntil()
	{
		return this.validUntil;
	}

	@GwtIncompatible
	public void setValidUntil(DateTime validUntil)
	{
		this.validUntil = validUntil;
	}

	public String getUserUID()
	{
		return this.userUID;
	}

	public void setUserUID(String userUID)
	{
		this.userUID = userUID;
	}

	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSurname()
	{
		return this.surname;
	}

	public void setSurname(String surname)
	{
		this.surname = surname;
	}

	public String getGivenName()
	{
		return this.givenName;
	}

	public void setGivenName(String givenName)
	{
		this.givenName = givenName;
	}

	public String getCommonName()
	{
		return this.commonName;
	}

	public void setCommonName(String commonName)
	{
		this.commonName = commonName;
	}

	public String getCountry()
	{
		return this.country;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public String getState()
	{
		return this.state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getOrganization()
	{
		return this.organization;
	}

	public void setOrganization(String organization)
	{
		this.organization = organization;
	}

	public String getOrganizationID()
	{
		return this.organizationID;
	}

	public void setOrganizationID(String organizationID)
	{
		this.organizationID = organizationID;
	}

	public String getDepartment()
	{
		return this.department;
	}

	public void setDepartment(String department)
	{
		this.department = department;
	}

	public String getRole()
	{
		return this.role;
	}

	public void setRole(String role)
	{
		this.role = role;
	}

	public String getPractice()
	{
		return this.practice;
	}

	public void setPractice(String practice)
	{
		this.practice = practice;
	}

	public String getResourceId()
	{
		return this.resourceId;
	}

	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}

	@Override
	public String toString()
	{
		// Leaves out the assertion and the personal name fields, so the output stays short. A null
		// field prints as "null", for example "userUID=null".
		return "SAMLIdentity[id=" + id + ", userUID=" + userUID + ", organizationID=" + organizationID + ", role=" + role + "]";
	}
}
