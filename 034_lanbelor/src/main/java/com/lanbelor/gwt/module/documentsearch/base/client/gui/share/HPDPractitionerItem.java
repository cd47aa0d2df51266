/*
 * Holds one practitioner's HPD directory data, set through the constructor or the setters, and
 * builds a display text from the name parts.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.share;

/**
 * Practitioner entry of the HPD.
 */
public class HPDPractitionerItem
{
	/**
	 * The share window compares this ID to detect a practitioner who is already in the recipient
	 * list.
	 */
	private String practitionerID = null;
	
	private String surname = null;
	private String name = null;
	private String prefix = null;
	private String suffix = null;
	private String email = null;

	
	public HPDPractitionerItem(String practitionerID, String surname, String name, String prefix, String suffix, String email)
	{
		setPractitionerID(practitionerID);
		setSurname(surname);
		setName(name);
		setPrefix(prefix);
		setSuffix(suffix);
		setEMail(email);
	}

	
	public void setPractitionerID(String practitionerID)
	{
		this.practitionerID = practitionerID;
	}
	
	public String getPractitionerID()
	{
		return practitionerID;
	}
	
	public void setSurname(String surname)
	{
		this.surname = surname;
	}
	
	public String getSurname()
	{
		return surname;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}
	
	public String getPrefix()
	{
		return prefix;
	}
	
	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}
	
	public String getSuffix()
	{
		return suffix;
	}

	public void setEMail(String email)
	{
		this.email = email;
	}
	
	public String getEMail()
	{
		return email;
	}
	
	public String getText()
	{
		// Joins the non-empty parts as prefix surname name, suffix. Example: Dr., Muster, Max and
		// MSc give "Dr. Muster Max, MSc"; with only a surname the text keeps a trailing space,
		// "Muster ".
		String person = "";
		if (this.prefix != null && !this.prefix.isEmpty())
		{
			person = this.prefix + " ";
		}
		if (this.surname != null && !this.surname.isEmpty())
		{
			person = person + this.surname + " ";
		}
		if (this.name != null && !this.name.isEmpty())
		{
			person = person + this.name;
		}
		if (this.suffix != null && !this.suffix.isEmpty())
		{
			person = person + ", " + this.suffix;
		}

		return person;
	}
}
