/*
 * Answers a distinct query with one STLDistinct per requested field, alongside the errors and
 * durations it inherits from STLBaseRsp.
 */
package com.lanbelor.translog.query.obj;

import java.util.ArrayList;

/**
 * @name				STLDistinctRsp
 * @description			the distinct values of the requested fields
 */
public class STLDistinctRsp extends STLBaseRsp
{
	private static final long serialVersionUID = 1L;

	private ArrayList<STLDistinct> fields = new ArrayList<STLDistinct>();

	public ArrayList<STLDistinct> getFields()
	{
		return this.fields;
	}

	public void setFields(ArrayList<STLDistinct> fields)
	{
		this.fields = fields;
	}

	@Override
	public String toString()
	{
		// Prints, for example, STLDistinctRsp[ACT=[a(3)]], listing each field with its counted
		// values.
		return "STLDistinctRsp" + this.fields;
	}
}
