/*
 * Wraps the single Apply function of a rule's condition; the no-argument constructor leaves it
 * null.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;

/**
 * The condition of a rule: one function.
 */
public class Condition implements Serializable {
	private static final long serialVersionUID = 1L;

	private Apply apply;

	public Condition() {
	}

	public Condition(Apply apply) {
		this.apply = apply;
	}

	public Apply getApply() {
		return apply;
	}
}
