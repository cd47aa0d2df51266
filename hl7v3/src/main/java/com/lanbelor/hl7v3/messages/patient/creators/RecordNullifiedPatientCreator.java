/*
 * Pairs the base creator with a new PRPAMT201305UV02Patient. The base fills that patient's id list
 * and sets its status, person and VIP code only through the references given here.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.PRPAMT201305UV02Patient;

/**
 * Builds the patient (PRPAMT201305UV02Patient) of a patient registry record nullified message.
 */
public class RecordNullifiedPatientCreator extends AbstractPatientCreator<PRPAMT201305UV02Patient> {

	public RecordNullifiedPatientCreator() {
		this(new PRPAMT201305UV02Patient());
	}

	/**
	 * Both the patient and all its method references come from the one instance made by the public
	 * constructor.
	 */
	private RecordNullifiedPatientCreator(PRPAMT201305UV02Patient patient) {
		super(patient, patient.getId(), patient::setStatusCode, ObjectFactories.pixmanagerObjectFactory::createPRPAMT201305UV02PatientPatientPerson,
				patient::setPatientPerson, patient::setVeryImportantPersonCode);
	}
}
