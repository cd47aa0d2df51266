package com.lanbelor.codesystem.access;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.model.CI;

import java.io.File;

/**
 * The root of a code system: its key is the code system's name.
 */
public class SpiritCodeSystem extends CI {

	private static final long serialVersionUID = 1L;

	@GwtIncompatible
	private File csDir = null;

	public SpiritCodeSystem() {
	}

	/**
	 * The directory the code system's file was read from, null if it was not read from a file.
	 */
	@GwtIncompatible
	public File getCsDir() {
		return csDir;
	}

	@GwtIncompatible
	void setCsDir(File csDir) {
		this.csDir = csDir;
	}
}
