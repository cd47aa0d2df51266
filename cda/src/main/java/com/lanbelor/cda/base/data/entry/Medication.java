/*
 * Holds one medication entry: status, start and end time, the product, instruction text, dose,
 * rate, frequency, route, site and dosing template id, each null until set. IntravenousFluid
 * extends this class and reads and writes the product and the no-medication code through its own
 * accessors, so changes to those fields affect it too.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;
import com.lanbelor.constant.EnumStatusCode;

import java.util.Date;

/**
 * A medication (substance administration).
 */
public class Medication extends Entry {

	private EnumStatusCode statusCode;
	private Date effectiveTime;
	private Date endTime;
	private Product medication;
	private String medicalInstructions;
	/**
	 * A single dose Value kept beside the doseQuantity interval. The two fields are independent,
	 * and neither is derived from the other.
	 */
	private Value doseQuanityValue;
	private ConceptDescriptor noMedication;
	/**
	 * Low and high bounds as a ValueInterval. ValueInterval.hasValue returns true when either
	 * bound carries a value, for example a rate with only a high bound.
	 */
	private ValueInterval doseQuantity;
	private ValueInterval rateQuantity;
	/**
	 * A Frequency object that holds, as its own fields, a period and phase or a timing event with
	 * an offset.
	 */
	private Frequency frequency;
	private ConceptDescriptor routeOfAdministration;
	private ConceptDescriptor medicationSite;
	/**
	 * Stores a template Identifier rather than a concept code, so comparing dosing kinds means
	 * comparing identifiers.
	 */
	private Identifier medicationDosing;

	public EnumStatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(EnumStatusCode statusCode) {
		this.statusCode = statusCode;
	}

	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Product getMedication() {
		return medication;
	}

	public void setMedication(Product medication) {
		this.medication = medication;
	}

	/**
	 * The text of the administration.
	 */
	public String getMedicalInstructions() {
		return medicalInstructions;
	}

	public void setMedicalInstructions(String medicalInstructions) {
		this.medicalInstructions = medicalInstructions;
	}

	public Value getDoseQuanityValue() {
		return doseQuanityValue;
	}

	public void setDoseQuanityValue(Value doseQuanityValue) {
		this.doseQuanityValue = doseQuanityValue;
	}

	/**
	 * The code that tells that no medication is taken.
	 */
	public ConceptDescriptor getNoMedication() {
		return noMedication;
	}

	public void setNoMedication(ConceptDescriptor noMedication) {
		this.noMedication = noMedication;
	}

	public ValueInterval getDoseQuantity() {
		return doseQuantity;
	}

	public void setDoseQuantity(ValueInterval doseQuantity) {
		this.doseQuantity = doseQuantity;
	}

	public ValueInterval getRateQuantity() {
		return rateQuantity;
	}

	public void setRateQuantity(ValueInterval rateQuantity) {
		this.rateQuantity = rateQuantity;
	}

	public Frequency getFrequency() {
		return frequency;
	}

	public void setFrequency(Frequency frequency) {
		this.frequency = frequency;
	}

	public ConceptDescriptor getRouteOfAdministration() {
		return routeOfAdministration;
	}

	public void setRouteOfAdministration(ConceptDescriptor routeOfAdministration) {
		this.routeOfAdministration = routeOfAdministration;
	}

	public ConceptDescriptor getMedicationSite() {
		return medicationSite;
	}

	public void setMedicationSite(ConceptDescriptor medicationSite) {
		this.medicationSite = medicationSite;
	}

	/**
	 * The template id of the dosing (normal, tapered, split, ...).
	 */
	public Identifier getMedicationDosing() {
		return medicationDosing;
	}

	public void setMedicationDosing(Identifier medicationDosing) {
		this.medicationDosing = medicationDosing;
	}
}
