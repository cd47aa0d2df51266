package com.lanbelor.translog.query.obj;

/**
 * @name				STLListIndexRq
 * @description			lists the log indexes and their segments of an STL server
 */
public class STLListIndexRq extends STLBaseRq
{
	private static final long serialVersionUID = 1L;
}
