package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the answer of a PIX get identifiers query (PRPA_IN201310UV02).
 */
public class GetIdentifiersResponseExtractor {

	/**
	 * The identifiers of the patients answered: their ids and their other ids (asOtherIDs); empty
	 * when the answer names no patient.
	 */
	public static List<II> extractPatientIDs(PRPAIN201310UV02 response) {
		List<II> ids = new ArrayList<II>();
		if (response == null || response.getControlActProcess() == null) {
			return ids;
		}
		for (PRPAIN201310UV02.Subject1 subject : response.getControlActProcess().getSubject()) {
			if (subject.getRegistrationEvent() == null || subject.getRegistrationEvent().getSubject1() == null) {
				continue;
			}
			PRPAMT201310UV02Patient patient = subject.getRegistrationEvent().getSubject1().getPatient();
			if (patient == null) {
				continue;
			}
			ids.addAll(patient.getId());
			if (patient.getPatientPerson() != null && patient.getPatientPerson().getValue() != null) {
				for (PRPAMT201301UV02OtherIDs other : patient.getPatientPerson().getValue().getAsOtherIDs()) {
					ids.addAll(other.getId());
				}
			}
		}
		return ids;
	}
}
