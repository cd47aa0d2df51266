/*
 * Creates the patient creator first so that its patient object can be placed in the tree during
 * construction. Patient fields set later through patientCreator() change that same object inside
 * the message. The path built is control act, subject, registration event with status active,
 * subject2, and then the patient.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;

/**
 * Creates a patient registry record added (PRPA_IN201301UV02): an active registration event of
 * the patient.
 */
public class RecordAddedCreator extends BasicFeedMessageCreator<PRPAIN201301UV02, PRPAMT201301UV02Patient> {

	public RecordAddedCreator() {
		this(new RecordAddedPatientCreator());
	}

	private RecordAddedCreator(RecordAddedPatientCreator patientCreator) {
		// The getter lets the base class reach the control act when adding reason codes; it
		// returns a control act only after the constructor body sets one below.
		super(new PRPAIN201301UV02(), patientCreator, PRPAIN201301UV02::getControlActProcess);
		PRPAIN201301UV02.Subject2 subject2 = new PRPAIN201301UV02.Subject2();
		subject2.setPatient(patientCreator.getPatient());
		PRPAIN201301UV02.RegistrationEvent event = new PRPAIN201301UV02.RegistrationEvent();
		CS statusCode = new CS();
		statusCode.setCode("active");
		event.setStatusCode(statusCode);
		event.setSubject1(subject2);
		PRPAIN201301UV02.Subject1 subject = new PRPAIN201301UV02.Subject1();
		subject.setRegistrationEvent(event);
		PRPAIN201301UV02.ControlActProcess controlActProcess = new PRPAIN201301UV02.ControlActProcess();
		controlActProcess.getSubject().add(subject);
		message.setControlActProcess(controlActProcess);
	}
}
