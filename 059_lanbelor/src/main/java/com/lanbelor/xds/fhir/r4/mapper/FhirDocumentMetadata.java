/*
 * Lets a FHIR R4 DocumentReference be passed as a DocumentItem: the constructor gives the parent
 * null and keeps the reference, which the getter returns as stored.
 */
package com.lanbelor.xds.fhir.r4.mapper;

import com.lanbelor.xds.query.metadata.DocumentItem;

import org.hl7.fhir.r4.model.DocumentReference;

public class FhirDocumentMetadata extends DocumentItem
{
	private static final long serialVersionUID = -2567346691954249986L;

	private DocumentReference fhirReference = null;
	
	public FhirDocumentMetadata(DocumentReference fhirReference)
	{
		super(null);
		this.fhirReference = fhirReference;
	}
	
	public DocumentReference getDocumentReference()
	{
		return fhirReference;
	}
}
