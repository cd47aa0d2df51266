package com.lanbelor.xds.exception;

/**
 * Thrown when the requested document is not available (the repository returned no document for it).
 */
public class DocumentAvailabilityException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DocumentAvailabilityException(String message)
	{
		super(message);
	}
}
