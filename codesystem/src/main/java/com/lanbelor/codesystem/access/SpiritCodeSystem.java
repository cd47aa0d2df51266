package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.model.CI;

/**
 * The root of a code system: its key is the code system's name.
 */
public class SpiritCodeSystem extends CI {

	private static final long serialVersionUID = 1L;

	public SpiritCodeSystem() {
	}
}
