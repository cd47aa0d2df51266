package com.lanbelor.xds.query;

import java.io.Serializable;

/**
 * One RegistryError of a query response with status PartialSuccess (for example a community of a
 * cross-community query that did not answer): its errorCode, codeContext, location and severity,
 * and the stack trace the responder sent with it, if any.
 */
public class PartialError implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String	errorCode	= null;
	private String	codeContext	= null;
	private String	location	= null;
	private String	severity	= null;
	private String	stacktrace	= null;

	public PartialError(String errorCode, String codeContext, String location, String severity, String stacktrace)
	{
		this.errorCode		= errorCode;
		this.codeContext	= codeContext;
		this.location		= location;
		this.severity		= severity;
		this.stacktrace		= stacktrace;
	}

	/**
	 * @return the errorCode (XDSRegistryError, XDSUnavailableCommunity, ...)
	 */
	public String getErrorCode()
	{
		return errorCode;
	}

	/**
	 * @return the text describing the error
	 */
	public String getCodeContext()
	{
		return codeContext;
	}

	/**
	 * @return where the error occurred (for example the homeCommunityId)
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * @return the severity (urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error / :Warning)
	 */
	public String getSeverity()
	{
		return severity;
	}

	public String getStacktrace()
	{
		return stacktrace;
	}
}
