package com.lanbelor.gwt.module.documentsearch.base.client.gui.share;

/**
 * Organization entry of the HPD: its entry id, its name and its institution id (the identifier the
 * organization is known by, e.g. the organization of the log-in).
 */
public class HPDOrganizationItem
{
	private String id = null;
	private String institutionName = null;
	private String institutionID = null;

	public HPDOrganizationItem(String id, String institutionName, String institutionID)
	{
		this.id = id;
		this.institutionName = institutionName;
		this.institutionID = institutionID;
	}

	public String getID()
	{
		return id;
	}

	public String getInstitutionName()
	{
		return institutionName;
	}

	public String getInstitutionID()
	{
		return institutionID;
	}
}
