package com.lanbelor.translog.query.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @name				STLStatSegment
 * @description			the histograms of the requested fields over the searched segments
 */
public class STLStatSegment implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList<STLHisto> fields = new ArrayList<STLHisto>();

	public ArrayList<STLHisto> getFields()
	{
		return this.fields;
	}
}
