/*
 * Holds one disposition entry as mutable fields, each null until set, and hasValue reports whether
 * any of them carries content. The performer and the receiving participant are both MedicalPerson
 * objects, and the transport is a TransportMode.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.MedicalPerson;

import java.util.Date;

/**
 * An encounter disposition entry: where the patient goes after the emergency department, with whom and how.
 */
public class EncounterDisposition extends Entry {

	private ConceptDescriptor dispositionCode;
	private String description;
	private Date effectiveTime;
	private Date endTime;
	private MedicalPerson performer;
	private MedicalPerson receivingParticipant;
	/**
	 * Null when no transport is given; hasValue treats any non-null mode as content.
	 */
	private TransportMode transport;

	public ConceptDescriptor getDispositionCode() {
		return dispositionCode;
	}

	public void setDispositionCode(ConceptDescriptor dispositionCode) {
		this.dispositionCode = dispositionCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public MedicalPerson getPerformer() {
		return performer;
	}

	public void setPerformer(MedicalPerson performer) {
		this.performer = performer;
	}

	/**
	 * Who receives the patient.
	 */
	public MedicalPerson getReceivingParticipant() {
		return receivingParticipant;
	}

	public void setReceivingParticipant(MedicalPerson receivingParticipant) {
		this.receivingParticipant = receivingParticipant;
	}

	public TransportMode getTransport() {
		return transport;
	}

	public void setTransport(TransportMode transport) {
		this.transport = transport;
	}

	/**
	 * Whether the entry holds a value.
	 */
	public boolean hasValue() {
		// The people and the transport count as soon as they are non-null, without looking inside
		// them. The code, by contrast, must hold a value and the description must be non-empty. An
		// entry with only a receiving participant object returns true.
		return (dispositionCode != null && dispositionCode.hasValue())
				|| (description != null && !description.isEmpty())
				|| effectiveTime != null
				|| endTime != null
				|| performer != null
				|| receivingParticipant != null
				|| transport != null;
	}
}
