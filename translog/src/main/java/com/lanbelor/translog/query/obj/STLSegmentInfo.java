package com.lanbelor.translog.query.obj;

import java.io.Serializable;

/**
 * @name				STLSegmentInfo
 * @description			a segment of a log index of an STL server: the index, the folder of the segment, the STL
 * 						server's url, when it was last changed, the time span of its logs (start and end, ms since
 * 						1970 as text), its name and its state (e.g. readOnly)
 */
public class STLSegmentInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String indexName;
	private String segDir;
	private String url;
	private String lastModified;
	private String segStartTime;
	private String segEndTime;
	private String segName;
	private String segState;

	public STLSegmentInfo()
	{
	}

	public STLSegmentInfo(String indexName, String segDir, String url, String lastModified, String segStartTime,
			String segEndTime, String segName, String segState)
	{
		this.indexName = indexName;
		this.segDir = segDir;
		this.url = url;
		this.lastModified = lastModified;
		this.segStartTime = segStartTime;
		this.segEndTime = segEndTime;
		this.segName = segName;
		this.segState = segState;
	}

	public String getIndexName()
	{
		return this.indexName;
	}

	/**
	 * @name				getIndexUrl
	 * @description			the url of the STL server that holds the index
	 */
	public String getIndexUrl()
	{
		return this.url;
	}

	public String getSegDir()
	{
		return this.segDir;
	}

	public String getSegStartTime()
	{
		return this.segStartTime;
	}

	public String getSegEndTime()
	{
		return this.segEndTime;
	}

	public String getSegName()
	{
		return this.segName;
	}

	public String getSegState()
	{
		return this.segState;
	}

	@Override
	public String toString()
	{
		return "STLSegmentInfo[" + this.indexName + ", " + this.segName + ", " + this.segStartTime + "-" + this.segEndTime
				+ ", " + this.url + ", " + this.segState + "]";
	}
}
