package com.lanbelor.translog.query.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @name				STLIndexSplit
 * @description			a group of log index segments (see STLListIndexRsp.splitIndexes): its name, its segments
 * 						and the groups it is split into further
 */
public class STLIndexSplit implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String splitName;
	private ArrayList<STLSegmentInfo> segInfos = new ArrayList<STLSegmentInfo>();
	private ArrayList<STLIndexSplit> childs = new ArrayList<STLIndexSplit>();

	public STLIndexSplit()
	{
	}

	public STLIndexSplit(String splitName)
	{
		this.splitName = splitName;
	}

	public String getSplitName()
	{
		return this.splitName;
	}

	public ArrayList<STLSegmentInfo> getSegInfos()
	{
		return this.segInfos;
	}

	public ArrayList<STLIndexSplit> getChilds()
	{
		return this.childs;
	}

	@Override
	public String toString()
	{
		return "STLIndexSplit[" + this.splitName + ", " + this.segInfos.size() + " segments, " + this.childs + "]";
	}
}
