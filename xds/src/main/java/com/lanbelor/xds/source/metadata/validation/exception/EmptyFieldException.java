package com.lanbelor.xds.source.metadata.validation.exception;

import com.lanbelor.exception.info.SExceptionInfoXDS;

/**
 * Metadata creation failed: a metadata field that must be given is empty.
 */
public class EmptyFieldException extends MetadataCreationException
{
	private static final long serialVersionUID = 1L;

	public EmptyFieldException(String text)
	{
		super(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, text);
	}
}
