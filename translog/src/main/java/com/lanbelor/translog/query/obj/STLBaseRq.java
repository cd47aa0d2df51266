package com.lanbelor.translog.query.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @name				STLBaseRq
 * @description			the base of the queries of the log store: the id of the searcher state of the querying
 * 						session (the STL server keeps its search state per id) and the segments to search (none: all)
 */
public abstract class STLBaseRq implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String searcherStateID = null;
	protected ArrayList<STLSegmentInfo> segments = new ArrayList<STLSegmentInfo>();

	public String getSearcherStateID()
	{
		return this.searcherStateID;
	}

	public void setSearcherStateID(String searcherStateID)
	{
		this.searcherStateID = searcherStateID;
	}

	public ArrayList<STLSegmentInfo> getSegments()
	{
		return this.segments;
	}

	public void setSegments(ArrayList<STLSegmentInfo> segments)
	{
		this.segments = segments;
	}
}
