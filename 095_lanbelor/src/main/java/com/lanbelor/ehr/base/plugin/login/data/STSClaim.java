package com.lanbelor.ehr.base.plugin.login.data;

import java.io.Serializable;

/**
 * One claim of a request to the security token service: its name (appended to the claim dialect), its
 * XML schema data type (e.g. "string", "anyURI") and its value.
 */
public class STSClaim implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name = null;
	private String dataType = null;
	private String value = null;

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDataType()
	{
		return this.dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return this.name + "(" + this.dataType + ")=" + this.value;
	}
}
