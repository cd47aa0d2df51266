/*
 * Carries a FHIR DocumentReference inside a DocumentItem, built with a null super argument, so the
 * resource can travel wherever DocumentItem values are expected.
 */
package com.lanbelor.ehr.base.mapper.fhir;

import com.lanbelor.xds.query.metadata.DocumentItem;

import org.hl7.fhir.r4.model.DocumentReference;

public class FhirDocumentMetadata extends DocumentItem {

	private static final long serialVersionUID = -2567346691954249986L;
	
	
	private DocumentReference fhirReference = null;
	
	public FhirDocumentMetadata(DocumentReference fhirReference){
		super(null);
		this.fhirReference = fhirReference;
	}
	
	
	public DocumentReference getDocumentReference(){
		return this.fhirReference;
	}

}
