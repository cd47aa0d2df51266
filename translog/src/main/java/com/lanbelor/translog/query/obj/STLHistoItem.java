package com.lanbelor.translog.query.obj;

import java.io.Serializable;

/**
 * @name				STLHistoItem
 * @description			a value of a histogram: the number of logs with this value or a smaller one (cumulative)
 * 						and the percentile this is of all
 */
public class STLHistoItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long value;
	private long count;
	private double percentile;

	public STLHistoItem()
	{
	}

	public STLHistoItem(long value, long count, double percentile)
	{
		this.value = value;
		this.count = count;
		this.percentile = percentile;
	}

	public long getValue()
	{
		return this.value;
	}

	public long getCount()
	{
		return this.count;
	}

	public double getPercentile()
	{
		return this.percentile;
	}
}
