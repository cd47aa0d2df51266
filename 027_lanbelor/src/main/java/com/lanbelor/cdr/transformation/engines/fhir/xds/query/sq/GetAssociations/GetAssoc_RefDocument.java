/*
 * Builds one FHIR search for DocumentReference resources whose association-target reference path
 * contains any requested $uuid. The search can be narrowed by association types, translated to
 * DocumentReference relationship codes. _writeQueryString delegates to _queryDocumentReferences.
 * That method puts prefix-stripped copies of the UUIDs under "<path>:contains" and appends them.
 * It then rewrites $AssociationTypes in the map through _translateAssociationsTypes and appends
 * that parameter too. DocumentReferenceHandler supplies the resource name and the element-name
 * mapping.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.FhirQueryValue;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocHandler;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.document.DocumentReferenceHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.dstu3.model.DocumentReference;

public class GetAssoc_RefDocument extends BaseXds2FhirQuery {
	private static final DocumentReferenceHandler documentReader = new DocumentReferenceHandler();

	protected GetAssoc_RefDocument(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}

	@Override
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		return new BaseXds2FhirQuery[] { new GetAssoc_RefDocument(log, cfg) };
	}

	@Override
	protected String _getResourceName() {
		return documentReader.getResourceName();
	}

	@Override
	protected String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL)
			throws Exception {
		return _queryDocumentReferences(queryParams, resultL);
	}

	@Override
	protected String _getElementNameByQueryParameterName(String qname, XdsOnFhir cfg) {
		return documentReader.getElementNameByQueryParameterName(qname, cfg);
	}

	private String[] _queryDocumentReferences(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL)
			throws Exception {

		// "$uuid"
		// XdsONFHIR sends uuid = "urn:uuid:64633433-6532-3061-3932-616561616463"
		String[] qvalues = queryParams.get("$uuid");
		// Without $uuid no search string is produced and the map is left unchanged.
		if (qvalues == null) {
			return null;
		}
		// A separate array is filled so that the $uuid entry in the map keeps its original values;
		// only the copy has the prefix removed.
		String[] tmp = new String[qvalues.length];
		if (tmp != null) {
			for (int i = 0; i < tmp.length; i++) {
				// Example: "urn:uuid:abc" becomes "abc". The pattern contains no regex
				// metacharacters, so every literal occurrence is removed.
				tmp[i] = qvalues[i].replaceAll("urn:uuid:", "");
			}

			queryParams.put(DocumentReferenceHandler.getPathForAssocTargetReference() + ":contains", tmp);
		}

		StringBuffer qsS = new StringBuffer();
		_appendValue(qsS, queryParams, DocumentReferenceHandler.getPathForAssocTargetReference() + ":contains", null, 7);
		// Translation must come before the second append, because it replaces the raw
		// $AssociationTypes value in the map with the list of FHIR codes.
		_translateAssociationsTypes(queryParams, log);
		_appendValue(qsS, queryParams, "$AssociationTypes", null, 7);
		return new String[] { qsS.toString() };
	}

	private void _translateAssociationsTypes(HashMap<String, String[]> queryParams, STL log) throws Exception {

		StringBuffer tmpDocS = new StringBuffer();

		String[] AssociationTypes = queryParams.get("$AssociationTypes");

		List<String> assocTypesL = new FhirQueryValue(log).removeEbxmlSyntax(AssociationTypes);
		// Each type from removeEbxmlSyntax is mapped to a relationship code. A type with no
		// translation is logged at debug level and skipped, so it never reaches the search.
		for (String string : assocTypesL) {

			DocumentReference.DocumentRelationshipType code = AssocHandler.getCodeForAssocType(string, log);
			if (code == null) {
				log.debug("No translation for AssocType:" + string);
				continue;
			}

			// Each code is quoted and followed by a comma. For example, the codes replaces and
			// transforms build "'replaces','transforms',".
			tmpDocS.append("'" + code.toCode() + "',");
		}
		// If no type could be translated, $AssociationTypes keeps its original value, and that
		// value is what the second append then reads.
		if (tmpDocS.length() > 0) {
			// The trailing comma is cut and the list is wrapped in parentheses, so the example
			// becomes "('replaces','transforms')", stored as a one-element array.
			String idDocREF = "(" + tmpDocS.substring(0, tmpDocS.length() - 1) + ")";
			queryParams.put("$AssociationTypes", new String[] { idDocREF });
		}

	}

	@Override
	protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams,
			List<BaseFHIRResource<?>> resultL, STL log) throws Exception {
	}

	@Override
	public List<BaseFHIRResource<?>> modifyResult(List<BaseFHIRResource<?>> resultL, STL log,
			HashMap<String, String[]> queryParams) throws Exception {
		return null;
	}

}
