package com.lanbelor.translog.log.obj;

/**
 * @name				STLOrganization
 * @description			the organisation a transaction runs for: id (OID) and name
 */
public class STLOrganization
{
	private String id;
	private String name;

	public STLOrganization(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return this.id + " (" + this.name + ")";
	}
}
