package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * A qualifier of a code (HL7 v3 CR): its name and value, for example the laterality of a diagnosis.
 */
public class Qualifier implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConceptDescriptor name;
	private Value value;

	public Qualifier() {
	}

	public Qualifier(ConceptDescriptor name, Value value) {
		this.name = name;
		this.value = value;
	}

	public ConceptDescriptor getName() {
		return name;
	}

	public void setName(ConceptDescriptor name) {
		this.name = name;
	}

	public Value getValue() {
		return value;
	}

	public void setValue(Value value) {
		this.value = value;
	}

	/**
	 * Whether the qualifier holds a value.
	 */
	public boolean hasValue() {
		return value != null && value.hasValue();
	}
}
