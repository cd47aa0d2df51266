package com.lanbelor.gwt.javascript.client.api;

/**
 * Constant names are lowercased into the JavaScript mode strings, so they must stay in step with
 * "read" and "readwrite".
 */
public enum FileSystemPermissionMode
	{
	
	/**
	 * Access is Read only
	 */
	READ,
	
	/**
	 * Access is Read and Write
	 */
	READWRITE;
	
	}
