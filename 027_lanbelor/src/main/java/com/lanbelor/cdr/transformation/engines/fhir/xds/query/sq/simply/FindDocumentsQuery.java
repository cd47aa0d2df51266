/*
 * Translates a FindDocuments stored query into one FHIR search string for the resource named by
 * the static DocumentReferenceHandler. _writeQueryString, the hook from BaseXds2FhirQuery,
 * delegates to _queryDocumentReferences. That method turns $XDSDocumentEntryStatus and
 * $XDSDocumentEntryType into status and availability filters, appends each supported parameter
 * through the inherited _appendValue with a FhirQueryValue type chosen per parameter, and adds the
 * filters last. The handler also maps query parameter names to element names under the XdsOnFhir
 * configuration and supplies the FHIR status codes. _modifyQueryParamsWithResult leaves the
 * parameters unchanged.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.FhirQueryValue;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.document.DocumentReferenceHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.dstu3.model.Enumerations;

/**
 * Query Type: FindDocumentEntries<br>
 * SQ-ID: urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d<br>
 *
 *
 */
public class FindDocumentsQuery extends BaseXds2FhirQuery {
	
	public static String StoredQueryID = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	/**
	 * One handler serves all instances, and every lookup in this class goes through it.
	 */
	private static final DocumentReferenceHandler documentReader = new DocumentReferenceHandler();
	
	@SuppressWarnings("unused")
	protected FindDocumentsQuery(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}

