package com.lanbelor.xds.io.retrieve;

/**
 * Thrown when the mapping of repositoryUniqueIds to repository endpoints cannot be read.
 */
public class RepositoryUniqueIdMappingAccessException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RepositoryUniqueIdMappingAccessException(String message)
	{
		super(message);
	}
}
