package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;

import java.io.Serializable;

/**
 * A precondition of a reference range (observationRange/precondition/criterion): the condition under
 * which the range applies, e.g. fasting.
 */
public class Precondition implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConceptDescriptor criterion;

	public Precondition() {
	}

	public Precondition(ConceptDescriptor criterion) {
		this.criterion = criterion;
	}

	public ConceptDescriptor getCriterion() {
		return criterion;
	}
}
