package com.lanbelor.cdr.transformation.engines.fhir.xds.assoc;

import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.Extension;

/**
 * Associations of the older container design (MyFHIRResource), where an association is carried as
 * an Extension whose element id is the association's ebXML id.
 */
public class XdsAssoc2FHIR {

	/**
	 * The ebXML id of the association the extension carries.
	 */
	public static String getEbxmlUUID(Extension assoc) {
		return assoc.getId();
	}

	/**
	 * The FHIR relation of the ebXML association type (by its last part, e.g. "...:RPLC"); null for a
	 * type that has none.
	 */
	public DocumentReference.DocumentRelationshipType getCodeForAssocType(String code) {
		if (code.toUpperCase().endsWith("RPLC")) return DocumentReference.DocumentRelationshipType.REPLACES;
		if (code.toUpperCase().endsWith("APND")) return DocumentReference.DocumentRelationshipType.APPENDS;
		if (code.toUpperCase().endsWith("XFRM")) return DocumentReference.DocumentRelationshipType.TRANSFORMS;
		if (code.toUpperCase().endsWith("SIGNS")) return DocumentReference.DocumentRelationshipType.SIGNS;
		return null;
	}
}
