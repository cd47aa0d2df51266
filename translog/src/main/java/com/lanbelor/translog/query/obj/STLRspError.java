package com.lanbelor.translog.query.obj;

import java.io.Serializable;

/**
 * @name				STLRspError
 * @description			a (partial) error that the server reports with its answer: how severe it is, its code,
 * 						where it happened (e.g. the segment), in which context, and the stack trace
 */
public class STLRspError implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String severity;
	private String code;
	private String location;
	private String context;
	private String stacktrace;

	public STLRspError()
	{
	}

	public STLRspError(String severity, String code, String location, String context, String stacktrace)
	{
		this.severity = severity;
		this.code = code;
		this.location = location;
		this.context = context;
		this.stacktrace = stacktrace;
	}

	public String getSeverity()
	{
		return this.severity;
	}

	public String getCode()
	{
		return this.code;
	}

	public String getLocation()
	{
		return this.location;
	}

	public String getContext()
	{
		return this.context;
	}

	public String getStacktrace()
	{
		return this.stacktrace;
	}
}
