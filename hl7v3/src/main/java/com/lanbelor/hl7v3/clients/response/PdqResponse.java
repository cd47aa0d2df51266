/*
 * Collects the patients of a find-candidates response (each subject whose registration event
 * carries a patient), then has the base class read the acknowledgement, query acknowledgement and
 * reason codes; the throwable constructor records only the failure.
 */
package com.lanbelor.hl7v3.clients.response;

import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a PDQ v3 find candidates query (PRPA_IN201306UV02): the patients found.
 */
public class PdqResponse extends V3QueryResponse {

	private final List<Patient> patients = new ArrayList<Patient>();

	public PdqResponse(PRPAIN201306UV02 response) {
		PRPAIN201306UV02.ControlActProcess cap = response.getControlActProcess();
		if (cap != null) {
			for (PRPAIN201306UV02.Subject1 subject : cap.getSubject()) {
				if (subject.getRegistrationEvent() != null && subject.getRegistrationEvent().getSubject1() != null
						&& subject.getRegistrationEvent().getSubject1().getPatient() != null)
					patients.add(subject.getRegistrationEvent().getSubject1().getPatient());
			}
		}
		// Without a control act process, the query acknowledgement and reason codes go in as null,
		// so only the message acknowledgement decides success.
		read(response, cap != null ? cap.getQueryAck() : null, cap != null ? cap.getReasonCode() : null);
	}

	/**
	 * The query failed.
	 */
	public PdqResponse(Throwable throwable) {
		fail(throwable);
	}

	public List<Patient> getPatients() {
		return patients;
	}
}
