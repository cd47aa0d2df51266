/*
 * Marks a target element as a resource; its description and attributes come from TargetElement.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

/**
 * A resource of a policy target.
 */
public class Resource extends TargetElement {
	private static final long serialVersionUID = 1L;

	public Resource() {
	}

	public Resource(String description) {
		super(description);
	}

	public Resource(Resource other) {
		super(other);
	}
}
