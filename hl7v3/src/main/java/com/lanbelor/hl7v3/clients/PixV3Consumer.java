/*
 * Talks to a PIX manager: the send methods post the identity feed and the get identifiers query
 * through the inherited send, each with its interaction's SOAP action. Two builders assemble
 * outgoing messages. getIdentifiersQueryParse builds a query with a fresh id and time, the fixed
 * wrapper codes and a parameter list. recordAddedParse builds a record added message around a
 * given patient. Both use the cs helper for coded values and share the same wrapper steps, so
 * changes to those steps belong in both. The built messages are meant for the matching send
 * method, which sets the endpoint-dependent SOAP headers.
 */
package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201303UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Client of a PIX manager (IHE PIXv3): the patient identity feed and the PIX query.
 */
public class PixV3Consumer extends V3Client<Message, Message> {

	/**
	 * Patient registry record added.
	 */
	public MCCIIN000002UV01 recordAddedSend(PRPAIN201301UV02 message) throws Exception {
		// The feed actions contain none of the query interaction names, so audit records them as
		// patient record events (action code C, object role 20).
		return send(message, "urn:hl7-org:v3:PRPA_IN201301UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Patient registry record revised.
	 */
	public MCCIIN000002UV01 recordRevisedSend(PRPAIN201302UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN201302UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Patient registry record nullified.
	 */
	public MCCIIN000002UV01 recordNullifiedSend(PRPAIN201303UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN201303UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Patient registry duplicates resolved.
	 */
	public MCCIIN000002UV01 duplicatesResolvedSend(PRPAIN201304UV02 message) throws Exception {
		// Merge and link variants of the duplicates resolved message all travel under this one
		// action; their differences live inside the message.
		return send(message, "urn:hl7-org:v3:PRPA_IN201304UV02", MCCIIN000002UV01.class);
	}

	/**
	 * Patient registry get identifiers query.
	 */
	public PRPAIN201310UV02 getIdentifiersQuerySend(PRPAIN201309UV02 message) throws Exception {
		// This action contains PRPA_IN201309, so audit records the call as a query (action code E,
		// EventID 110112, object role 24) instead of a patient record event.
		return send(message, "urn:hl7-org:v3:PRPA_IN201309UV02", PRPAIN201310UV02.class);
	}

	/**
	 * A get identifiers query (PRPA_IN201309UV02) for the patient identifier, asking for its
	 * identifiers in the data sources given (all domains when null or empty).
	 */
	public PRPAIN201309UV02 getIdentifiersQueryParse(com.lanbelor.hl7v3.ws.common.II patientId, java.util.List<com.lanbelor.hl7v3.ws.common.II> dataSources) {
		// The message and its pieces are new objects on each call, so built messages share no
		// state except the caller's patientId and data source identifiers, which are put in as
		// they are.
		PRPAIN201309UV02 message = new PRPAIN201309UV02();
		// Every call draws a new random UUID for the message id, so two built messages never carry
		// the same id; audit reports this id as the participant object.
		message.setId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(java.util.UUID.randomUUID().toString(), null));
		com.lanbelor.hl7v3.ws.common.TS creationTime = new com.lanbelor.hl7v3.ws.common.TS();
		// The creation time is the JVM's local time, to the second, with no zone, e.g.
		// "20141113221000".
		creationTime.setValue(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
		message.setCreationTime(creationTime);
		// The interaction id names the same interaction as the SOAP action that
		// getIdentifiersQuerySend uses.
		message.setInteractionId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier("2.16.840.1.113883.1.6", "PRPA_IN201309UV02"));
		// These three wrapper codes are fixed and identical in recordAddedParse.
		message.setProcessingCode(cs("P"));
		message.setProcessingModeCode(cs("T"));
		message.setAcceptAckCode(cs("AL"));
		com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter query = new com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter();
		// The query id is a second, separate UUID and is not the message id.
		query.setQueryId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(java.util.UUID.randomUUID().toString(), null));
		query.setStatusCode(cs("new"));
		// Response priority I, the same value the PDQ find candidates builder sets.
		query.setResponsePriorityCode(cs("I"));
		com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter.ParameterList parameters = new com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter.ParameterList();
		// With a null or empty list, no DataSource element is added and the query names no domain.
		// For example, two sources give two DataSource elements, each holding one identifier.
		if (dataSources != null) {
			for (com.lanbelor.hl7v3.ws.common.II source : dataSources) {
				com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter.DataSource dataSource = new com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter.DataSource();
				dataSource.getValue().add(source);
				parameters.getDataSource().add(dataSource);
			}
		}
		com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter.PatientIdentifier patientIdentifier = new com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter.PatientIdentifier();
		// Each query carries exactly one patient identifier.
		patientIdentifier.getValue().add(patientId);
		parameters.setPatientIdentifier(patientIdentifier);
		query.setParameterList(parameters);
		PRPAIN201309UV02.ControlActProcess controlActProcess = new PRPAIN201309UV02.ControlActProcess();
		com.lanbelor.hl7v3.ws.common.CD code = new com.lanbelor.hl7v3.ws.common.CD();
		// The control act code is the trigger event in the same code system as the interaction id.
		code.setCode("PRPA_TE201309UV02");
		code.setCodeSystem("2.16.840.1.113883.1.6");
		controlActProcess.setCode(code);
		controlActProcess.setQueryByParameter(query);
		message.setControlActProcess(controlActProcess);
		return message;
	}


	/**
	 * A patient registry record added (PRPA_IN201301UV02) of the patient: a new id, now, the sender
	 * and receiver (when given) and the reason of the event (when given).
	 */
	public PRPAIN201301UV02 recordAddedParse(com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient patient,
			com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender sender, com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver receiver,
			com.lanbelor.hl7v3.ws.common.CE reasonCode) {
		// Builds the patient from the inside out: the patient goes into Subject2, Subject2 into
		// the registration event, the event into Subject1, and Subject1 into the control act. The
		// inner Subject2 and outer Subject1 naming follows the message classes.
		PRPAIN201301UV02 message = new PRPAIN201301UV02();
		message.setId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier(java.util.UUID.randomUUID().toString(), null));
		com.lanbelor.hl7v3.ws.common.TS creationTime = new com.lanbelor.hl7v3.ws.common.TS();
		// Same local, zoneless, second-precision time format as the query builder.
		creationTime.setValue(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
		message.setCreationTime(creationTime);
		message.setInteractionId(com.lanbelor.hl7v3.datatype.creators.IdentifierCreator.createIdentifier("2.16.840.1.113883.1.6", "PRPA_IN201301UV02"));
		message.setProcessingCode(cs("P"));
		message.setProcessingModeCode(cs("T"));
		message.setAcceptAckCode(cs("AL"));
		// The sender is set only when given. The receiver is appended to the receiver list, so the
		// message has zero or one receivers.
		if (sender != null) message.setSender(sender);
		if (receiver != null) message.getReceiver().add(receiver);
		PRPAIN201301UV02.Subject2 subject2 = new PRPAIN201301UV02.Subject2();
		subject2.setPatient(patient);
		PRPAIN201301UV02.RegistrationEvent event = new PRPAIN201301UV02.RegistrationEvent();
		// The registration event is always built with status active.
		event.setStatusCode(cs("active"));
		event.setSubject1(subject2);
		PRPAIN201301UV02.Subject1 subject = new PRPAIN201301UV02.Subject1();
		subject.setRegistrationEvent(event);
		PRPAIN201301UV02.ControlActProcess controlActProcess = new PRPAIN201301UV02.ControlActProcess();
		com.lanbelor.hl7v3.ws.common.CD code = new com.lanbelor.hl7v3.ws.common.CD();
		code.setCode("PRPA_TE201301UV02");
		code.setCodeSystem("2.16.840.1.113883.1.6");
		controlActProcess.setCode(code);
		// A reason code is added only when given. Without one, the control act has an empty reason
		// list.
		if (reasonCode != null) controlActProcess.getReasonCode().add(reasonCode);
		controlActProcess.getSubject().add(subject);
		message.setControlActProcess(controlActProcess);
		return message;
	}

	/**
	 * Builds a CS that carries only the given code.
	 */
	private static com.lanbelor.hl7v3.ws.common.CS cs(String code) {
		com.lanbelor.hl7v3.ws.common.CS cs = new com.lanbelor.hl7v3.ws.common.CS();
		cs.setCode(code);
		return cs;
	}
}
