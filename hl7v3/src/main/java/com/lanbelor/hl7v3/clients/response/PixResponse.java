package com.lanbelor.hl7v3.clients.response;

/**
 * The answer of a PIX v3 get identifiers query (PRPA_IN201310UV02): accepted (AA) with the query
 * response code OK when the patient has identifiers, NF when it is unknown; a failed query is an
 * application error (AE).
 */
public class PixResponse extends V3QueryResponse {

	protected PixResponse(boolean patientFound, Throwable failure) {
		if (failure != null) {
			fail(failure);
			answer("AE", "AE");
		} else {
			answer("AA", patientFound ? "OK" : "NF");
		}
	}
}
