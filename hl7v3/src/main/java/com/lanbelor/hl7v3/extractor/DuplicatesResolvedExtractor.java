package com.lanbelor.hl7v3.extractor;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Patient;

/**
 * Reads a duplicates resolved message (PRPA_IN201304UV02): the surviving patient and the ids of the
 * replaced (obsolete) registrations.
 */
public class DuplicatesResolvedExtractor {

	/**
	 * The patient of the (first) registration event, null when there is none.
	 */
	public static PRPAMT201303UV02Patient extractPatient(PRPAIN201304UV02 msg) {
		PRPAIN201304UV02.RegistrationEvent event = registrationEvent(msg);
		return event != null && event.getSubject1() != null ? event.getSubject1().getPatient() : null;
	}

	/**
	 * The ids of the replaced patients, in the order of the replacementOf elements.
	 */
	public static List<II> extractReplacementIDs(PRPAIN201304UV02 msg) {
		List<II> ids = new ArrayList<II>();
		PRPAIN201304UV02.RegistrationEvent event = registrationEvent(msg);
		if (event == null) return ids;
		for (PRPAIN201304UV02.ReplacementOf rpl : event.getReplacementOf()) {
			PRPAIN201304UV02.PriorRegistration prior = rpl.getPriorRegistration();
			if (prior != null && prior.getSubject1() != null && prior.getSubject1().getPriorRegisteredRole() != null)
				ids.addAll(prior.getSubject1().getPriorRegisteredRole().getId());
		}
		return ids;
	}

	private static PRPAIN201304UV02.RegistrationEvent registrationEvent(PRPAIN201304UV02 msg) {
		if (msg.getControlActProcess() == null || msg.getControlActProcess().getSubject().isEmpty()) return null;
		return msg.getControlActProcess().getSubject().get(0).getRegistrationEvent();
	}
}
