package com.lanbelor.fhir.mapping;

import com.lanbelor.hl7v3.ws.common.II;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Helpers for mapping HL7 identifiers to FHIR.
 */
public class FhirUtils {

	private FhirUtils() {
	}

	/**
	 * The FHIR resource id of an identifier: its HL7 CX form ("extension^^^&amp;root&amp;ISO") base64url
	 * encoded without padding, "_" written as "." so that the id has only FHIR id characters
	 * ([A-Za-z0-9\-\.]).
	 */
	public static String encodeResourceId(II ii) {
		String cx = ii.getExtension() + "^^^&" + ii.getRoot() + "&ISO";
		return Base64.getUrlEncoder().withoutPadding().encodeToString(cx.getBytes(StandardCharsets.UTF_8)).replace('_', '.');
	}
}
