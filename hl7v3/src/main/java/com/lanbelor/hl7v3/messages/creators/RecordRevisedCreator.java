/*
 * Builds the same tree as the record added creator, but with the revised message and patient
 * model. The patient creator's patient is placed under an active registration event during
 * construction. Later patient changes through patientCreator() change the object that is already
 * inside the message.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.messages.patient.creators.RecordRevisedPatientCreator;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;

/**
 * Creates a patient registry record revised (PRPA_IN201302UV02): an active registration event of
 * the patient.
 */
public class RecordRevisedCreator extends BasicFeedMessageCreator<PRPAIN201302UV02, PRPAMT201302UV02Patient> {

	public RecordRevisedCreator() {
		this(new RecordRevisedPatientCreator());
	}

	private RecordRevisedCreator(RecordRevisedPatientCreator patientCreator) {
		// The base class adds reason codes through this getter, so the control act set at the end
		// of this constructor must exist before any reason code is added.
		super(new PRPAIN201302UV02(), patientCreator, PRPAIN201302UV02::getControlActProcess);
		PRPAIN201302UV02.Subject2 subject2 = new PRPAIN201302UV02.Subject2();
		subject2.setPatient(patientCreator.getPatient());
		PRPAIN201302UV02.RegistrationEvent event = new PRPAIN201302UV02.RegistrationEvent();
		CS statusCode = new CS();
		statusCode.setCode("active");
		event.setStatusCode(statusCode);
		event.setSubject1(subject2);
		PRPAIN201302UV02.Subject1 subject = new PRPAIN201302UV02.Subject1();
		subject.setRegistrationEvent(event);
		PRPAIN201302UV02.ControlActProcess controlActProcess = new PRPAIN201302UV02.ControlActProcess();
		controlActProcess.getSubject().add(subject);
		message.setControlActProcess(controlActProcess);
	}
}
