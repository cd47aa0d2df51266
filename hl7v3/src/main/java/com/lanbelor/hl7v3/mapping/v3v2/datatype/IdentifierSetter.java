package com.lanbelor.hl7v3.mapping.v3v2.datatype;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.ws.common.II;

/**
 * Writes a v3 identifier into an HL7 v2 identifier field (CX): the extension into component 1, the
 * assigning authority as namespace, root and type ISO into component 4.
 */
public class IdentifierSetter {

	public static void setId(Segment segment, int field, int repetition, II id) throws HL7Exception {
		Terser.set(segment, field, repetition, 1, 1, id.getExtension());
		Terser.set(segment, field, repetition, 4, 1, id.getAssigningAuthorityName());
		Terser.set(segment, field, repetition, 4, 2, id.getRoot());
		Terser.set(segment, field, repetition, 4, 3, id.getRoot() != null ? "ISO" : null);
	}
}
