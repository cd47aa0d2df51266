package com.lanbelor.xds.query.exception;

/**
 * Thrown when a registry response cannot be parsed into query results.
 */
public class ResultParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ResultParserException(String message)
	{
		super(message);
	}
}
