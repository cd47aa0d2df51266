package com.lanbelor.translog.query.obj;

import java.util.ArrayList;

/**
 * @name				STLOverviewRsp
 * @description			the logs an overview query found, per segment, and how many logs the server visited
 */
public class STLOverviewRsp extends STLBaseRsp
{
	private static final long serialVersionUID = 1L;

	private ArrayList<STLOverviewSegment> segments = new ArrayList<STLOverviewSegment>();
	private int visitedDocs = 0;

	public ArrayList<STLOverviewSegment> getSegments()
	{
		return this.segments;
	}

	public void setSegments(ArrayList<STLOverviewSegment> segments)
	{
		this.segments = segments;
	}

	public int getVisitedDocs()
	{
		return this.visitedDocs;
	}

	public void setVisitedDocs(int visitedDocs)
	{
		this.visitedDocs = visitedDocs;
	}

	/**
	 * @name				toSTLDtoList
	 * @description			the logs of all segments, in the order of the segments
	 */
	public ArrayList<STLDto> toSTLDtoList()
	{
		ArrayList<STLDto> list = new ArrayList<STLDto>();
		for (STLOverviewSegment segment : this.segments)
			list.addAll(segment);
		return list;
	}

	@Override
	public String toString()
	{
		return "STLOverviewRsp[" + toSTLDtoList().size() + " logs, visited " + this.visitedDocs + "]";
	}
}
