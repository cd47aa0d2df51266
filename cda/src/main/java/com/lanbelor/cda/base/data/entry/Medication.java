package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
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
	private Value doseQuanityValue;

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
}
