package com.lanbelor.audit.dicomsupp95.pix;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.Audit;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The audit of a mobile patient identifier cross-reference query over FHIR (IHE PIXm, ITI-83): the
 * querying source, the destination, one object per patient id of the result (HL7 CX form) and the
 * query object (the request URL as query, and its details, such as the HTTP headers).
 */
public class PIXQueryPatientIdentifierCrossReferenceManagerFhirAudit extends Audit {

	private static final String[] ITI_83 = {"ITI-83", "IHE Transactions", "Mobile Patient Identifier Cross-reference Query"};

	private final ActiveParticipant source;
	private final ActiveParticipant destination;
	private final byte[] query;
	private final List<String> patients;
	private final ParticipantObject queryObject;

	public PIXQueryPatientIdentifierCrossReferenceManagerFhirAudit(int eventOutcomeIndicator, String auditSourceID, String auditEnterpriseSiteID,
			String auditSourceTypeCode, ActiveParticipant source, ActiveParticipant destination, byte[] query, List<String> patients,
			ParticipantObject queryObject) {
		super(eventOutcomeIndicator, auditSourceID, auditEnterpriseSiteID, auditSourceTypeCode);
		this.source = source;
		this.destination = destination;
		this.query = query;
		this.patients = patients;
		this.queryObject = queryObject;
	}

	@Override
	protected void buildXML(Element root) {
		eventIdentification(root, "E", new String[] {"110112", "DCM", "Query"}, ITI_83);
		activeParticipant(root, source, true, new String[] {"110153", "DCM", "Source Role ID"});
		activeParticipant(root, destination, false, new String[] {"110152", "DCM", "Destination Role ID"});
		auditSourceIdentification(root);
		for (String patient : patients)
			participantObject(root, patient, "1", "1", new String[] {"2", "RFC-3881", "Patient Number"}, null, null);
		String[] idTypeCode = queryObject != null && queryObject.getIdTypeCode() != null
				? new String[] {queryObject.getIdTypeCode(), null, queryObject.getIdTypeDisplayName()} : ITI_83;
		participantObject(root, queryObject != null ? queryObject.getParticipantObjectID() : null, "2", "24", idTypeCode, query, queryObject);
	}
}
