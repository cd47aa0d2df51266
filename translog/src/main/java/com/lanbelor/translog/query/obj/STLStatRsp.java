package com.lanbelor.translog.query.obj;

import java.util.ArrayList;

/**
 * @name				STLStatRsp
 * @description			the statistic of a query (one STLStatSegment)
 */
public class STLStatRsp extends STLBaseRsp
{
	private static final long serialVersionUID = 1L;

	private ArrayList<STLStatSegment> segments = new ArrayList<STLStatSegment>();

	public ArrayList<STLStatSegment> getSegments()
	{
		return this.segments;
	}

	@Override
	public String toString()
	{
		return "STLStatRsp[" + this.segments.size() + " segments]";
	}
}
