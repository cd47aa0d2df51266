package com.lanbelor.xds.exception;

/**
 * Thrown when XDS metadata (or the resource it is mapped from) holds a value that is not valid
 * metadata, for example a uniqueId that is no OID.
 */
public class MetadataParseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MetadataParseException(String message)
	{
		super(message);
	}

	public MetadataParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
