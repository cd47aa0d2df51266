package com.lanbelor.susi.user.fhir.config;

import java.util.stream.Stream;

/**
 * The kind of entity that registers: a patient (also one registered by an outside system) or an
 * organizer (the organisation itself or one of its users). The handler's attribute
 * "registrationType" and the keys of the registration type configuration name these constants.
 */
public enum RegistrationType
{
	PATIENT,
	PATIENT_EXTERNAL,
	ORGANIZER,
	ORGANIZER_USER;

	/**
	 * Matches the constant name case-insensitively, e.g. "patient" gives PATIENT. Unknown or null
	 * input returns null.
	 */
	public static RegistrationType forName(String name)
	{
		return Stream.of(RegistrationType.values()).filter(x -> x.name().equalsIgnoreCase(name)).findAny().orElse(null);
	}
}
