package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.Audit;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The audit of a Document Consumer searching DocumentReferences at a FHIR (MHD) server (IHE ITI-67,
 * Find Document References): the querying consumer, the human requestor when known, the server,
 * one object per patient (ids in HL7 CX form) and the query object (the search, with the query
 * bytes).
 */
public class FindDocumentReferenceFhirAudit extends Audit {

	private static final String[] ITI_67 = {"ITI-67", "IHE Transactions", "Find Document References"};

	private final ActiveParticipant source;
	private final ActiveParticipant destination;
	private final ActiveParticipant humanRequestor;
	private final byte[] query;
	private final List<String> patients;
	private final ParticipantObject queryObject;

	public FindDocumentReferenceFhirAudit(int eventOutcomeIndicator, String auditSourceID, String auditEnterpriseSiteID, String auditSourceTypeCode,
			ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor, byte[] query, List<String> patients,
			ParticipantObject queryObject) {
		super(eventOutcomeIndicator, auditSourceID, auditEnterpriseSiteID, auditSourceTypeCode);
		this.source = source;
		this.destination = destination;
		this.humanRequestor = humanRequestor;
		this.query = query;
		this.patients = patients;
		this.queryObject = queryObject;
	}

	@Override
	protected void buildXML(Element root) {
		eventIdentification(root, "E", new String[] {"110112", "DCM", "Query"}, ITI_67);
		activeParticipant(root, source, true, new String[] {"110153", "DCM", "Source Role ID"});
		if (humanRequestor != null) activeParticipant(root, humanRequestor, true, null);
		activeParticipant(root, destination, false, new String[] {"110152", "DCM", "Destination Role ID"});
		auditSourceIdentification(root);
		if (patients != null)
			for (String patient : patients)
				participantObject(root, patient, "1", "1", new String[] {"2", "RFC-3881", "Patient Number"}, null, null);
		participantObject(root, queryObject != null ? queryObject.getParticipantObjectID() : null, "2", "24", ITI_67, query, queryObject);
	}
}
