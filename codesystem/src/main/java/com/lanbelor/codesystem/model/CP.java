package com.lanbelor.codesystem.model;

/**
 * A code property: the base of configuration objects that read their settings from their attributes
 * and children in afterInitCS.
 */
public class CP extends COB {

	private static final long serialVersionUID = 1L;

	public CP() {
	}
}
