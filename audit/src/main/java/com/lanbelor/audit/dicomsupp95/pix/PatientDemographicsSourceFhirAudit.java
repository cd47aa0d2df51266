package com.lanbelor.audit.dicomsupp95.pix;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.Audit;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The audit of a mobile patient demographics query over FHIR (IHE PDQm, ITI-78): the querying
 * source, the destination, one object per patient of the result (ids in HL7 CX form) and the query
 * object (the request URL as query, and its details, such as the HTTP headers).
 */
public class PatientDemographicsSourceFhirAudit extends Audit {

	private static final String[] ITI_78 = {"ITI-78", "IHE Transactions", "Mobile Patient Demographics Query"};

	private final ActiveParticipant source;
	private final ActiveParticipant destination;
	private final byte[] query;
	private final List<String> patients;
	private final ParticipantObject queryObject;

	public PatientDemographicsSourceFhirAudit(int eventOutcomeIndicator, String auditSourceID, String auditEnterpriseSiteID, String auditSourceTypeCode,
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
		eventIdentification(root, "E", new String[] {"110112", "DCM", "Query"}, ITI_78);
		activeParticipant(root, source, true, new String[] {"110153", "DCM", "Source Role ID"});
		activeParticipant(root, destination, false, new String[] {"110152", "DCM", "Destination Role ID"});
		auditSourceIdentification(root);
		for (String patient : patients)
			participantObject(root, patient, "1", "1", new String[] {"2", "RFC-3881", "Patient Number"}, null, null);
		String[] idTypeCode = queryObject != null && queryObject.getIdTypeCode() != null
				? new String[] {queryObject.getIdTypeCode(), null, queryObject.getIdTypeDisplayName()} : ITI_78;
		participantObject(root, queryObject != null ? queryObject.getParticipantObjectID() : null, "2", "24", idTypeCode, query, queryObject);
	}
}
