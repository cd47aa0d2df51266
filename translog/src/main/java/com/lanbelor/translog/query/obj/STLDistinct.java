/*
 * Holds one field's distinct values, each with the number of logs holding it, as a serializable
 * bean. The no-argument constructor and setItems let a deserializer fill it.
 */
package com.lanbelor.translog.query.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @name				STLDistinct
 * @description			the distinct values of a field (its key)
 */
public class STLDistinct implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String field;
	private ArrayList<STLDistinctItem> items = new ArrayList<STLDistinctItem>();

	public STLDistinct()
	{
	}

	public STLDistinct(String field)
	{
		this.field = field;
	}

	public String getField()
	{
		return this.field;
	}

	public ArrayList<STLDistinctItem> getItems()
	{
		return this.items;
	}

	public void setItems(ArrayList<STLDistinctItem> items)
	{
		this.items = items;
	}

	@Override
	public String toString()
	{
		// For field ACT with items a(3) and b(1), this prints ACT=[a(3), b(1)].
		return this.field + "=" + this.items;
	}
}
