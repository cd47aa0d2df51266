package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

/**
 * The person of a patient (its patientPerson).
 */
public interface Person {

	public List<? extends OtherIDs> getAsOtherIDs();
}
