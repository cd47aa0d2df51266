package com.lanbelor.audit.dicomsupp95.pix;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.Audit;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The audit of a Patient Demographics Supplier (source) answering an HL7 v3 patient demographics
 * query (IHE ITI-47): the querying source, this destination, one object per patient (ids in HL7 CX
 * form) and the query object (the query and its detail, for example type "II" with the message id).
 */
public class PatientDemographicsSourceV3Audit extends Audit {

	private static final String[] ITI_47 = {"ITI-47", "IHE Transactions", "Patient Demographics Query"};

	private final ActiveParticipant source;
	private final ActiveParticipant destination;
	private final byte[] query;
	private final List<String> patients;
	private final ParticipantObject queryObject;

	public PatientDemographicsSourceV3Audit(int eventOutcomeIndicator, String auditSourceID, String auditEnterpriseSiteID, String auditSourceTypeCode,
			ActiveParticipant source, ActiveParticipant destination, byte[] query, List<String> patients, ParticipantObject queryObject) {
		super(eventOutcomeIndicator, auditSourceID, auditEnterpriseSiteID, auditSourceTypeCode);
		this.source = source;
		this.destination = destination;
		this.query = query;
		this.patients = patients;
		this.queryObject = queryObject;
	}

	@Override
	protected void buildXML(Element root) {
		eventIdentification(root, "E", new String[] {"110112", "DCM", "Query"}, ITI_47);
		activeParticipant(root, source, true, new String[] {"110153", "DCM", "Source Role ID"});
		activeParticipant(root, destination, false, new String[] {"110152", "DCM", "Destination Role ID"});
		auditSourceIdentification(root);
		for (String patient : patients)
			participantObject(root, patient, "1", "1", new String[] {"2", "RFC-3881", "Patient Number"}, null, null);
		String[] idTypeCode = queryObject != null && queryObject.getIdTypeCode() != null
				? new String[] {queryObject.getIdTypeCode(), null, queryObject.getIdTypeDisplayName()} : ITI_47;
		participantObject(root, queryObject != null ? queryObject.getParticipantObjectID() : null, "2", "24", idTypeCode, query, queryObject);
	}
}
