/*
 * Builds one FHIR search for List resources whose identifier equals the requested $uuid values.
 * ListResourceHandler supplies the resource name and the mapping from parameter names to element
 * names. _writeQueryString delegates to _queryList, which stores $uuid under the literal key
 * "List?identifier" and appends just that parameter. No parameters are changed based on earlier
 * results.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.folder.ListResourceHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetAssoc_RefAssoc extends BaseXds2FhirQuery {
	/**
	 * Static, so one handler serves every instance; it is used only for resource-name and
	 * element-name lookups.
	 */
	private static final ListResourceHandler folderReader = new ListResourceHandler();

	protected GetAssoc_RefAssoc(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}

	@Override
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		// Returns a new instance rather than this, so each call gets its own query object bound to
		// the given log and configuration.
		return new BaseXds2FhirQuery[] { new GetAssoc_RefAssoc(log, cfg) };
	}

	@Override
	protected String _getResourceName() {
		return folderReader.getResourceName();
	}

	@Override
	protected String _getElementNameByQueryParameterName(String qname, XdsOnFhir cfg) {
		return folderReader.getElementNameByQueryParameterName(qname, cfg);
	}

	@Override
	protected String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL)
			throws Exception {
		return _queryList(queryParams, resultL);
	}

	private String[] _queryList(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL)
			throws Exception {

		// The values are used as sent, including any urn:uuid: prefix, unlike the reference
		// lookups that strip it. If $uuid is absent, nothing is stored under the identifier key
		// before the append.
		String[] tmp = queryParams.get("$uuid");
		if (tmp != null) {
			queryParams.put("List?identifier", tmp);
		}

		StringBuffer qsS = new StringBuffer();
		_appendValue(qsS, queryParams, "List?identifier", null, 7);
		return new String[] { qsS.toString() };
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
