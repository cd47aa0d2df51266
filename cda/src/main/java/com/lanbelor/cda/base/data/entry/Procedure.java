/*
 * Holds one procedure entry: its coded type, status, time span, author and text, plus three more
 * codes for priority, approach site and target site. The fields are independent references with no
 * defaults, so each stays null until its setter runs.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.constant.EnumStatusCode;

import java.util.Date;

/**
 * A procedure entry.
 */
public class Procedure extends Entry {

	private ConceptDescriptor procedureType;
	private EnumStatusCode statusCode;
	/**
	 * effectiveTime holds the start and endTime the end; they are stored separately and never
	 * compared.
	 */
	private Date effectiveTime;
	private Date endTime;
	/**
	 * A single author, where ObservationOrganizer keeps a list of authors.
	 */
	private MedicalPerson author;
	private String description;
	private ConceptDescriptor priorityCode;
	/**
	 * Approach site and target site are two separate codes: the site the procedure passes through
	 * and the site it acts on.
	 */
	private ConceptDescriptor approachSiteCode;
	private ConceptDescriptor targetSiteCode;

	public ConceptDescriptor getProcedureType() {
		return procedureType;
	}

	public void setProcedureType(ConceptDescriptor procedureType) {
		this.procedureType = procedureType;
	}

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

	public MedicalPerson getAuthor() {
		return author;
	}

	public void setAuthor(MedicalPerson author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ConceptDescriptor getPriorityCode() {
		return priorityCode;
	}

	public void setPriorityCode(ConceptDescriptor priorityCode) {
		this.priorityCode = priorityCode;
	}

	public ConceptDescriptor getApproachSiteCode() {
		return approachSiteCode;
	}

	public void setApproachSiteCode(ConceptDescriptor approachSiteCode) {
		this.approachSiteCode = approachSiteCode;
	}

	public ConceptDescriptor getTargetSiteCode() {
		return targetSiteCode;
	}

	public void setTargetSiteCode(ConceptDescriptor targetSiteCode) {
		this.targetSiteCode = targetSiteCode;
	}
}
