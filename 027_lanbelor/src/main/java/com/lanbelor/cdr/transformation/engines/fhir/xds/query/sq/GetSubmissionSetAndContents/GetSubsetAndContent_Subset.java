/*
 * Queries DocumentManifest resources by submission-set entry UUID and/or unique ID, with
 * DocumentManifestHandler supplying the resource name and element names. From each manifest found,
 * it reads the association extension and sorts the targets into List IDs and DocumentReference
 * IDs. These are written back into the query parameters as $XDSFolderEntryUUID and
 * $XDSDocumentEntryEntryUUID, the keys the folder and document steps check for.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetSubmissionSetAndContents;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.submission.DocumentManifestHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.dstu3.model.DocumentManifest;

public class GetSubsetAndContent_Subset extends BaseXds2FhirQuery {

	/**
	 * A single static handler is shared by every instance, and both the query building and the
	 * association extraction go through it.
	 */
	private static final DocumentManifestHandler submissionReader = new DocumentManifestHandler(); 
	
	protected GetSubsetAndContent_Subset(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}

	@Override
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		// Returns a fresh instance rather than this, so the caller gets a one-step query list.
		return new BaseXds2FhirQuery[] {new GetSubsetAndContent_Subset(log, cfg)};
	}
	
	/* ------------------------------------------------------------------------
	 * QUERY
	 * ------------------------------------------------------------------------ */
	
	@Override
	protected String _getResourceName() {
		return this.submissionReader.getResourceName();
	}
	
	@Override
	protected String _getElementNameByQueryParameterName(String qname, XdsOnFhir cfg) {
		return this.submissionReader.getElementNameByQueryParameterName(qname, cfg);
	}
	
	@Override
	protected String[] _writeQueryString(HashMap<String, String[]> queryParams,	List<BaseFHIRResource<?>> resultL) throws Exception {
		return this._queryDocumentManifest(queryParams, resultL);
	}
	
	private String[] _queryDocumentManifest(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {
		StringBuffer qsS = new StringBuffer();
		// Each of the two parameters is mapped to its own search identifier through the shared
		// _appendValue helper, and both write into the same buffer.
		this._appendValue(qsS, queryParams, "$XDSSubmissionSetEntryUUID", "urn:ihe:iti:xds:2017:subid", 9);
		this._appendValue(qsS, queryParams, "$XDSSubmissionSetUniqueId", "urn:ihe:iti:xds:2017:subuid", 11);
		
		// Whatever the two appends built is returned as a single query string.
		return new String[] {qsS.toString()};
	}
	
	@Override
	protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams,
			List<BaseFHIRResource<?>> resultL, STL log) throws Exception {
		
		StringBuffer tmpFolderS = new StringBuffer();
		StringBuffer tmpDocS = new StringBuffer();
		
		for (BaseFHIRResource<?> baseFHIRResource : resultL) {
			// Only DocumentManifest results are read; other resource types in the list are
			// skipped.
			if (baseFHIRResource.getResourceType() != ResourceType.DocumentManifest) { continue; }
			
			//add contained folders and documents
			List<MyAssoc> assocL = submissionReader.extractAssociationExtension((DocumentManifest)baseFHIRResource.getFhir(), log);
			for (MyAssoc myAssoc : assocL) {
				String type = myAssoc.getReferenceResourceType();
				String id = myAssoc.getReferenceResourceID();
				
				// An association target of type List is collected as a folder and one of type
				// DocumentReference as a document; targets of any other type are ignored.
				if ("List".equals(type)) {
					tmpFolderS.append("'urn:uuid:"+id+"',");
				} else if ("DocumentReference".equals(type)) {
					tmpDocS.append("'urn:uuid:"+id+"',");
				}
			}
		} //end for result
		// With no targets found, queryParams is left untouched, so neither the folder step nor the
		// document step finds its key.
		if (tmpFolderS.length() == 0 && tmpDocS.length() == 0) { return; } //nothing found

		// Unlike GetRelatedDocs_Document, the existing parameters are kept, and put only adds
		// these keys or overwrites earlier values under them.
		if (tmpFolderS.length() > 0) {
			// Dropping the trailing comma means folder IDs f1 and f2 become
			// "('urn:uuid:f1','urn:uuid:f2')".
			String idFolder = "("+tmpFolderS.substring(0, tmpFolderS.length()-1)+")";
			queryParams.put("$XDSFolderEntryUUID", new String[] {idFolder});
		}
		if (tmpDocS.length() > 0) {
			String idDoc = "("+tmpDocS.substring(0, tmpDocS.length()-1)+")";
			queryParams.put("$XDSDocumentEntryEntryUUID", new String[] {idDoc});
		}
	}
	
}
