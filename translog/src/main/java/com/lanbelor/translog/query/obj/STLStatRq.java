package com.lanbelor.translog.query.obj;

/**
 * @name				STLStatRq
 * @description			queries the statistic (a histogram of their numeric values, e.g. durations) of fields
 * 						over the logs matching a query statement (see STLFilterRq)
 */
public class STLStatRq extends STLBaseRq
{
	private static final long serialVersionUID = 1L;

	protected String query = null;
	protected String[] fields = null;

	public String getQuery()
	{
		return this.query;
	}

	public void setQuery(String query)
	{
		this.query = query;
	}

	public String[] getFields()
	{
		return this.fields;
	}

	public void setFields(String[] fields)
	{
		this.fields = fields;
	}

	@Override
	public String toString()
	{
		return "STLStatRq[query= " + this.query + ", fields= " + java.util.Arrays.toString(this.fields) + ", segments= "
				+ this.segments + "]";
	}
}
