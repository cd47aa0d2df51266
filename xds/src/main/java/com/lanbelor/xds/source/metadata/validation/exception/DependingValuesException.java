package com.lanbelor.xds.source.metadata.validation.exception;

import com.lanbelor.exception.info.SExceptionInfoXDS;

/**
 * Metadata creation failed: metadata fields that depend on each other do not fit.
 */
public class DependingValuesException extends MetadataCreationException
{
	private static final long serialVersionUID = 1L;

	public DependingValuesException(String text)
	{
		super(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, text);
	}
}
