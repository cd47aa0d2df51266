/*
 * Runs an ebXML stored query against FHIR persistence and renders the outcome as an
 * AdhocQueryResponse. query parses the request with XDS3StoredQueryReader and picks the handler
 * registered under its stored query ID. It then runs the handler's FHIR sub-queries in order, so
 * later sub-queries see the results and parameters left by earlier ones, and lets the handler
 * post-process the combined list. createQueryResponse reads isLeafClass, which query sets. For
 * ObjectRef output, query must therefore run on the same instance first.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.query;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAll.GetAllQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetAssociations.GetAssocQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetDocumentsAndAssociations.GetDocsAndAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetFolderAndContents.GetFolderAndContent;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetFoldersForDocument.GetFoldersForDocument;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetRelatedDocuments.GetRelatedDocuments;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetSubmissionSetAndContents.GetSubsetAndContentQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.GetSubmissionSets.GetSubsetQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.MPQ.FindDocumentsMPQ;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.MPQ.FindFoldersMPQ;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXds2FhirQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.BaseXdsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.FindDocumentsByReferenceIdQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.FindDocumentsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.FindFolderQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.FindSubmissionSetQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetDocumentsQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.simply.GetFolderQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class XDS2FHIRQuery {
	//Key = Stored Query ID (Oasis)
	public static HashMap<String, BaseXdsQuery>	sqH = new HashMap<String, BaseXdsQuery>();
	
	private XdsOnFhir 							cfg = null;
	
    /**
     * Read by createQueryResponse: true writes each resource's full ebXML, false writes only an
     * ObjectRef. query sets it to false when the request's returnType is ObjectRef.
     */
    private boolean                         	isLeafClass = true;

	
	static {
		// Each handler is stored under its own stored query ID. If two handlers reported the same
		// ID, the later _init call would replace the earlier one in the map.
		_init (new GetDocumentsQuery());		
		_init (new GetFolderQuery());
		_init (new FindDocumentsQuery());		
		_init (new FindSubmissionSetQuery());
		_init (new FindFolderQuery());
	
		_init (new GetAllQuery());
		_init (new GetSubsetQuery());
		
		_init (new GetSubsetAndContentQuery());
		_init (new GetFolderAndContent());
		_init (new GetAssocQuery());
		_init (new GetDocsAndAssoc());
		_init (new FindFoldersMPQ());
		_init (new FindDocumentsMPQ());
				
		_init (new GetRelatedDocuments());
		_init (new GetFoldersForDocument());
		
		//additional extensions
		_init (new FindDocumentsByReferenceIdQuery());
	}

	public XDS2FHIRQuery(XdsOnFhir config) {
		super();
		cfg = config;
	}

	private static void _init (BaseXdsQuery x) {
		sqH.put(x.getStoredQueryID(), x);
	}
	
	/**
	 * Returns the handler-modified list that createQueryResponse serialises. Association resources
	 * extracted from a sub-query's results are added to the list before those results.
	 */
	public List<BaseFHIRResource<?>> query (STL log, Element xmlelements, PersistanceEngine fetcher) throws Exception {
		XDS3StoredQueryReader 			reader 	= new XDS3StoredQueryReader (log, xmlelements);
		HashMap<String, String[]>		queryParams = reader.parseQueryParams();
		String							sqID		= reader.getStoredQueryID();
		String                          returnType  = reader.getReturnType();
		// The comparison is exact and case-sensitive; any other value, including an empty one,
		// keeps full object output.
		if("ObjectRef".equals(returnType)){
			isLeafClass = false;
		}

		BaseXdsQuery					cl = sqH.get(sqID);
		// Only IDs registered in the static block are answered; any other ID fails the whole
		// request.
		if (cl == null) {
			throw new Exception ("Not impelemnted SQ-ID:"+sqID);
		}

		log.startPart(cl.getClass(), sqID);
		
		// The handler may rewrite the parsed parameters before any sub-query builds its strings.
		queryParams = cl.modifyQueryParams(queryParams);
		
		BaseXds2FhirQuery []			querys = cl.getFhirQueries(log, cfg);
		// Both values are -1 when the request did not carry them or they could not be parsed.
		int                             startIndex  = reader.getStartIndex();
	    int								maxResults  = reader.getMaxResults();


		// Author loading stays off for every fetch this method makes.
		boolean loadAuthor = false;
		boolean throwAuthorExceptionIfNotExists = false;
		List<BaseFHIRResource<?>> resultL	   = new ArrayList<BaseFHIRResource<?>>(); 
		for (BaseXds2FhirQuery query : querys) {
			
			log.startPart(query.getClass(),"");
			// The sub-query receives the results collected so far, so its query strings can depend
			// on earlier sub-queries.
			String[] queryStrings =  query.writeQueryString(queryParams,resultL, startIndex, maxResults);
			List<BaseFHIRResource<?>> queryResultL = new ArrayList<BaseFHIRResource<?>>();
			// A null array means this sub-query fetches nothing, but its hooks below still run on
			// the empty result list.
			for (int i=0;queryStrings!=null && i<queryStrings.length;i++) {
				log.debug("QueryString["+i+"]:"+queryStrings[i]+":");
				// Strings of length 0 or 1 are treated as empty and skipped.
				if (queryStrings[i].length()<=1){
					log.debug("empty QueryString -> next !");
					continue;
				}
				else if (queryStrings[i].startsWith(query.getResourceName())){
					// A string that starts with the resource name is fetched as a resource URL.
					// Any other string is run as a search against that resource name.
					fetcher.selectResourceByUrlWithoutNameMapping(queryResultL, queryStrings[i], log, loadAuthor, throwAuthorExceptionIfNotExists);
				}
				else
					fetcher.selectByQueryWithoutNameMapping(queryResultL, query.getResourceName(), queryStrings[i],  log, loadAuthor, throwAuthorExceptionIfNotExists);
			}

			//Includes
			if (query.includeAssocs()){
				// Associations come from extensions on this sub-query's raw results and go into
				// resultL directly, bypassing modifyResult.
				List<BaseFHIRResource<?>> assocResultL = _includeAssocs (queryResultL,log);
				
				log.debug("include "+assocResultL.size()+" Assocs.");
				Iterator<BaseFHIRResource<?>> AssocsIterator = assocResultL.iterator(); 
				while (AssocsIterator.hasNext()) {
					BaseFHIRResource<?> baseFHIRResource = (BaseFHIRResource<?>) AssocsIterator.next();
					log.addContent(STLLevel.DEBUG,new STLXmlElemContent(baseFHIRResource.getEbxmlByteAAsElement(),baseFHIRResource.getResourceType().toString()+" ID:"+baseFHIRResource.getEbxmlUUID()));
				}
				resultL.addAll(assocResultL);
			}
			
			// Parameters are updated from the raw results before modifyResult runs, and the
			// following sub-queries see that updated map.
			query.modifyQueryParamsWithResult(queryParams, queryResultL,log);
			// modifyResult may return null; the sub-query then adds nothing to resultL.
			queryResultL = query.modifyResult(queryResultL,log, queryParams);
			if (queryResultL!=null) {
				log.debug ("Found "+query.getResourceName()+" rows:"+queryResultL.size());
				Iterator<BaseFHIRResource<?>> resultIterator =  queryResultL.iterator();
				while (resultIterator.hasNext()) {
					BaseFHIRResource<?> baseFHIRResource = (BaseFHIRResource<?>) resultIterator.next();
					log.addContent(STLLevel.DEBUG,new STLContentString(baseFHIRResource.toJsonString(),baseFHIRResource.getResourceType().toString()+" ID:"+baseFHIRResource.getEbxmlUUID()));
				}
				resultL.addAll(queryResultL);
			}

			log.stopActPart();
		}

		// Closes the part opened for the handler; each sub-query part is already closed inside the
		// loop.
		log.stopActPart();
		
		// The handler gets a final pass over the combined results of all sub-queries.
		resultL = cl.modifyResult(resultL,log, queryParams);

		return resultL;
	}
	
	/**
	 * Concatenates the association resources extracted from each resource in list order.
	 * Duplicates are kept.
	 */
	private List<BaseFHIRResource<?>> _includeAssocs(List<BaseFHIRResource<?>> list, STL log) throws Exception {
		log.debug("++Start includeAssocs");
		ArrayList<BaseFHIRResource<?>> resultAssocs = new ArrayList<BaseFHIRResource<?>>();
		Iterator<BaseFHIRResource<?>> it = list.iterator();
		while (it.hasNext()){
			BaseFHIRResource<?> baseFHIRResource = (BaseFHIRResource<?>) it.next();
			List<BaseFHIRResource<?>> tmpL = baseFHIRResource.extractAssociationExtension(log);
			resultAssocs.addAll(tmpL);
		}
		
		log.debug("--Stop includeAssocs");
		return resultAssocs;
	}
	
	/**
	 * Opens a response with Success status and an open RegistryObjectList; _createQueryFooter
	 * closes both elements.
	 */
	private byte[] _createQueryHeader() throws Exception {
		String s = "<AdhocQueryResponse status=\"urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success\" xmlns=\"urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0\"> " +
		           "<rim:RegistryObjectList xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">";
		return s.getBytes("UTF-8");
		
	}
	private byte[] _createQueryFooter() throws Exception {
		String s = " </rim:RegistryObjectList></AdhocQueryResponse>";
		return s.getBytes("UTF-8");
	}

	/**
	 * A null list still yields a well-formed response with an empty RegistryObjectList between
	 * header and footer.
	 */
	public byte[] createQueryResponse (List<BaseFHIRResource<?>> list, STL log) throws Exception {
		ByteArrayOutputStream 	bout = new ByteArrayOutputStream();
		
		bout.write(_createQueryHeader());

		boolean addScore = true;
		if (list!=null) {
			Iterator<BaseFHIRResource<?>> it = list.iterator();
			while (it.hasNext()){
				BaseFHIRResource<?> baseFHIRResource = (BaseFHIRResource<?>) it.next();
                byte []             data = null;
				if(isLeafClass){
					// ExtensionDt resources are written without a score slot.
					if(addScore==true && baseFHIRResource.getResourceType()!=ResourceType.ExtensionDt){
						String score = baseFHIRResource.getSearchScore();
						// The slot is set before getEbxmlByteA is read, so any change it makes to
						// the ebXML form appears in the bytes written.
						baseFHIRResource.setSearchScoreAsSlot(score,log);			
					}
					data = baseFHIRResource.getEbxmlByteA();
				}
                else{
                    // ObjectRef mode writes only the UUID as the id attribute.
                    data = new String("<rim:ObjectRef id='"+baseFHIRResource.getEbxmlUUID()+"' />").getBytes("UTF-8");
                }
				bout.write(data);
			}
		} 
		
		bout.write(_createQueryFooter());
		
		byte []		result = bout.toByteArray();
		
		return result;
	}
}
