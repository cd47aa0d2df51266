/*
 * Turns the found DocumentReference results into follow-up query parameters for a
 * related-documents lookup. For each DocumentReference result it collects the result's own ebXML
 * UUID, and the IDs of associated DocumentReferences whose association type is one of the
 * requested $AssociationTypes. If either list is non-empty, the parameter map is replaced by
 * $AssociationTypes plus $uuid and/or $XDSDocumentEntryEntryUUID, each holding a parenthesised,
 * comma-separated list of quoted 'urn:uuid:' values.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetRelatedDocuments;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.FhirQueryValue;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetDocumentsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.dstu3.model.DocumentReference;

public class GetRelatedDocs_Document extends GetDocumentsQuery {

	protected GetRelatedDocs_Document(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}
	
	/**
	 * replace the query params with the found documents and their referenced documents
	 * matching the requested association types
	 */
	@Override
	protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams,
			List<BaseFHIRResource<?>> resultL, STL log) throws Exception {
		
		StringBuffer tmpDocS_REF = new StringBuffer();
		String[] AssociationTypes = queryParams.get("$AssociationTypes");
		
		// The requested types are normalised once here, so each association check below compares
		// against plain strings rather than the raw parameter values.
		List<String> assocTypesL = new FhirQueryValue(log).removeEbxmlSyntax(AssociationTypes);
		
		StringBuffer tmpDocS = new StringBuffer();
		for (BaseFHIRResource<?> baseFHIRResource : resultL) {
			// Results of any other resource type contribute nothing to either list.
			if (baseFHIRResource.getResourceType() != ResourceType.DocumentReference) { continue; }
			
			//add contained docs
			tmpDocS.append("'urn:uuid:"+baseFHIRResource.getEbxmlUUID()+"',");
			
			//add REF docs
			List<MyAssoc> assocL = documentReader.extractAssociationExtension((DocumentReference)baseFHIRResource.getFhir(), log);
			
			// Only associations pointing at a DocumentReference are kept, and only when their
			// ebXML type exactly matches a requested type; other association targets are ignored.
			for (MyAssoc myAssoc : assocL) {
				String type = myAssoc.getReferenceResourceType();
				String id = myAssoc.getReferenceResourceID();
				String assocT = myAssoc.getEbxmlType();
				
				if ("DocumentReference".equals(type)) {
					if (_containsValue(assocT, assocTypesL, log)) {
						tmpDocS_REF.append("'urn:uuid:"+id+"',");
					}
				}
			}
			
		} //end for result
		// With no hits the map is left exactly as it came in, so no follow-up parameters are
		// produced.
		if (tmpDocS.length() == 0 && tmpDocS_REF.length() == 0) { return; } //nothing found
		
		// All other incoming parameters are dropped; only $AssociationTypes is put back, with its
		// original array.
		queryParams.clear();
		queryParams.put("$AssociationTypes", AssociationTypes);
		
		if (tmpDocS.length() > 0) {
			// The substring drops the trailing comma, so UUIDs a and b give
			// "('urn:uuid:a','urn:uuid:b')".
			String idDoc = "("+tmpDocS.substring(0, tmpDocS.length()-1)+")";
			queryParams.put("$uuid", new String[] {idDoc});
		}
		
		if (tmpDocS_REF.length() > 0) {
			String idDocREF = "("+tmpDocS_REF.substring(0, tmpDocS_REF.length()-1)+")";
			queryParams.put("$XDSDocumentEntryEntryUUID", new String[] {idDocREF});
		}
	}

	/**
	 * Matches exactly: true if any entry equals value. An empty list always gives false.
	 */
	private boolean _containsValue(String value, List<String> valuesL, STL log) {
		// The match is case-sensitive, and because each entry is the receiver of equals, a null
		// value never matches.
		for (String string : valuesL) {
			log.debug("_containsValue string:"+string+" value:"+value);
			if (string.equals(value)) { return true; }
		}
		return false;
	}
	
}
