package com.lanbelor.generalpurpose.utils.filesystem.exception;

/**
 * Thrown when a file or folder can not be read or listed.
 */
public class FileSystemUtilException extends Exception {

	private static final long serialVersionUID = 1L;

	public FileSystemUtilException(String message) {
		super(message);
	}
}
