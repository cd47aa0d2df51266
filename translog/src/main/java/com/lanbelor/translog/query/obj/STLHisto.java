package com.lanbelor.translog.query.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @name				STLHisto
 * @description			the histogram of the numeric values of a field, its items ascending by value
 */
public class STLHisto implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String field;
	private ArrayList<STLHistoItem> items = new ArrayList<STLHistoItem>();
	private long totalCount = 0;

	public STLHisto()
	{
	}

	public STLHisto(String field)
	{
		this.field = field;
	}

	public String getField()
	{
		return this.field;
	}

	public ArrayList<STLHistoItem> getItems()
	{
		return this.items;
	}

	/**
	 * @name				getTotalCount
	 * @description			the number of logs the histogram counts (the count of its last, cumulative item)
	 */
	public long getTotalCount()
	{
		return this.totalCount;
	}

	public void setTotalCount(long totalCount)
	{
		this.totalCount = totalCount;
	}
}
