package com.lanbelor.translog.query.obj;

import java.util.ArrayList;

/**
 * @name				STLListIndexRsp
 * @description			the segments of the log indexes of an STL server
 */
public class STLListIndexRsp extends STLBaseRsp
{
	private static final long serialVersionUID = 1L;

	private ArrayList<STLSegmentInfo> segInfos = new ArrayList<STLSegmentInfo>();

	public ArrayList<STLSegmentInfo> getSegInfos()
	{
		return this.segInfos;
	}

	public void setSegInfos(ArrayList<STLSegmentInfo> segInfos)
	{
		this.segInfos = segInfos;
	}

	@Override
	public String toString()
	{
		return "STLListIndexRsp[" + this.rqUri + ", " + this.segInfos + "]";
	}
}
