package com.lanbelor.cda.base.data;

import java.util.ArrayList;
import java.util.Date;

/**
 * A service event the document documents (documentationOf/serviceEvent).
 */
public class DocumentationOf {

	private ConceptDescriptor serviceEventCode;
	private Date effectiveTime;
	private Date endTime;
	private ArrayList<MedicalPerson> performerList = new ArrayList<>();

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
}
