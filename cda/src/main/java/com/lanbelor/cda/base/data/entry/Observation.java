package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;

import java.util.ArrayList;
import java.util.Date;

/**
 * An observation entry: its code, status, time, values, interpretation, reference range, participants and comment.
 */
public class Observation extends Entry {

	private ConceptDescriptor observationType;
	private String statusCode;
	private Date effectiveTime;
	private Date endTime;
	private ConceptDescriptor methodCode;
	private ArrayList<Value> observationValueList = new ArrayList<>();
	private ArrayList<ConceptDescriptor> interpretationCodeList = new ArrayList<>();
	private Range referencedRange;
	private ArrayList<MedicalPerson> participantList = new ArrayList<>();
	private String comment;
	private String text;
	private String group;
	private ArrayList<MedicalPerson> authorList = new ArrayList<>();
	private ArrayList<MedicalPerson> performerList = new ArrayList<>();
	private int sequenceNumber;

	public ConceptDescriptor getObservationType() {
		return observationType;
	}

	public void setObservationType(ConceptDescriptor observationType) {
		this.observationType = observationType;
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

	/**
	 * The end of the observation time (high of an interval), null when there is none.
	 */
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public ConceptDescriptor getMethodCode() {
		return methodCode;
	}

	public void setMethodCode(ConceptDescriptor methodCode) {
		this.methodCode = methodCode;
	}

	/**
	 * Whether the observation has a code or a value.
	 */
	public boolean hasValue() {
		return (observationType != null && observationType.hasValue()) || !observationValueList.isEmpty();
	}

	public ArrayList<Value> getObservationValueList() {
		return observationValueList;
	}

	public ArrayList<ConceptDescriptor> getInterpretationCodeList() {
		return interpretationCodeList;
	}

	public Range getReferencedRange() {
		return referencedRange;
	}

	public void setReferencedRange(Range referencedRange) {
		this.referencedRange = referencedRange;
	}

	public ArrayList<MedicalPerson> getParticipantList() {
		return participantList;
	}

	/**
	 * The text of a comment act of the observation.
	 */
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * The observation text.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The group (OBX-4 sub-id) the observation belongs to, e.g. of an isolate; null for none.
	 */
	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * The authors of the observation (its participants of type AUT).
	 */
	public ArrayList<MedicalPerson> getAuthorList() {
		return authorList;
	}

	public void setAuthorList(ArrayList<MedicalPerson> authorList) {
		this.authorList = authorList != null ? authorList : new ArrayList<>();
	}

	/**
	 * The performers of the observation.
	 */
	public ArrayList<MedicalPerson> getPerformerList() {
		return performerList;
	}

	public void setPerformerList(ArrayList<MedicalPerson> performerList) {
		this.performerList = performerList != null ? performerList : new ArrayList<>();
	}

	/**
	 * The sequence number of the observation in its battery (OBX-1).
	 */
	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
