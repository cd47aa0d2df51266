package com.lanbelor.codesystem.model;

/**
 * A code item: the plain code object, used for every element that no class is registered for.
 */
public class CI extends COB {

	private static final long serialVersionUID = 1L;

	public CI() {
	}
}
