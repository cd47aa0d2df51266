/*
 * Holds one reference range of an observation: a value interval, an interpretation code and the
 * preconditions under which the range applies. hasValue tells whether the range holds any content.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.ValueInterval;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A reference range of an observation (referenceRange/observationRange).
 */
public class Range implements Serializable {

	private static final long serialVersionUID = 1L;

	private ValueInterval valueInterval;
	private ConceptDescriptor interpretationCode;
	/**
	 * Created empty and given no setter, so callers add preconditions to the list that the getter
	 * returns.
	 */
	private ArrayList<Precondition> preconditionList = new ArrayList<>();

	public Range() {
		// An empty interval is made up front so callers can set bounds through getValueInterval
		// without a null check; setValueInterval can still replace it, even with null.
		this.valueInterval = new ValueInterval();
	}

	public ValueInterval getValueInterval() {
		return valueInterval;
	}

	public void setValueInterval(ValueInterval valueInterval) {
		this.valueInterval = valueInterval;
	}

	public ConceptDescriptor getInterpretationCode() {
		return interpretationCode;
	}

	public void setInterpretationCode(ConceptDescriptor interpretationCode) {
		this.interpretationCode = interpretationCode;
	}

	/**
	 * The conditions under which the range applies.
	 */
	public ArrayList<Precondition> getPreconditionList() {
		return preconditionList;
	}

	/**
	 * Whether the range has a bound or an interpretation code.
	 */
	public boolean hasValue() {
		// Preconditions are not counted, so a range that has only preconditions reports false.
		return (valueInterval != null && valueInterval.hasValue()) || (interpretationCode != null && interpretationCode.hasValue());
	}
}
