/*
 * Binds the base creator to a new PRPAMT201301UV02Patient. Its id list, status code, patientPerson
 * and VIP code are written only through the references handed to the base.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;

/**
 * Builds the patient (PRPAMT201301UV02Patient) of a patient registry record added (PRPA_IN201301UV02) message.
 */
public class RecordAddedPatientCreator extends AbstractPatientCreator<PRPAMT201301UV02Patient> {

	public RecordAddedPatientCreator() {
		this(new PRPAMT201301UV02Patient());
	}

	/**
	 * The public constructor routes through here so that a single patient backs both the base's
	 * patient and each reference.
	 */
	private RecordAddedPatientCreator(PRPAMT201301UV02Patient patient) {
		super(patient, patient.getId(), patient::setStatusCode, ObjectFactories.pixmanagerObjectFactory::createPRPAMT201301UV02PatientPatientPerson,
				patient::setPatientPerson, patient::setVeryImportantPersonCode);
	}
}
