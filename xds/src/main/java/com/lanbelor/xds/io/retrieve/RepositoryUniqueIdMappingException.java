package com.lanbelor.xds.io.retrieve;

/**
 * Thrown when no repository endpoint is known for a repositoryUniqueId.
 */
public class RepositoryUniqueIdMappingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RepositoryUniqueIdMappingException(String message)
	{
		super(message);
	}
}
