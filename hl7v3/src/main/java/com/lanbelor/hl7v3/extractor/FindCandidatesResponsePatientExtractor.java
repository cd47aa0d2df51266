package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02QueryMatchObservation;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Subject;
import com.lanbelor.hl7v3.ws.common.RoleStatusNormal;

/**
 * Reads what a find-candidates response (PRPA_MT201310UV02) tells about a found patient beyond its
 * data: how well it matches and its duplicate state.
 */
public class FindCandidatesResponsePatientExtractor {

	private static PRPAMT201310UV02QueryMatchObservation queryMatchObservation(PRPAMT201310UV02Patient patient) {
		if (patient == null) {
			return null;
		}
		for (PRPAMT201310UV02Subject subject : patient.getSubjectOf1()) {
			if (subject.getQueryMatchObservation() != null) {
				return subject.getQueryMatchObservation();
			}
		}
		return null;
	}

	/**
	 * The match distance of the patient's query match observation.
	 */
	public static Integer extractMatchDistance(PRPAMT201310UV02Patient patient) {
		PRPAMT201310UV02QueryMatchObservation observation = queryMatchObservation(patient);
		if (observation == null || observation.getValue() == null || observation.getValue().getValue() == null) {
			return null;
		}
		return observation.getValue().getValue().intValue();
	}

	/**
	 * The notes on the match (the text of the query match observation), as on a possible duplicate.
	 */
	public static String extractDuplicateNotes(PRPAMT201310UV02Patient patient) {
		PRPAMT201310UV02QueryMatchObservation observation = queryMatchObservation(patient);
		return observation == null || observation.getText() == null ? null : observation.getText().getValue();
	}

	/**
	 * The patient's status code as role status.
	 */
	public static RoleStatusNormal extractDuplicateStatus(PRPAMT201310UV02Patient patient) {
		if (patient == null || patient.getStatusCode() == null || patient.getStatusCode().getCode() == null) {
			return null;
		}
		return RoleStatusNormal.fromValue(patient.getStatusCode().getCode());
	}
}
