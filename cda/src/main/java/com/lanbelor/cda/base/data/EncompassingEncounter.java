package com.lanbelor.cda.base.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The encounter the document belongs to (componentOf/encompassingEncounter).
 */
public class EncompassingEncounter implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<Identifier> encounterIdList = new ArrayList<>();
	private ConceptDescriptor code;
	private Date admitDateTime;
	private Date dischargeDateTime;
	private HealthcareFacility healthcareFacility;
	private ArrayList<MedicalPerson> encounterParticipantList = new ArrayList<>();

	public ArrayList<Identifier> getEncounterIdList() {
		return encounterIdList;
	}

	public ConceptDescriptor getCode() {
		return code;
	}

	public void setCode(ConceptDescriptor code) {
		this.code = code;
	}

	/**
	 * The low of the effective time.
	 */
	public Date getAdmitDateTime() {
		return admitDateTime;
	}

	public void setAdmitDateTime(Date admitDateTime) {
		this.admitDateTime = admitDateTime;
	}

	/**
	 * The high of the effective time.
	 */
	public Date getDischargeDateTime() {
		return dischargeDateTime;
	}

	public void setDischargeDateTime(Date dischargeDateTime) {
		this.dischargeDateTime = dischargeDateTime;
	}

	public HealthcareFacility getHealthcareFacility() {
		return healthcareFacility;
	}

	public void setHealthcareFacility(HealthcareFacility healthcareFacility) {
		this.healthcareFacility = healthcareFacility;
	}

	/**
	 * True when the encounter holds an id, a code or a time.
	 */
	public boolean hasValue() {
		return !encounterIdList.isEmpty() || (code != null && code.hasValue()) || admitDateTime != null || dischargeDateTime != null;
	}

	public void setEncounterIdList(ArrayList<Identifier> encounterIdList) {
		this.encounterIdList = encounterIdList;
	}

	/**
	 * The participants of the encounter (attender, referrer, consultant, admitter: their type codes).
	 */
	public ArrayList<MedicalPerson> getEncounterParticipantList() {
		return encounterParticipantList;
	}
}
