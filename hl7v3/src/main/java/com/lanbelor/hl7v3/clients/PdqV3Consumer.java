package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Client of a patient demographics supplier (IHE PDQv3): the query, its continuation and its cancel.
 */
public class PdqV3Consumer extends V3Client<Message, Message> {

	/**
	 * Patient registry find candidates query.
	 */
	public PRPAIN201306UV02 findCandidatesQuerySend(PRPAIN201305UV02 message) throws Exception {
		return send(message, "urn:hl7-org:v3:PRPA_IN201305UV02", PRPAIN201306UV02.class);
	}

	/**
	 * The next results of a query (QUQI_IN000003UV01).
	 */
	public PRPAIN201306UV02 activateQueryContinueSend(QUQIIN000003UV01Type message) throws Exception {
		return send(ObjectFactories.pixmanagerObjectFactory.createQUQIIN000003UV01(message), "urn:hl7-org:v3:QUQI_IN000003UV01_Continue", PRPAIN201306UV02.class);
	}

	/**
	 * The end of a query (QUQI_IN000003UV01_Cancel).
	 */
	public MCCIIN000002UV01 activateQueryCancelSend(QUQIIN000003UV01Type message) throws Exception {
		return send(ObjectFactories.pixmanagerObjectFactory.createQUQIIN000003UV01Cancel(message), "urn:hl7-org:v3:QUQI_IN000003UV01_Cancel", MCCIIN000002UV01.class);
	}

	private final java.util.List<com.lanbelor.hl7v3.ws.common.II> ids = new java.util.ArrayList<com.lanbelor.hl7v3.ws.common.II>();
	private com.lanbelor.hl7v3.ws.interfaces.Patient patientFilter = null;

	/**
	 * A patient the next find candidates query searches by: its identifiers, first name, birth time and gender.
	 */
	public void setPatientFilter(com.lanbelor.hl7v3.ws.interfaces.Patient patient) {
		this.patientFilter = patient;
	}

	/**
	 * An identifier the next find candidates query searches the patient by.
	 */
	public void addId(com.lanbelor.hl7v3.ws.common.II id) {
		ids.add(id);
	}

	/**
	 * A find candidates query by the identifiers added and the patient filter set.
	 */
	public PRPAIN201305UV02 findCandidatesQueryParse() {
		com.lanbelor.hl7v3.messages.creators.FindCandidatesCreator creator = new com.lanbelor.hl7v3.messages.creators.FindCandidatesCreator();
		for (com.lanbelor.hl7v3.ws.common.II id : ids) {
			creator.addLivingSubjectId(id);
		}
		if (patientFilter != null) {
			for (com.lanbelor.hl7v3.ws.common.II id : com.lanbelor.hl7v3.extractor.PatientExtractor.extractGroupedIDs(patientFilter)) {
				creator.addLivingSubjectId(id);
			}
			com.lanbelor.hl7v3.ws.common.EN name = com.lanbelor.hl7v3.extractor.PatientExtractor.extractRawPatientName(patientFilter, 0);
			if (name instanceof com.lanbelor.hl7v3.ws.common.PN) {
				creator.addLivingSubjectName((com.lanbelor.hl7v3.ws.common.PN) name);
			}
			String birthTime = com.lanbelor.hl7v3.extractor.PatientExtractor.extractHL7BirthTime(patientFilter);
			if (birthTime != null) {
				creator.addLivingSubjectBirthTime(birthTime);
			}
			String gender = com.lanbelor.hl7v3.extractor.PatientExtractor.extractAdministrativeGenderCode(patientFilter);
			if (gender != null) {
				creator.addLivingSubjectAdministrativeGender(gender);
			}
		}
		creator.setResponsePriorityCode(com.lanbelor.hl7v3.ws.common.ResponseMode.I);
		return creator.getMessage();
	}
}
