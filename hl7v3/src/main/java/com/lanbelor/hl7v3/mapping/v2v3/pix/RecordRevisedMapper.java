/*
 * Turns the PID segment of a v2 message into a v3 record revised message. The base class builds
 * the header, and through patient() it fills a RecordRevisedPatientCreator from PID. The created
 * patient is then nested as Subject2 in a registration event with status "active", that event goes
 * into Subject1, and Subject1 goes into the message's control act process.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pix;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.mapping.AbstractV2V3Mapper;
import com.lanbelor.hl7v3.messages.patient.creators.RecordRevisedPatientCreator;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;

/**
 * Maps a patient update (ADT A02, A03, A08, A31, ...) to a patient registry record revised (PRPA_IN201302UV02): the patient of the PID segment.
 */
public class RecordRevisedMapper extends AbstractV2V3Mapper<PRPAIN201302UV02> {

	@Override
	protected PRPAIN201302UV02 map(Message in, Terser terser) throws Exception {
		PRPAIN201302UV02 message = header(new PRPAIN201302UV02(), terser, "PRPA_IN201302UV02");
		RecordRevisedPatientCreator creator = new RecordRevisedPatientCreator();
		// The creator is filled from PID here, before its patient is taken in the next steps.
		patient(creator, new Terser(in).getSegment("/.PID"));
		PRPAIN201302UV02.Subject2 subject2 = new PRPAIN201302UV02.Subject2();
		subject2.setPatient(creator.getPatient());
		PRPAIN201302UV02.RegistrationEvent event = new PRPAIN201302UV02.RegistrationEvent();
		CS statusCode = new CS();
		// The revised registration stays "active"; only the patient data carried with it changes.
		statusCode.setCode("active");
		event.setStatusCode(statusCode);
		event.setSubject1(subject2);
		PRPAIN201302UV02.Subject1 subject = new PRPAIN201302UV02.Subject1();
		subject.setRegistrationEvent(event);
		PRPAIN201302UV02.ControlActProcess controlActProcess = new PRPAIN201302UV02.ControlActProcess();
		controlActProcess.getSubject().add(subject);
		message.setControlActProcess(controlActProcess);
		return message;
	}
}
