package com.lanbelor.xds.source.metadata.validation.exception;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoXDS;

/**
 * The metadata of a submission could not be created; an SException it wraps keeps its info.
 */
public class MetadataCreationException extends SException
{
	private static final long serialVersionUID = 1L;

	public MetadataCreationException(Throwable cause)
	{
		super(cause instanceof SException ? ((SException) cause).getInfo() : SExceptionInfoXDS.UnexpectedError, cause.getMessage(), cause);
	}

	protected MetadataCreationException(SExceptionInfoBase info, String text)
	{
		super(info, text);
	}
}