	/**
	 * 
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#getFhirQueries(com.lanbelor.translog.log.msg.STL, com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir)
	 */
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		// Each call returns exactly one new query bound to the caller's log and configuration.
		BaseXds2FhirQuery[] queryA = new BaseXds2FhirQuery[1];
		queryA[0] = new FindDocumentsQuery(log, cfg);
		return queryA;
	}

	protected FindDocumentsQuery(String _StoredQueryID) {
		super(_StoredQueryID);
	}

	public FindDocumentsQuery() {
		super(StoredQueryID);
	}

	/**
	 * Returns the FHIR Resource Name.
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#_getResourceName()
	 */
	protected String _getResourceName() {
		return documentReader.getResourceName();
	}

	/**
	 * Tranlate Stored Query Element Name into FHIR Element name!
	 * @param qname
	 * @param cfg 
	 * @return
	 */
	protected String _getElementNameByQueryParameterName(String qname, XdsOnFhir cfg) {
		return documentReader.getElementNameByQueryParameterName(qname, cfg);
	}

	/**
	 * Builds the query string for the SQ FindDocuments.
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#_writeQueryString(java.util.HashMap, java.util.List)
	 */
	protected String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {
		return _queryDocumentReferences(queryParams, resultL);
	}

	/**
	 * Implements the SQ FindDocuments.
	 * @param queryParams
	 * @return
	 * @throws Exception
	 */
	private String[] _queryDocumentReferences(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {
		// The type and status filters are worked out first but appended last, after the parameters
		// written by _appendValue.
		String[] DocType = queryParams.get("$XDSDocumentEntryType");
		
		// Each flag is true when containsQueryFilter finds that literal among the requested
		// values; the URNs are compared as plain strings.
		boolean isOnDemand = containsQueryFilter(DocType, "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248");
		boolean isStable = containsQueryFilter(DocType, "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1");
		String[] tmp = (String[])queryParams.get("$XDSDocumentEntryStatus");
		boolean isApproved = containsQueryFilter(tmp, "Approved");
		boolean isDeprecated = containsQueryFilter(tmp, "Deprecated");
			// The element name is resolved with the instance's own configuration from
			// getXdsOnFhir.
			String entryStatusName = documentReader.getElementNameByQueryParameterName("$XDSDocumentEntryStatus", getXdsOnFhir());
		
		// Default if nothing is specidfied.
		if (DocType == null || DocType.length == 0) isStable = true;
		
		StringBuffer qsStat = new StringBuffer();
		log.debug("isOnDemand:" + isOnDemand + " isStable:" + isStable + " isApproved:" + isApproved + " isDeprecated:" + isDeprecated);
		// Asking for both statuses, or for neither, adds no status parameter. Asking for one alone
		// adds "&" + element name + "=" + the code from getFhirCodeForObjectStatus.
		if (isApproved && isDeprecated) {
			// Do nothing Ok is ok!
		} else if (isApproved) {
				Enumerations.DocumentReferenceStatus stat = documentReader.getFhirCodeForObjectStatus("Approved"); 
				// This uses the enum's code as the search value, as the folder query does with
				// toCode().
				qsStat.append("&" + entryStatusName + "=" + stat.toCode());
		} else if (isDeprecated) {
			Enumerations.DocumentReferenceStatus stat = documentReader.getFhirCodeForObjectStatus("Deprecated"); 
			qsStat.append("&" + entryStatusName + "=" + stat.toCode());
		}
		
		// Handling on StableDocument ,OnDemandDocuments?
		if (isOnDemand && isStable) {
			// Do nothing Ok is ok!
		} else if (isOnDemand) {
			qsStat.append("&content.attachment.size:missing=true");
			qsStat.append("&content.attachment.hash:missing=true");
		} else if (isStable) {
			qsStat.append("&content.attachment.size:missing=false");
			qsStat.append("&content.attachment.hash:missing=false");
		}

		//call generic implementation
		StringBuffer qsS = new StringBuffer();
		_appendValue(qsS, queryParams, "$XDSDocumentEntryCreationTimeFrom", null, FhirQueryValue.DATE_FROM_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryCreationTimeTo", null, FhirQueryValue.DATE_TO_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryServiceStartTimeFrom", null, FhirQueryValue.DATE_FROM_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryServiceStartTimeTo", null, FhirQueryValue.DATE_TO_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryServiceStopTimeFrom", null, FhirQueryValue.DATE_FROM_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryServiceStopTimeTo", null, FhirQueryValue.DATE_TO_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryAuthorPerson", null, FhirQueryValue.STRING_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryDocumentAvailability", null, FhirQueryValue.STRING_TYPE);
		
		// The patient id is the only parameter here given a prefix, "Patient/".
		_appendValue(qsS, queryParams, "$XDSDocumentEntryPatientId", "Patient/", FhirQueryValue.STRING_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryTypeCode", null, FhirQueryValue.CODE_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryClassCode", null, FhirQueryValue.CODE_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryPracticeSettingCode", null, FhirQueryValue.CODE_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryHealthcareFacilityTypeCode", null, FhirQueryValue.CODE_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryEventCodeList", null, FhirQueryValue.CODE_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryConfidentialityCode", null, FhirQueryValue.CODE_TYPE);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryFormatCode", null, FhirQueryValue.CODE_TYPE);
		
		// Reference IDs go through STRING_TYPE, so a '%' in the first value turns on the :contains
		// modifier.
		_appendValue(qsS, queryParams, "$XDSDocumentEntryReferenceIdList", null, FhirQueryValue.STRING_TYPE);
		// Full text is passed through encoded as it is, not through the AND/OR reshaping of
		// FULL_TEXT_TYPE.
		_appendValue(qsS, queryParams, "$XDSDocumentEntryFullText", null, FhirQueryValue.AS_IT_IS_TYPE);

		// If the parameter calls wrote fewer than two characters, the method returns null even
		// when status or availability filters were built, so those filters alone never form a
		// query.
		if (qsS.length() < 2) return null;
		// Appending qsStat after qsS places the "&"-prefixed filters behind all parameters.
		qsS.append(qsStat);
		return new String[] { qsS.toString() };
	}

	/**
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#_modifyQueryParamsWithResult(HashMap, List, STL)
	 */
	protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL, STL log) throws Exception {
		// Do nothing!
	}
	
}
