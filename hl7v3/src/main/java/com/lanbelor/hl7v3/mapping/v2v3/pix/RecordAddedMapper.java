/*
 * Turns the PID segment of a v2 message into a v3 record added message. The base class builds the
 * header, and through patient() it fills a RecordAddedPatientCreator from PID. The created patient
 * is then nested as Subject2 in a registration event with status "active", that event goes into
 * Subject1, and Subject1 goes into the message's control act process.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pix;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.mapping.AbstractV2V3Mapper;
import com.lanbelor.hl7v3.messages.patient.creators.RecordAddedPatientCreator;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;

/**
 * Maps a patient registration (ADT A01, A04, A05, A28) to a patient registry record added (PRPA_IN201301UV02): the patient of the PID segment.
 */
public class RecordAddedMapper extends AbstractV2V3Mapper<PRPAIN201301UV02> {

	@Override
	protected PRPAIN201301UV02 map(Message in, Terser terser) throws Exception {
		PRPAIN201301UV02 message = header(new PRPAIN201301UV02(), terser, "PRPA_IN201301UV02");
		RecordAddedPatientCreator creator = new RecordAddedPatientCreator();
		// The creator is filled from PID here, before its patient is taken in the next steps.
		patient(creator, new Terser(in).getSegment("/.PID"));
		PRPAIN201301UV02.Subject2 subject2 = new PRPAIN201301UV02.Subject2();
		subject2.setPatient(creator.getPatient());
		PRPAIN201301UV02.RegistrationEvent event = new PRPAIN201301UV02.RegistrationEvent();
		CS statusCode = new CS();
		// The registration event is marked "active", since the patient record is being added.
		statusCode.setCode("active");
		event.setStatusCode(statusCode);
		event.setSubject1(subject2);
		PRPAIN201301UV02.Subject1 subject = new PRPAIN201301UV02.Subject1();
		subject.setRegistrationEvent(event);
		PRPAIN201301UV02.ControlActProcess controlActProcess = new PRPAIN201301UV02.ControlActProcess();
		controlActProcess.getSubject().add(subject);
		message.setControlActProcess(controlActProcess);
		return message;
	}
}
