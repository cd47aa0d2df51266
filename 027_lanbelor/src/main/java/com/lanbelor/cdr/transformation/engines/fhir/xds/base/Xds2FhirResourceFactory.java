package com.lanbelor.cdr.transformation.engines.fhir.xds.base;

import org.hl7.fhir.dstu3.model.Identifier;

/**
 * The resource factory of the older container design (MyFHIRResource): the XdsAndFhirResourceFactory
 * with a plain identifier.
 */
public class Xds2FhirResourceFactory extends XdsAndFhirResourceFactory {

	/**
	 * An identifier holding only the value.
	 */
	public Identifier createIdentifier(String id) {
		Identifier ident = new Identifier();
		ident.setValue(id);
		return ident;
	}
}
