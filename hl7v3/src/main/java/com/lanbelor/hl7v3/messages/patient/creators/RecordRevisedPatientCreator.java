/*
 * Connects the base creator to a new PRPAMT201302UV02Patient. Ids go straight into its id list,
 * and its status, person and VIP code are set only through the references passed here.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;

/**
 * Builds the patient (PRPAMT201302UV02Patient) of a patient registry record revised (PRPA_IN201302UV02) message.
 */
public class RecordRevisedPatientCreator extends AbstractPatientCreator<PRPAMT201302UV02Patient> {

	public RecordRevisedPatientCreator() {
		this(new PRPAMT201302UV02Patient());
	}

	/**
	 * One patient instance serves as the base's patient and as the target of each method
	 * reference.
	 */
	private RecordRevisedPatientCreator(PRPAMT201302UV02Patient patient) {
		super(patient, patient.getId(), patient::setStatusCode, ObjectFactories.pixmanagerObjectFactory::createPRPAMT201302UV02PatientPatientPerson,
				patient::setPatientPerson, patient::setVeryImportantPersonCode);
	}
}
