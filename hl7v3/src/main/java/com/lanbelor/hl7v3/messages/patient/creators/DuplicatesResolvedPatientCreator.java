/*
 * Ties the shared person-building base to a new PRPAMT201303UV02Patient. The base writes ids into
 * that patient's own id list and reaches its status, person and VIP code only through the method
 * references passed here.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient;

/**
 * Builds the patient (PRPAMT201303UV02Patient) of a patient registry duplicates resolved (PRPA_IN201304UV02) message.
 */
public class DuplicatesResolvedPatientCreator extends AbstractPatientCreator<PRPAMT201303UV02Patient> {

	public DuplicatesResolvedPatientCreator() {
		this(new PRPAMT201303UV02Patient());
	}

	/**
	 * The super call needs the one new patient twice: as the patient and as the target of every
	 * reference.
	 */
	private DuplicatesResolvedPatientCreator(PRPAMT201303UV02Patient patient) {
		super(patient, patient.getId(), patient::setStatusCode, ObjectFactories.pixmanagerObjectFactory::createPRPAMT201303UV02PatientPatientPerson,
				patient::setPatientPerson, patient::setVeryImportantPersonCode);
	}
}
