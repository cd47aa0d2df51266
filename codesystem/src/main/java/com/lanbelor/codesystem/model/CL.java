package com.lanbelor.codesystem.model;

/**
 * A code list: the base of configuration objects that are a list of configured entries, their
 * children.
 */
public class CL extends COB {

	private static final long serialVersionUID = 1L;

	public CL() {
	}
}
