/*
 * Translates a FindFolders stored query into one FHIR search string for the resource named by the
 * static ListResourceHandler. _writeQueryString delegates to _queryList, which turns
 * $XDSFolderStatus into an optional status filter. It then appends the update-time range, patient
 * id, full text and code list through the inherited _appendValue and puts the status filter last.
 * The handler also maps query parameter names to element names under the XdsOnFhir configuration
 * and supplies ListResource status codes.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.FhirQueryValue;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.folder.ListResourceHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.dstu3.model.ListResource;

public class FindFolderQuery extends BaseXds2FhirQuery {
	public static String StoredQueryID = "urn:uuid:958f3006-baad-4929-a4de-ff1114824431";
	private static final ListResourceHandler folderReader = new ListResourceHandler();
	
	@SuppressWarnings("unused")
	protected FindFolderQuery(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}

	/**
	 * 
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#getFhirQueries(com.lanbelor.translog.log.msg.STL, com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir)
	 */
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		// Each call returns one new query bound to the caller's log and configuration.
		BaseXds2FhirQuery[] queryA = new BaseXds2FhirQuery[1];
		queryA[0] = new FindFolderQuery(log, cfg);
		return queryA;
	}

	protected FindFolderQuery(String _StoredQueryID) {
		super(_StoredQueryID);
	}

	public FindFolderQuery() {
		super(StoredQueryID);
	}

	/**
	 * Returns the FHIR Resource Name.
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#_getResourceName()
	 */
	protected String _getResourceName() {
		return folderReader.getResourceName();
	}

	/**
	 * Tranlate Stored Query Element Name into FHIR Element name!
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#_getElementNameByQueryParameterName(java.lang.String, com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir)
	 */
	protected String _getElementNameByQueryParameterName(String qname, XdsOnFhir cfg) {
		return folderReader.getElementNameByQueryParameterName(qname, cfg);
	}

	/**
	 * Builds the query string for the SQ FindFolders.
	 * @see com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery#_writeQueryString(java.util.HashMap, java.util.List)
	 */
	protected String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {
		return _queryList(queryParams, resultL);
	}

	/**
	 * Implements the SQ FindFolders.
	 * 
	 * @param queryParams
	 * @return
	 * @throws Exception
	 */
	private String[] _queryList(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception {
		// Status follows the same rule as for documents: both statuses or neither adds nothing,
		// and one alone adds that status code.
		String[] tmp = queryParams.get("$XDSFolderStatus");
		boolean isApproved = containsQueryFilter(tmp, "Approved");
		boolean isDeprecated = containsQueryFilter(tmp, "Deprecated");
		// The element name is resolved with the instance's configuration from getXdsOnFhir.
		String entryStatusName = folderReader.getElementNameByQueryParameterName("$XDSFolderStatus", getXdsOnFhir());
		
		StringBuffer qsStat = new StringBuffer();
		log.debug(" isApproved:" + isApproved + " isDeprecated:" + isDeprecated);
		if (isApproved && isDeprecated) {
			// Do nothing Ok is ok!
		} else if (isApproved) {
				// The code comes back as a ListResource.ListStatus and is written with toCode(),
				// giving "&" + element name + "=" + code.
				ListResource.ListStatus stat = folderReader.getFhirCodeForObjectStatus("Approved"); 
				qsStat.append("&" + entryStatusName + "=" + stat.toCode());
		} else if (isDeprecated) {
			ListResource.ListStatus stat = folderReader.getFhirCodeForObjectStatus("Deprecated"); 
			qsStat.append("&" + entryStatusName + "=" + stat.toCode());
		}
		
		//call generic implementation
		StringBuffer qsS = new StringBuffer();
		// From uses "gte" and To uses "lt", so the update-time range includes its start and
		// excludes its end.
		_appendValue(qsS, queryParams, "$XDSFolderLastUpdateTimeFrom", null, FhirQueryValue.DATE_FROM_TYPE);
		_appendValue(qsS, queryParams, "$XDSFolderLastUpdateTimeTo", null, FhirQueryValue.DATE_TO_TYPE);
		_appendValue(qsS, queryParams, "$XDSFolderPatientId", "Patient/", FhirQueryValue.STRING_TYPE);
		
		_appendValue(qsS, queryParams, "$XDSFolderFullText", null, FhirQueryValue.AS_IT_IS_TYPE);
		// Folder codes use CODE_TYPE, so each "code^^scheme" value becomes "scheme|code".
		_appendValue(qsS, queryParams, "$XDSFolderCodeList", null, FhirQueryValue.CODE_TYPE);

		// As in FindDocumentsQuery, the method returns null when no parameter was written, so the
		// status filter alone never forms a query.
		if (qsS.length() < 2) return null;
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
