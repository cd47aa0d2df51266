/*
 * Holds a problem concern act and its problem observation as one Entry: the act's status, start
 * and end times, the problem code and its value, text, severity and clinical status. Each field is
 * a plain reference that is set only by its setter and may be null.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.constant.EnumStatusCode;

import java.util.Date;

/**
 * A problem concern act with its problem observation: the problem code and the observation value.
 */
public class Problem extends Entry {

	/**
	 * Status of the concern act as an EnumStatusCode, held apart from the clinical status kept in
	 * the status field.
	 */
	private EnumStatusCode statusCode;
	/**
	 * effectiveTime and endTime are independent, and nothing checks that the end falls after the
	 * start.
	 */
	private Date effectiveTime;
	private Date endTime;
	private ConceptDescriptor problem;
	private Value observation;
	private String description;
	/**
	 * severity and status are Values like observation, so each is set and read separately from the
	 * problem code.
	 */
	private Value severity;
	private Value status;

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

	/**
	 * The code of the problem observation.
	 */
	public ConceptDescriptor getProblem() {
		return problem;
	}

	public void setProblem(ConceptDescriptor problem) {
		this.problem = problem;
	}

	/**
	 * The value of the problem observation.
	 */
	public Value getObservation() {
		return observation;
	}

	public void setObservation(Value observation) {
		this.observation = observation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Value getSeverity() {
		return severity;
	}

	public void setSeverity(Value severity) {
		this.severity = severity;
	}

	/**
	 * The clinical status.
	 */
	public Value getStatus() {
		return status;
	}

	public void setStatus(Value status) {
		this.status = status;
	}
}
