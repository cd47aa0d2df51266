/*
 * Reuses the FindDocuments translation under its own stored query ID. Every query-building method,
 * including the handling of $XDSDocumentEntryReferenceIdList, is inherited from
 * FindDocumentsQuery; only the ID and the factory method differ.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.document.DocumentReferenceHandler;
import com.lanbelor.translog.log.msg.STL;

public class FindDocumentsByReferenceIdQuery extends FindDocumentsQuery {
	
	public static String StoredQueryID = "urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492";
	private static final DocumentReferenceHandler documentReader = new DocumentReferenceHandler();
	
	@SuppressWarnings("unused")
	protected FindDocumentsByReferenceIdQuery(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}

	/**
	 * 
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#getFhirQueries(com.lanbelor.translog.log.msg.STL, com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir)
	 */
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		BaseXds2FhirQuery[] queryA = new BaseXds2FhirQuery[1];
		// Overridden so the factory returns an instance of this subclass rather than a
		// FindDocumentsQuery.
		queryA[0] = new FindDocumentsByReferenceIdQuery(log, cfg);
		return queryA;
	}

	protected FindDocumentsByReferenceIdQuery(String _StoredQueryID) {
		super(_StoredQueryID);
	}

	public FindDocumentsByReferenceIdQuery() {
		super(StoredQueryID);
	}

}
