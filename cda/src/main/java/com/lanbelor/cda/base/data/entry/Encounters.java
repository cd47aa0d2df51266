/*
 * Holds one encounter with its code, status text and times, plus two lists for nested observations
 * and performers that are created empty and filled by callers through their getters.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.MedicalPerson;

import java.util.ArrayList;
import java.util.Date;

/**
 * An encounter entry.
 */
public class Encounters extends Entry {

	private ConceptDescriptor code;
	/**
	 * Kept as a plain String, unlike the EnumStatusCode used by allergies and immunizations.
	 */
	private String statusCode;
	private Date effectiveTime;
	private Date endTime;
	/**
	 * Both lists exist from construction and have no setters, so their getters never return null.
	 */
	private ArrayList<Observation> observationList = new ArrayList<>();
	private ArrayList<MedicalPerson> performerList = new ArrayList<>();

	public ConceptDescriptor getCode() {
		return code;
	}

	public void setCode(ConceptDescriptor code) {
		this.code = code;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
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

	public ArrayList<Observation> getObservationList() {
		return observationList;
	}

	public ArrayList<MedicalPerson> getPerformerList() {
		return performerList;
	}
}
