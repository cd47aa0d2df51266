package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.model.CI;

import java.io.File;

/**
 * The root of a code system: its key is the code system's name.
 */
public class SpiritCodeSystem extends CI {

	private static final long serialVersionUID = 1L;

	private File csDir = null;

	public SpiritCodeSystem() {
	}

	/**
	 * The directory the code system's file was read from, null if it was not read from a file.
	 */
	public File getCsDir() {
		return csDir;
	}

	void setCsDir(File csDir) {
		this.csDir = csDir;
	}
}
