/*
 * Holds one attribute test for a policy target: which attribute, its data type, the match
 * function, the value to compare and a code system. All five fields are plain mutable properties
 * set through the constructors or setters, with no checks between them.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

import java.io.Serializable;

/*
 * This class represents a single attribute
 */
public class SAttribute implements Serializable
{
	private static final long serialVersionUID = -6383951007626809959L;
	private EnumSAttributeId enumId;
	private EnumSDataType enumDataType;
	private EnumSMatchId enumMatchFunction;
	private String strValue;
	/**
	 * Free-form text, unlike the three enum fields; it may be null.
	 */
	private String strCodeSystem;
	
	// Default Constructor
	public SAttribute()
	{
		super();
		// Every field starts as null until a setter assigns it.
		this.enumId = null;
		this.enumDataType = null;
		this.enumMatchFunction = null;
		this.strValue = null;
		this.strCodeSystem = null;
	}
	
	// General Constructor
	public SAttribute(EnumSAttributeId enumId, EnumSDataType enumDataType, EnumSMatchId enumMatchFunction, String strValue, String strCodeSystem)
	{
		super();
		this.enumId = enumId;
		this.enumDataType = enumDataType;
		this.enumMatchFunction = enumMatchFunction;
		this.strValue = strValue;
		this.strCodeSystem = strCodeSystem;
	}
	
	public EnumSAttributeId getId()
	{
		return enumId;
	}

	public void setId(EnumSAttributeId enumId)
	{
		this.enumId = enumId;
	}

	public EnumSDataType getDataType()
	{
		return enumDataType;
	}

	public void setDataType(EnumSDataType enumDataType)
	{
		this.enumDataType = enumDataType;
	}

	public EnumSMatchId getMatchFunction()
	{
		return enumMatchFunction;
	}

	public void setMatchFunction(EnumSMatchId enumMatchFunction)
	{
		this.enumMatchFunction = enumMatchFunction;
	}

	public String getValue()
	{
		return strValue;
	}

	public void setValue(String strValue)
	{
		this.strValue = strValue;
	}

	public String getCodeSystem()
	{
		return strCodeSystem;
	}

	public void setCodeSystem(String strCodeSystem)
	{
		this.strCodeSystem = strCodeSystem;
	} 
	
	/**
	 * Enum fields print through their own toString, so ResourceId appears as its URN rather than
	 * "ResourceId"; unset fields print as "null".
	 */
	public String toString()
	{
		return "SAttribute: [Id=" + enumId + ", DataType=" + enumDataType + ", MatchFunction=" + enumMatchFunction + ", Value=" + strValue + ", CodeSystem=" + strCodeSystem + "]";
	}
}
