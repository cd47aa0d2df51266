/*
 * Turns a folder stored query into a FHIR search string for List resources, using one shared
 * ListResourceHandler for the resource and element names. getFhirQueries returns one new instance
 * built with the log and configuration. _writeQueryString builds the search from the folder entry
 * UUID and unique ID parameters through the base _appendValue, and results are not fed back into
 * the parameters.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.folder.ListResourceHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetFolderQuery extends BaseXds2FhirQuery
{
	public static String StoredQueryID="urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4";
	protected static final ListResourceHandler folderReader=new ListResourceHandler();


	protected GetFolderQuery(STL log,XdsOnFhir cfg)
	{
		super(log, cfg);
	}
	
	public GetFolderQuery()
	{
		super(StoredQueryID);
	}
	
	@Override
	public BaseXds2FhirQuery[] getFhirQueries(STL log,XdsOnFhir cfg)
	{
		return new BaseXds2FhirQuery[]{new GetFolderQuery(log, cfg)};
	}

	@Override
	protected String _getResourceName()
	{
		return folderReader.getResourceName();
	}
	@Override
	protected String _getElementNameByQueryParameterName(String qname, XdsOnFhir cfg)
	{
		return folderReader.getElementNameByQueryParameterName(qname, cfg);
	}
	@Override
	protected String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception
	{
		return _queryList(queryParams,resultL);
	}
	
	@Override
	protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL, STL log) throws Exception{}
	
	
	
	
	private String[] _queryList(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception
	{
		StringBuffer qsS=new StringBuffer();
		_appendValue(qsS, queryParams, "$XDSFolderEntryUUID","urn:ihe:iti:xds:2017:folid",9);
		_appendValue(qsS, queryParams, "$XDSFolderUniqueId","urn:ihe:iti:xds:2017:foluid",11);
		
		// Unlike the document query there is no null return: the single string is returned even
		// when it is empty.
		return new String[]{qsS.toString()};
	}
}
