package com.lanbelor.xds.source.metadata.validation.exception;

import com.lanbelor.exception.info.SExceptionInfoXDS;

/**
 * Metadata creation failed: a metadata field is not in its format.
 */
public class WrongFormatException extends MetadataCreationException
{
	private static final long serialVersionUID = 1L;

	public WrongFormatException(String text)
	{
		super(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, text);
	}
}
