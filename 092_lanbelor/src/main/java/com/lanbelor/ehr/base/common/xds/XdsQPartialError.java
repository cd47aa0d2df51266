package com.lanbelor.ehr.base.common.xds;

import java.io.Serializable;

/**
 * One partial error of an XDS query (a RegistryError of a PartialSuccess answer, for example of a
 * community that did not answer a cross-community query), as the client shows it.
 */
public class XdsQPartialError implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String codeContext;
	private String errorCode;
	private String location;
	private String severity;
	private String stacktrace;

	public XdsQPartialError()
	{
	}

	public String getCodeContext()
	{
		return codeContext;
	}

	public void setCodeContext( String codeContext )
	{
		this.codeContext = codeContext;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode( String errorCode )
	{
		this.errorCode = errorCode;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation( String location )
	{
		this.location = location;
	}

	public String getSeverity()
	{
		return severity;
	}

	public void setSeverity( String severity )
	{
		this.severity = severity;
	}

	public String getStacktrace()
	{
		return stacktrace;
	}

	public void setStacktrace( String stacktrace )
	{
		this.stacktrace = stacktrace;
	}
}
