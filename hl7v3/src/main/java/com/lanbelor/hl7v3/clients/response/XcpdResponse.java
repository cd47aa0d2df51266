package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.extractor.MessageExtractor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.interfaces.XCPDPatient;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a cross-community patient discovery (ITI-55, PRPA_IN201306UV02): the patients found,
 * each with the home community id of the responding gateway (the organisation its sender device
 * represents).
 */
public class XcpdResponse extends V3QueryResponse {

	private final List<XCPDPatient> patients = new ArrayList<XCPDPatient>();

	public XcpdResponse(PRPAIN201306UV02 response) {
		II community = MessageExtractor.extractSenderOrganizationID(response);
		String homeCommunityID = community != null ? community.getRoot() : null;
		PdqResponse pdq = new PdqResponse(response);
		for (com.lanbelor.hl7v3.ws.interfaces.Patient patient : pdq.getPatients())
			patients.add(new XCPDPatient(patient, homeCommunityID));
		PRPAIN201306UV02.ControlActProcess cap = response.getControlActProcess();
		read(response, cap != null ? cap.getQueryAck() : null, cap != null ? cap.getReasonCode() : null);
	}

	/**
	 * The discovery failed.
	 */
	public XcpdResponse(Throwable throwable) {
		fail(throwable);
	}

	public List<XCPDPatient> getPatients() {
		return patients;
	}
}
