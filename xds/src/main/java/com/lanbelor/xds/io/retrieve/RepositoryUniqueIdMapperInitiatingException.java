package com.lanbelor.xds.io.retrieve;

/**
 * Thrown when the mapping of repositoryUniqueIds to repository endpoints cannot be set up.
 */
public class RepositoryUniqueIdMapperInitiatingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RepositoryUniqueIdMapperInitiatingException(String message)
	{
		super(message);
	}
}
