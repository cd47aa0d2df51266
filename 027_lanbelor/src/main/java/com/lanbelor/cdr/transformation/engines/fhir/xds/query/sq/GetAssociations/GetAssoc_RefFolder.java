/*
 * Builds one FHIR search for List resources whose association-target reference path contains any
 * requested $uuid, with the urn:uuid: prefix removed. ListResourceHandler supplies the resource
 * name and the element-name mapping. _writeQueryString delegates to _queryList, which stores the
 * stripped values under "<path>:contains" and appends only that parameter. Unlike the
 * DocumentReference variant, no association-type filter is added.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.folder.ListResourceHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetAssoc_RefFolder extends BaseXds2FhirQuery {
	/**
	 * Static, so one handler serves every instance; it is used only for name lookups and its
	 * reference path.
	 */
	private static final ListResourceHandler folderReader = new ListResourceHandler();

	protected GetAssoc_RefFolder(STL log, XdsOnFhir cfg) {
		super(log, cfg);
	}

	@Override
	public BaseXds2FhirQuery[] getFhirQueries(STL log, XdsOnFhir cfg) {
		// Returns a new instance bound to the given log and configuration.
		return new BaseXds2FhirQuery[] { new GetAssoc_RefFolder(log, cfg) };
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

		String[] qvalues = queryParams.get("$uuid");
		// Without $uuid no search string is produced and the map is left unchanged.
		if (qvalues == null) {
			return null;
		}
		// The copy keeps the $uuid entry in the map unchanged; only the new array is stripped.
		String[] tmp = new String[qvalues.length];
		if (tmp != null) {
			for (int i = 0; i < tmp.length; i++) {
				// Example: "urn:uuid:abc" becomes "abc"; every literal occurrence of the prefix is
				// removed.
				tmp[i] = qvalues[i].replaceAll("urn:uuid:", "");
			}

			queryParams.put(ListResourceHandler.getPathForAssocTargetReference() + ":contains", tmp);
		}

		StringBuffer qsS = new StringBuffer();
		_appendValue(qsS, queryParams, ListResourceHandler.getPathForAssocTargetReference() + ":contains", null, 7);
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
