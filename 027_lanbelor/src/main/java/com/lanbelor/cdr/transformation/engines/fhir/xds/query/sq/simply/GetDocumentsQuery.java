/*
 * Turns a document-entry stored query into a FHIR search string for document references. The
 * public constructor passes the stored-query ID to the base class, and getFhirQueries returns one
 * new instance built with the log and configuration. _writeQueryString hands the parameter map to
 * _queryDocumentReferences. That method uses the entry-type filter and the ID parameters to decide
 * whether attachment size and hash must be missing, present or unconstrained, then appends the
 * supported filters. Resource and element names come from one shared DocumentReferenceHandler.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.document.DocumentReferenceHandler;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.List;

public class GetDocumentsQuery extends BaseXds2FhirQuery
{		
	public static String StoredQueryID="urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
	protected static final DocumentReferenceHandler documentReader=new DocumentReferenceHandler();
	
	
	public GetDocumentsQuery()
	{
		super(StoredQueryID);
	}
	protected GetDocumentsQuery(STL log,XdsOnFhir cfg)
	{
		super(log, cfg);
	}
	
	@Override
	public BaseXds2FhirQuery[] getFhirQueries(STL log,XdsOnFhir cfg)
	{
		return new BaseXds2FhirQuery[]{new GetDocumentsQuery(log, cfg)};
	}
	@Override
	protected String _getResourceName()
	{
		return documentReader.getResourceName();
	}	
	@Override
	protected String[] _writeQueryString(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception
	{
		return _queryDocumentReferences(queryParams,resultL);
	}
	@Override
	protected String _getElementNameByQueryParameterName(String qname, XdsOnFhir cfg)
	{
		return documentReader.getElementNameByQueryParameterName(qname, cfg);
	}

	@Override
	protected void _modifyQueryParamsWithResult(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL, STL log) throws Exception {}
	
	private String[] _queryDocumentReferences(HashMap<String, String[]> queryParams, List<BaseFHIRResource<?>> resultL) throws Exception
	{
		String[] DocType=queryParams.get("$XDSDocumentEntryType");
		// Both flags stay false when the type filter holds neither value, and then no size or hash
		// condition is added.
		boolean isOnDemand=containsQueryFilter(DocType,"urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248");
		boolean isStable=containsQueryFilter(DocType,"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1");
		
		
		//if no type is given then it is a stable entry as this is the default
		if(DocType==null || DocType.length==0)isStable=true;
		//if id or entryid or lid is given, then search every type
		if(queryParams.containsKey("$XDSDocumentEntryEntryUUID") || queryParams.containsKey("$XDSDocumentEntryUniqueId") || queryParams.containsKey("$XDSDocumentEntryLid"))
		{
			isStable=true;isOnDemand=true;
		}						
		StringBuffer qsSizeHash=new StringBuffer();
		// Example: a type filter holding only the isOnDemand value gives isOnDemand=true and
		// isStable=false, so both attachment fields must be missing. With no type filter only
		// isStable is set, so both must be present.
		if(isOnDemand && isStable)
		{
			//both types requested: no restriction on size and hash
		}
		else if(isOnDemand)
		{
			qsSizeHash.append("&content.attachment.size:missing=true");
			qsSizeHash.append("&content.attachment.hash:missing=true");
		}
		else if(isStable)
		{
			qsSizeHash.append("&content.attachment.size:missing=false");
			qsSizeHash.append("&content.attachment.hash:missing=false");
		}
		
		//replace the 'urn:uuid:' from lid
		String[] tmp=queryParams.get("$XDSDocumentEntryLid");
		if(tmp !=null && tmp.length>0)
		{
			// The array taken from the map is changed in place, so the caller's map sees the
			// stripped values even before the put. Every occurrence of the prefix in a value is
			// removed.
			for(int i=0;i<tmp.length;i++)tmp[i]=tmp[i].replaceAll("urn:uuid:", ""); 
			queryParams.put("$XDSDocumentEntryLid", tmp);
		}
		StringBuffer qsS=new StringBuffer();		
		_appendValue(qsS, queryParams, "$XDSDocumentEntryFormatCode",null , 1);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryConfidentialityCode",null, 1);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryLid",null, 9);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryEntryUUID","urn:ihe:iti:xds:2017:docid",9);
		_appendValue(qsS, queryParams, "$XDSDocumentEntryUniqueId","urn:ihe:iti:xds:2017:docuid",11);
				
		// If no filter was appended the method returns null instead of a query string; the size
		// and hash part alone never makes a query.
		if(qsS.length()<2)return null;
		qsS.append(qsSizeHash);
		return new String[]{qsS.toString()};
	}
	
	
}
