package com.lanbelor.translog.query.obj;

import java.io.Serializable;

/**
 * @name				STLDistinctItem
 * @description			a distinct value of a field and the number of logs holding it
 */
public class STLDistinctItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String value;
	private long count;

	public STLDistinctItem()
	{
	}

	public STLDistinctItem(String value, long count)
	{
		this.value = value;
		this.count = count;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public long getCount()
	{
		return this.count;
	}

	public void setCount(long count)
	{
		this.count = count;
	}

	@Override
	public String toString()
	{
		return this.value + "(" + this.count + ")";
	}
}
