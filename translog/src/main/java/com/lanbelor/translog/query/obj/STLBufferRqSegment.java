package com.lanbelor.translog.query.obj;

import java.io.Serializable;

/**
 * @name				STLBufferRqSegment
 * @description			the ids of the buffers to load from one segment
 */
public class STLBufferRqSegment implements Serializable
{
	private static final long serialVersionUID = 1L;

	private STLSegmentInfo segmentInfo;
	private String[] bufferIDs;

	public STLBufferRqSegment()
	{
	}

	public STLBufferRqSegment(STLSegmentInfo segmentInfo, String[] bufferIDs)
	{
		this.segmentInfo = segmentInfo;
		this.bufferIDs = bufferIDs;
	}

	public STLSegmentInfo getSegmentInfo()
	{
		return this.segmentInfo;
	}

	public String[] getBufferIDs()
	{
		return this.bufferIDs;
	}
}
