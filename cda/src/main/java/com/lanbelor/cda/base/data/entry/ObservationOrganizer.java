package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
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
	private Date endTime;
	private ArrayList<MedicalPerson> participantList = new ArrayList<>();
	private ArrayList<MedicalPerson> performerList = new ArrayList<>();
	private ArrayList<Device> producerDeviceList = new ArrayList<>();
	private String comment;
	private boolean isolate;
	private String isolateGroup;
	private ObservationOrganizer isolateObservationOrganizer;
	private Specimen specimen;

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

	public void setOrderIdList(ArrayList<Identifier> orderIdList) {
		this.orderIdList = orderIdList != null ? orderIdList : new ArrayList<>();
	}

	public void setAuthorList(ArrayList<MedicalPerson> authorList) {
		this.authorList = authorList != null ? authorList : new ArrayList<>();
	}

	/**
	 * The end of the battery's time (effectiveTime high).
	 */
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * The participants of the battery (e.g. the referring provider, REF).
	 */
	public ArrayList<MedicalPerson> getParticipantList() {
		return participantList;
	}

	public void setParticipantList(ArrayList<MedicalPerson> participantList) {
		this.participantList = participantList != null ? participantList : new ArrayList<>();
	}

	public ArrayList<MedicalPerson> getPerformerList() {
		return performerList;
	}

	public void setPerformerList(ArrayList<MedicalPerson> performerList) {
		this.performerList = performerList != null ? performerList : new ArrayList<>();
	}

	/**
	 * The devices that produced the results.
	 */
	public ArrayList<Device> getProducerDeviceList() {
		return producerDeviceList;
	}

	public void setProducerDeviceList(ArrayList<Device> producerDeviceList) {
		this.producerDeviceList = producerDeviceList != null ? producerDeviceList : new ArrayList<>();
	}

	/**
	 * The comment on the battery (annotation), null for none.
	 */
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * True for the battery of an isolate (a microorganism found, with its own results).
	 */
	public boolean isIsolate() {
		return isolate;
	}

	public void setIsolate(boolean isolate) {
		this.isolate = isolate;
	}

	/**
	 * The group (OBX-4 sub-id) of the isolate's results, null for none.
	 */
	public String getIsolateGroup() {
		return isolateGroup;
	}

	public void setIsolateGroup(String isolateGroup) {
		this.isolateGroup = isolateGroup;
	}

	/**
	 * The battery of the isolate this battery's results belong to, null for none.
	 */
	public ObservationOrganizer getIsolateObservationOrganizer() {
		return isolateObservationOrganizer;
	}

	public void setIsolateObservationOrganizer(ObservationOrganizer isolateObservationOrganizer) {
		this.isolateObservationOrganizer = isolateObservationOrganizer;
	}

	/**
	 * The specimen the results were found in, null for none.
	 */
	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}
}
