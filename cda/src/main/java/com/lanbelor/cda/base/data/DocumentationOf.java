package com.lanbelor.cda.base.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A service event the document documents (documentationOf/serviceEvent).
 */
public class DocumentationOf implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConceptDescriptor serviceEventCode;
	private Date effectiveTime;
	private Date endTime;
	private String classCode;
	private ArrayList<MedicalPerson> performerList = new ArrayList<>();

	public DocumentationOf() {
	}

	public DocumentationOf(String classCode, Date effectiveTime, ArrayList<MedicalPerson> performerList) {
		this.classCode = classCode;
		this.effectiveTime = effectiveTime;
		this.performerList = performerList != null ? performerList : new ArrayList<>();
	}

	/**
	 * A service event from effectiveTime to endTime.
	 */
	public DocumentationOf(String classCode, Date effectiveTime, Date endTime, ArrayList<MedicalPerson> performerList) {
		this(classCode, effectiveTime, endTime, null, performerList);
	}

	/**
	 * A service event of this code from effectiveTime to endTime.
	 */
	public DocumentationOf(String classCode, Date effectiveTime, Date endTime, ConceptDescriptor serviceEventCode,
			ArrayList<MedicalPerson> performerList) {
		this.classCode = classCode;
		this.effectiveTime = effectiveTime;
		this.endTime = endTime;
		this.serviceEventCode = serviceEventCode;
		this.performerList = performerList != null ? performerList : new ArrayList<>();
	}

	public ConceptDescriptor getServiceEventCode() {
		return serviceEventCode;
	}

	public void setServiceEventCode(ConceptDescriptor serviceEventCode) {
		this.serviceEventCode = serviceEventCode;
	}

	/**
	 * The low of the effective time.
	 */
	public Date getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(Date effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	/**
	 * The high of the effective time.
	 */
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public ArrayList<MedicalPerson> getPerformerList() {
		return performerList;
	}

	/**
	 * The class of the service event (PCPR, ...).
	 */
	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	/**
	 * Whether the service event holds a code, a time or a performer.
	 */
	public boolean hasValue() {
		return (serviceEventCode != null && serviceEventCode.hasValue())
				|| effectiveTime != null
				|| endTime != null
				|| !performerList.isEmpty();
	}
}
