package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.constant.EnumStatusCode;

import java.util.ArrayList;
import java.util.Date;

/**
 * An organizer (battery, cluster, vital signs, family history) with its component observations.
 */
public class ObservationOrganizer extends Entry {

	private ConceptDescriptor type;
	private EnumStatusCode statusCode;
	private Date effectiveTime;
	private ArrayList<Observation> observationList = new ArrayList<>();
	private ObservationMedia objObservationMedia;
	private ArrayList<Identifier> orderIdList = new ArrayList<>();
	private Subject subject;
	private ArrayList<MedicalPerson> authorList = new ArrayList<>();

	public ConceptDescriptor getType() {
		return type;
	}

	public void setType(ConceptDescriptor type) {
		this.type = type;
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

	public ArrayList<Observation> getObservationList() {
		return observationList;
	}

	public ObservationMedia getObjObservationMedia() {
		return objObservationMedia;
	}

	public void setObjObservationMedia(ObservationMedia objObservationMedia) {
		this.objObservationMedia = objObservationMedia;
	}

	public ArrayList<Identifier> getOrderIdList() {
		return orderIdList;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public ArrayList<MedicalPerson> getAuthorList() {
		return authorList;
	}

	public void setObservationList(ArrayList<Observation> observationList) {
		this.observationList = observationList;
	}
}
