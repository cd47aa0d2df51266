/*
 * Turns the PID segment of a v2 message into a v3 record nullified message. The base class builds
 * the header, and through patient() it fills a RecordNullifiedPatientCreator from PID. The created
 * patient is then nested as Subject2 in a registration event whose status is "nullified", that
 * event goes into Subject1, and Subject1 goes into the message's control act process.
 */
package com.lanbelor.hl7v3.mapping.v2v3.pix;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.mapping.AbstractV2V3Mapper;
import com.lanbelor.hl7v3.messages.patient.creators.RecordNullifiedPatientCreator;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.PRPAIN201303UV02;

/**
 * Maps a patient removal (ADT A23, A29) to a patient registry record nullified (PRPA_IN201303UV02): the patient of the PID segment, its registration nullified.
 */
public class RecordNullifiedMapper extends AbstractV2V3Mapper<PRPAIN201303UV02> {

	@Override
	protected PRPAIN201303UV02 map(Message in, Terser terser) throws Exception {
		PRPAIN201303UV02 message = header(new PRPAIN201303UV02(), terser, "PRPA_IN201303UV02");
		RecordNullifiedPatientCreator creator = new RecordNullifiedPatientCreator();
		// The creator is filled from PID here, before its patient is taken in the next steps.
		patient(creator, new Terser(in).getSegment("/.PID"));
		PRPAIN201303UV02.Subject2 subject2 = new PRPAIN201303UV02.Subject2();
		subject2.setPatient(creator.getPatient());
		PRPAIN201303UV02.RegistrationEvent event = new PRPAIN201303UV02.RegistrationEvent();
		CS statusCode = new CS();
		// The status "nullified" marks the registration of this patient as withdrawn.
		statusCode.setCode("nullified");
		event.setStatusCode(statusCode);
		event.setSubject1(subject2);
		PRPAIN201303UV02.Subject1 subject = new PRPAIN201303UV02.Subject1();
		subject.setRegistrationEvent(event);
		PRPAIN201303UV02.ControlActProcess controlActProcess = new PRPAIN201303UV02.ControlActProcess();
		controlActProcess.getSubject().add(subject);
		message.setControlActProcess(controlActProcess);
		return message;
	}
}
