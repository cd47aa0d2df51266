package com.lanbelor.translog.log.obj;

/**
 * @name				StringValue
 * @description			a tagged text value of a transaction log
 */
public class StringValue
{
	private final STLTag tag;
	private final String value;

	public StringValue(STLTag tag, String value)
	{
		this.tag = tag;
		this.value = value;
	}

	public STLTag tag()
	{
		return this.tag;
	}

	public String value()
	{
		return this.value;
	}

	@Override
	public String toString()
	{
		return this.tag + "=" + this.value;
	}
}
