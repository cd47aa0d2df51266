package com.lanbelor.xds.metadata;

import java.io.Serializable;

/**
 * One value of the submission set's intendedRecipient slot: an organization (XON), a person (XCN)
 * and a telecommunication address (XTN), written as "XON|XCN|XTN" with empty parts left empty.
 */
public class IntendedRecipient implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String	organisation	= null;
	private String	person			= null;
	private String	inet			= null;

	public IntendedRecipient(String organisation, String person, String inet)
	{
		this.organisation	= organisation;
		this.person			= person;
		this.inet			= inet;
	}

	/**
	 * Reads a slot value "XON|XCN|XTN"; missing or empty parts stay null.
	 */
	public IntendedRecipient(String recipient)
	{
		if(recipient == null)
			return;
		String[] parts = recipient.split("\\|", -1);
		this.organisation	= part(parts, 0);
		this.person			= part(parts, 1);
		this.inet			= part(parts, 2);
	}

	private static String part(String[] parts, int i)
	{
		return (i < parts.length && parts[i].length() != 0) ? parts[i] : null;
	}

	/**
	 * @return the organization as XON
	 */
	public String getOrganisation()
	{
		return organisation;
	}

	/**
	 * @return the person as XCN
	 */
	public String getPerson()
	{
		return person;
	}

	/**
	 * @return the telecommunication address as XTN
	 */
	public String getInet()
	{
		return inet;
	}

	/**
	 * @return the slot value "XON|XCN|XTN"
	 */
	@Override
	public String toString()
	{
		String ret = (organisation == null ? "" : organisation) + "|" + (person == null ? "" : person);
		if(inet != null)
			ret += "|" + inet;
		return ret;
	}
}
