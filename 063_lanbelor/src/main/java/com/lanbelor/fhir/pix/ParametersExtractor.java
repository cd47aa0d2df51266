/*
 * Pulls typed values out of a FHIR Parameters resource by parameter name: targetIdentifier entries
 * become Identifier objects and targetId entries become reference strings.
 */
package com.lanbelor.fhir.pix;

import java.util.List;
import java.util.stream.Collectors;

import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Parameters;
import org.hl7.fhir.r4.model.Reference;

public class ParametersExtractor {

	public static List<Identifier> extractIdentifiers(Parameters parameters) {
		List<Identifier> ret = null;
		// Null parameters give null rather than an empty list, and the Identifier is changed in
		// place, so a system of urn:oid:1.2.3 in the caller's resource itself becomes 1.2.3.
		if (parameters != null && parameters.getParameter() != null) {
			ret = parameters.getParameter().stream()
					.filter(x -> "targetIdentifier".equals(x.getName()))
					.map(x -> (Identifier) x.getValue())
					.map(x -> x.getSystem() != null ? x.setSystem(x.getSystem().replace("urn:oid:", "")) : x)
					.collect(Collectors.toList());
		}
		return ret;
	}

	public static List<String> extractTargetIds(Parameters parameters) {
		List<String> ret = null;
		if (parameters != null && parameters.getParameter() != null) {
			// Each matching value must be a Reference; its reference string, such as Patient/123,
			// is collected unchanged.
			ret = parameters.getParameter().stream().filter(x -> "targetId".equals(x.getName()))
					.map(x -> (Reference) x.getValue()).map(x -> x.getReference()).collect(Collectors.toList());
		}
		return ret;
	}
}
