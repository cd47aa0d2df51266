/*
 * A document query that runs only when $XDSDocumentEntryEntryUUID is present, a key
 * GetSubsetAndContent_Subset fills from a submission set's document associations.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetSubmissionSetAndContents;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetDocumentsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetSubsetAndContent_Document extends GetDocumentsQuery {

	protected GetSubsetAndContent_Document(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}
	
	/**
	 * run query only if there are any DocumentEntryEntryUUID
	 */
	@Override
	protected String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {
		// Only the key's presence is checked, not its value; a null return means no query string
		// is written.
		if (!queryParams.containsKey("$XDSDocumentEntryEntryUUID")) {
			return null;
		} else {
			return super._writeQueryString(queryParams, resultL);
		}
	}

}
