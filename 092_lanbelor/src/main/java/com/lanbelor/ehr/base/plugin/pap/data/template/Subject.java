/*
 * Marks a target element as a subject; its description and attributes come from TargetElement.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

/**
 * A subject of a policy target.
 */
public class Subject extends TargetElement {
	private static final long serialVersionUID = 1L;

	public Subject() {
	}

	public Subject(String description) {
		super(description);
	}

	public Subject(Subject other) {
		super(other);
	}
}
