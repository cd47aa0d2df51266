/*
 * Request that holds a list of string values and two integer indexes, both -1 until set. toString
 * prints the indexes, then the list.
 */
package com.lanbelor.ehr.base.plugin.archive.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.util.ArrayList;

public class DcmDeleteRq extends EhrRequestBase
{

	private static final long serialVersionUID = -3536851249728238470L;
	/**
	 * Starts as an empty list so addValue works without a prior setValueList. setValueList
	 * replaces the list reference itself, and passing null there makes later addValue calls throw
	 * NullPointerException.
	 */
	private ArrayList<String> valueList = new ArrayList<String>();
	private int dtoDictIndex = -1;
	private int dtoFieldIndex = -1;

	@Override
	public String toString()
	{
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("dtoDictIndex : " + dtoDictIndex+"\n");
		sb.append("dtoFieldIndex: " + dtoFieldIndex+"\n");
		sb.append("valueList    : " + valueList+"\n");
		sb.append("\n");
		return sb.toString();
	} //:~

	public ArrayList<String> getValueList()
	{
		return valueList;
	}

	public void setValueList(ArrayList<String> valueList)
	{
		this.valueList = valueList;
	}
	
	/**
	 * Appends to whichever list is held, duplicates included.
	 */
	public void addValue(String value)
	{
		valueList.add(value);
	}

	public int getDtoDictIndex()
	{
		return dtoDictIndex;
	}

	public void setDtoDictIndex(int dtoGroup)
	{
		this.dtoDictIndex = dtoGroup;
	}

	public int getDtoFieldIndex()
	{
		return dtoFieldIndex;
	}

	public void setDtoFieldIndex(int dtoTag)
	{
		this.dtoFieldIndex = dtoTag;
	}
    
}
