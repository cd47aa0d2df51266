package com.lanbelor.hl7v3.mapping.v2v3.pix;

import java.util.List;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.mapping.AbstractV2V3Mapper;
import com.lanbelor.hl7v3.messages.patient.creators.DuplicatesResolvedPatientCreator;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;

/**
 * Maps a patient merge (ADT A30, A40) to a patient registry duplicates resolved
 * (PRPA_IN201304UV02): the surviving patient of the PID segment replaces the obsolete patient of
 * the prior ids (MRG-1).
 */
public class DuplicatesResolvedMapper extends AbstractV2V3Mapper<PRPAIN201304UV02> {

	@Override
	protected PRPAIN201304UV02 map(Message in, Terser terser) throws Exception {
		return duplicatesResolved(in, terser, new Terser(in).getSegment("/.PID"), priorIds(in), "obsolete");
	}

	/**
	 * The ids of the replaced patient: the prior patient identifier list (MRG-1).
	 */
	protected List<II> priorIds(Message in) throws HL7Exception {
		return ids(new Terser(in).getSegment("/.MRG"), 1);
	}

	/**
	 * The message of the patient of the segment replacing the registration of the prior ids, whose
	 * status becomes priorStatus.
	 */
	protected PRPAIN201304UV02 duplicatesResolved(Message in, Terser terser, Segment pid, List<II> priorIds, String priorStatus) throws Exception {
		PRPAIN201304UV02 message = header(new PRPAIN201304UV02(), terser, "PRPA_IN201304UV02");
		DuplicatesResolvedPatientCreator creator = new DuplicatesResolvedPatientCreator();
		patient(creator, pid);
		PRPAIN201304UV02.Subject2 subject2 = new PRPAIN201304UV02.Subject2();
		subject2.setPatient(creator.getPatient());
		PRPAIN201304UV02.RegistrationEvent event = new PRPAIN201304UV02.RegistrationEvent();
		CS statusCode = new CS();
		statusCode.setCode("active");
		event.setStatusCode(statusCode);
		event.setSubject1(subject2);
		PRPAIN201304UV02.PriorRegisteredRole priorRole = new PRPAIN201304UV02.PriorRegisteredRole();
		priorRole.getId().addAll(priorIds);
		PRPAIN201304UV02.Subject3 subject3 = new PRPAIN201304UV02.Subject3();
		subject3.setPriorRegisteredRole(priorRole);
		PRPAIN201304UV02.PriorRegistration priorRegistration = new PRPAIN201304UV02.PriorRegistration();
		CS priorStatusCode = new CS();
		priorStatusCode.setCode(priorStatus);
		priorRegistration.setStatusCode(priorStatusCode);
		priorRegistration.setSubject1(subject3);
		PRPAIN201304UV02.ReplacementOf replacementOf = new PRPAIN201304UV02.ReplacementOf();
		replacementOf.setPriorRegistration(priorRegistration);
		event.getReplacementOf().add(replacementOf);
		PRPAIN201304UV02.Subject1 subject = new PRPAIN201304UV02.Subject1();
		subject.setRegistrationEvent(event);
		PRPAIN201304UV02.ControlActProcess controlActProcess = new PRPAIN201304UV02.ControlActProcess();
		controlActProcess.getSubject().add(subject);
		message.setControlActProcess(controlActProcess);
		return message;
	}
}
