package com.lanbelor.ehr.base.plugin.pap.data.template;

/**
 * A action of a policy target.
 */
public class Action extends TargetElement {
	private static final long serialVersionUID = 1L;

	public Action() {
	}

	public Action(String description) {
		super(description);
	}

	public Action(Action other) {
		super(other);
	}
}
