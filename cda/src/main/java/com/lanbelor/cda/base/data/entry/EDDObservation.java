package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;

/**
 * An estimated delivery date observation: the method, the date and the event it is derived from.
 */
public class EDDObservation extends Entry {

	private MedicalPerson authorPerson;
	private ConceptDescriptor estimationMethod;
	private Value estimatedDate;
	private ConceptDescriptor derivedEvent;
	private Value derivedValue;

	public MedicalPerson getAuthorPerson() {
		return authorPerson;
	}

	public void setAuthorPerson(MedicalPerson authorPerson) {
		this.authorPerson = authorPerson;
	}

	public ConceptDescriptor getEstimationMethod() {
		return estimationMethod;
	}

	public void setEstimationMethod(ConceptDescriptor estimationMethod) {
		this.estimationMethod = estimationMethod;
	}

	public Value getEstimatedDate() {
		return estimatedDate;
	}

	public void setEstimatedDate(Value estimatedDate) {
		this.estimatedDate = estimatedDate;
	}

	/**
	 * The event the date is derived from.
	 */
	public ConceptDescriptor getDerivedEvent() {
		return derivedEvent;
	}

	public void setDerivedEvent(ConceptDescriptor derivedEvent) {
		this.derivedEvent = derivedEvent;
	}

	/**
	 * The value of the derived event (a date or a quantity).
	 */
	public Value getDerivedValue() {
		return derivedValue;
	}

	public void setDerivedValue(Value derivedValue) {
		this.derivedValue = derivedValue;
	}
}
