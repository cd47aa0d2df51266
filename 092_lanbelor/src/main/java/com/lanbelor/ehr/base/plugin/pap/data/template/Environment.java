/*
 * Marks a target element as an environment; its description, attributes and copying come from
 * TargetElement.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

/**
 * A environment of a policy target.
 */
public class Environment extends TargetElement {
	private static final long serialVersionUID = 1L;

	public Environment() {
	}

	public Environment(String description) {
		super(description);
	}

	public Environment(Environment other) {
		super(other);
	}
}
