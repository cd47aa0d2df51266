package com.lanbelor.fhir.mapping;

import com.lanbelor.hl7v3.ws.common.II;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.hl7.fhir.instance.model.api.IBaseResource;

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

	/**
	 * The FHIR resource id of an HL7 CX patient id ("id^^^&amp;root&amp;ISO"), encoded as
	 * encodeResourceId encodes an identifier.
	 */
	public static String encodeCxPatientId(String cx) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(cx.getBytes(StandardCharsets.UTF_8)).replace('_', '.');
	}

	/**
	 * A new resource id: a random UUID.
	 */
	public static String uuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The id part of a resource's id (without type, base and version), null when it has none.
	 */
	public static String extractIdFromResource(IBaseResource resource) {
		return resource.getIdElement().getIdPart();
	}

	/**
	 * The text base64 encoded (UTF-8).
	 */
	public static String base64EncodeId(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
