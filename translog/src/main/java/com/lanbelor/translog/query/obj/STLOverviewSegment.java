package com.lanbelor.translog.query.obj;

import java.util.ArrayList;

/**
 * @name				STLOverviewSegment
 * @description			the logs an overview query found in one segment
 */
public class STLOverviewSegment extends ArrayList<STLDto>
{
	private static final long serialVersionUID = 1L;
}
