/*
 * Groups the attributes of a policy target in a list that callers can read, replace or seed
 * through three constructors. toString renders the attributes one per line.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.core.policycreator.policies;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * This class represents a group of attributes within a policy target
 */
public class SAttrGroup implements Serializable
{
	private static final long serialVersionUID = 1959835975973622336L;
	protected ArrayList<SAttribute> objAttributeList;

	// Default Constructor
	public SAttrGroup()
	{
		objAttributeList = new ArrayList<SAttribute>();
	}

	// General Constructor
	public SAttrGroup(ArrayList<SAttribute> objAttributeList)
	{
		super();
		// The list is stored by reference, so later changes the caller makes to it show up in this
		// group.
		this.objAttributeList = objAttributeList;
	}
	
	public SAttrGroup(SAttribute objAttribute)
	{
		super();
		// The field is always null at this point, so a new list is always created before the
		// attribute is added.
		if (objAttributeList == null)
		{
			objAttributeList = new ArrayList<SAttribute>();
		}
		objAttributeList.add(objAttribute);
	}
	
	public ArrayList<SAttribute> getAttributeList()
	{
		return objAttributeList;
	}

	public void setAttributeList(ArrayList<SAttribute> objAttributeList)
	{
		this.objAttributeList = objAttributeList;
	}
	
	public String toString()
	{
		String strAttributeList = "";
		for (int i = 0; i < objAttributeList.size(); i++)
		{
			strAttributeList += objAttributeList.get(i).toString() + "\n";
		}
		// Drops the trailing newline; with no attributes the string is empty, lastIndexOf gives -1
		// and the result is "[AttributeGroupList={}]".
		int intEndIndex = strAttributeList.lastIndexOf("\n");
		if (intEndIndex > 0)
		{
			strAttributeList = strAttributeList.substring(0, intEndIndex);
		}
		return "[AttributeGroupList={" + strAttributeList + "}]";
	}
}
