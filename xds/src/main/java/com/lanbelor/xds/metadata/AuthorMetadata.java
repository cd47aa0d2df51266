/*
 * Holds one document author as mutable, serializable values: the person as one string, and the
 * institution, role, speciality and telecommunication entries as string lists. Getters and setters
 * hand over the same list references, so the object and its callers share those lists.
 */
package com.lanbelor.xds.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * One author of a document entry or submission set (the ebRIM author classification with its
 * slots authorInstitution (XON), authorPerson (XCN), authorRole, authorSpecialty and
 * authorTelecommunication (XTN)).
 */
public class AuthorMetadata implements Serializable
{
	/**
	 * Fixed at 1; changing it makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private List<String>	authorInstitution			= null;
	private String			authorPerson				= null;
	/**
	 * The constructor does not take role or speciality, so both stay null until their setters run.
	 */
	private List<String>	authorRole					= null;
	private List<String>	authorSpeciality			= null;
	private List<String>	authorTelecommunication		= null;

	/**
	 * Stores the lists as given without copying, so later changes the caller makes to them show
	 * through the getters.
	 */
	public AuthorMetadata(List<String> authorInstitution, String authorPerson, List<String> authorTelecommunication)
	{
		this.authorInstitution			= authorInstitution;
		this.authorPerson				= authorPerson;
		this.authorTelecommunication	= authorTelecommunication;
	}

	public List<String> getAuthorInstitution()
	{
		return authorInstitution;
	}

	public void setAuthorInstitution(List<String> authorInstitution)
	{
		this.authorInstitution = authorInstitution;
	}

	public String getAuthorPerson()
	{
		return authorPerson;
	}

	public void setAuthorPerson(String authorPerson)
	{
		this.authorPerson = authorPerson;
	}

	public List<String> getAuthorRole()
	{
		return authorRole;
	}

	public void setAuthorRole(List<String> authorRole)
	{
		this.authorRole = authorRole;
	}

	public List<String> getAuthorSpeciality()
	{
		return authorSpeciality;
	}

	public void setAuthorSpeciality(List<String> authorSpeciality)
	{
		this.authorSpeciality = authorSpeciality;
	}

	public List<String> getAuthorTelecommunication()
	{
		return authorTelecommunication;
	}

	public void setAuthorTelecommunication(List<String> authorTelecommunication)
	{
		this.authorTelecommunication = authorTelecommunication;
	}

	@Override
	public String toString()
	{
		// Null fields print as "null", and lists print through their own toString.
		return "AuthorMetadata [institution=" + authorInstitution + ", person=" + authorPerson + ", role=" + authorRole
				+ ", speciality=" + authorSpeciality + ", telecommunication=" + authorTelecommunication + "]";
	}
}
