/*
 * Translates a FindSubmissionSets stored query into one FHIR search string for the resource named
 * by the static DocumentManifestHandler. _writeQueryString hands the parameters to
 * _queryDocumentManifest. That method appends the submission time range, author, source id,
 * patient id, content type and full text through the inherited _appendValue, choosing a
 * FhirQueryValue type per parameter. Unlike the document and folder queries, it builds no status
 * filter, and _modifyQueryParamsWithResult leaves the parameters unchanged.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.FhirQueryValue;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.submission.DocumentManifestHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

/**
 * Query Type: FindSubmissionSet : FindDocumentManifests<br>
 * SQ-ID: urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9<br>
 * 
 *
 */

public class FindSubmissionSetQuery extends BaseXds2FhirQuery {
	public static String StoredQueryID = "urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9";
	private static final DocumentManifestHandler submissionReader = new DocumentManifestHandler();
	
	@SuppressWarnings("unused")
	protected FindSubmissionSetQuery(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}

	public FindSubmissionSetQuery() {
		super(StoredQueryID);
	}

	/**
	 * 
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#getFhirQueries(com.lanbelor.translog.log.msg.STL, com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir)
	 */
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		// Each call returns one new query bound to the caller's log and configuration.
		BaseXds2FhirQuery[] queryA = new BaseXds2FhirQuery[1];
		queryA[0] = new FindSubmissionSetQuery(log, cfg);
		return queryA;
	}

	/**
	 * Returns the FHIR Resource Name.
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#_getResourceName()
	 */
	protected String _getResourceName() {
		return submissionReader.getResourceName();
	}

	/**
	 * Tranlate Stored Query Element Name into FHIR Element name!
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#_getElementNameByQueryParameterName(java.lang.String, com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir)
	 */
	protected String _getElementNameByQueryParameterName(String qname, XdsOnFhir cfg) {
		return submissionReader.getElementNameByQueryParameterName(qname, cfg);
	}

	/**
	 * Builds the query string for the SQ FindSubmissionSet.
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#_writeQueryString(java.util.HashMap, java.util.List)
	 */
	protected String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {
		return _queryDocumentManifest(queryParams, resultL);
	}

	/**
	 * Implements the SQ FindSubmissionSet.
	 * 
	 * @param queryParams
	 * @return
	 * @throws Exception
	 */
	private String[] _queryDocumentManifest(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {
		StringBuffer qsS = new StringBuffer();
		// From uses "gte" and To uses "lt", so the submission-time range includes its start and
		// excludes its end.
		_appendValue(qsS, queryParams, "$XDSSubmissionSetSubmissionTimeFrom", null, FhirQueryValue.DATE_FROM_TYPE);
		_appendValue(qsS, queryParams, "$XDSSubmissionSetSubmissionTimeTo", null, FhirQueryValue.DATE_TO_TYPE);
		// Author and source id use STRING_TYPE. A '%' in the first value switches to :contains and
		// the '%' marks are stripped, so "%Smith%" gives the value part "Smith".
		_appendValue(qsS, queryParams, "$XDSSubmissionSetAuthorPerson", null, FhirQueryValue.STRING_TYPE);
		_appendValue(qsS, queryParams, "$XDSSubmissionSetSourceId", null, FhirQueryValue.STRING_TYPE);
		// The patient id is the only parameter here given a prefix, "Patient/".
		_appendValue(qsS, queryParams, "$XDSSubmissionSetPatientId", "Patient/", FhirQueryValue.STRING_TYPE);
		
		// Content type uses CODE_TYPE, so each "code^^scheme" becomes "scheme|code".
		_appendValue(qsS, queryParams, "$XDSSubmissionSetContentType", null, FhirQueryValue.CODE_TYPE);
		// Full text is encoded as it is, without the AND/OR reshaping of FULL_TEXT_TYPE.
		_appendValue(qsS, queryParams, "$XDSSubmissionSetFullText", null, FhirQueryValue.AS_IT_IS_TYPE);
		
		// This always returns one string, even an empty one when no parameter was present. The
		// document and folder queries return null in that case.
		return new String[] { qsS.toString() };
	}
	

	/**
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#_modifyQueryParamsWithResult(HashMap, List, STL)
	 */
	protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL, STL log) throws Exception {
		// Do nothing!
	}

}
