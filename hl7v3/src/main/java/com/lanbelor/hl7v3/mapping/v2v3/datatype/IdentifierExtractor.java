package com.lanbelor.hl7v3.mapping.v2v3.datatype;

import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.hl7v3.ws.common.II;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads HL7 v2 identifier fields (CX) as HL7 v3 instance identifiers.
 */
public class IdentifierExtractor {

	/**
	 * The identifiers of the repetitions of the field, as instances of the given II type: component
	 * 1 the extension, 4.2 the root, 4.1 the assigning authority name; repetitions without
	 * extension are left out.
	 */
	public static <T extends II> List<T> extractIds(Segment segment, int field, Class<T> clazz) throws Exception {
		List<T> ids = new ArrayList<T>();
		for (int i = 0; i < segment.getField(field).length; i++) {
			String extension = Terser.get(segment, field, i, 1, 1);
			if (extension == null) {
				continue;
			}
			T id = clazz.getDeclaredConstructor().newInstance();
			id.setExtension(extension);
			id.setRoot(Terser.get(segment, field, i, 4, 2));
			id.setAssigningAuthorityName(Terser.get(segment, field, i, 4, 1));
			ids.add(id);
		}
		return ids;
	}
}
