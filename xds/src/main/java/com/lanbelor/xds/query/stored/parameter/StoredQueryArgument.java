package com.lanbelor.xds.query.stored.parameter;

import java.io.Serializable;

/**
 * A parameter of a stored query: its slot name, its values and how several values combine ("or":
 * any of them, in one value list; "and": all of them, one value list each).
 */
public class StoredQueryArgument implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String		argumentName	= null;
	private String[]	argumentValues	= null;
	private String		combination		= null;

	public StoredQueryArgument()
	{
	}

	/**
	 * @param argumentName the slot name, null where the query that takes it names it
	 */
	public StoredQueryArgument(String argumentName, String[] argumentValues, String combination)
	{
		this.argumentName	= argumentName;
		this.argumentValues	= argumentValues;
		this.combination	= combination;
	}

	public String getArgumentName()
	{
		return argumentName;
	}

	public String[] getArgumentValues()
	{
		return argumentValues;
	}

	public String getCombination()
	{
		return combination;
	}

	public void setArgumentName(String argumentName)
	{
		this.argumentName = argumentName;
	}

	/**
	 * One value.
	 */
	public void setArgumentValues(String argumentValue)
	{
		this.argumentValues = new String[] { argumentValue };
	}

	public void setCombination(String combination)
	{
		this.combination = combination;
	}
}
