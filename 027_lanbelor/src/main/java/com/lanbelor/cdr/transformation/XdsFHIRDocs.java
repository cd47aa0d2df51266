/*
 * Maps each kind of XDS transaction onto CDR persistence through a web service endpoint that is
 * asked for JSON. Submit, update and attachment requests are parsed and stored. Query and retrieve
 * requests are answered from the store, and delete and remove requests become entity deletions.
 * Each public operation first resolves the XdsOnFhir config from the handler the transaction is
 * currently executing. It then passes that config to a private worker, which builds a fresh
 * CDRPersistanceEngine from the transaction log, the CDR WSE and the config. The local community
 * and its repository unique ID are looked up again on each call that needs them.
 */
package com.lanbelor.cdr.transformation;

import com.lanbelor.cdr.transformation.engines.XDS2FHIRTransformator;
import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.XDS2FHIRQuery;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.MyFHIRContainer;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.retrieve.XDSRetrieve;
import com.lanbelor.cdr.transformation.engines.persistance.cdr.CDRPersistanceEngine;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.resource.endpoint.WSEConnectPropertyImpl;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.xds.parser.XdsObjectReader;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class XdsFHIRDocs extends XdsFHIRBase{
	static{
		// Registers the class with the code system class model under its simple name when the
		// class is loaded, so config entries can refer to it by that name.
		COBClassModel.instance().addClassDef(XdsFHIRDocs.class.getSimpleName(),XdsFHIRDocs.class,"XdsFHIRDocs to FHIR resources");
	}
	/**
	 * Both config values are found by their index name ("cdrWSE" and "XdsOnFhir") on the executing
	 * handler, falling back to its parents as COB_AND_PARENTS selects.
	 */
	private static final COBCfg<WSE> cdrWSECfg=new COBCfg<WSE>(new COBIteratorFilterIndexed("cdrWSE"),SusiHandlerImpl.class,
			COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, WSE.class, null, true, "cdr wse for the XdsFHIRObj");

	private static final COBCfg<XdsOnFhir> xdsCodeObjectCfg=new COBCfg<XdsOnFhir>(new COBIteratorFilterIndexed("XdsOnFhir"),SusiHandlerImpl.class,
			COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, XdsOnFhir.class, null, true, "XDS Fhir config");

	private static final long serialVersionUID = 1L;
	/**
	 * A single transformer is held statically and used by every parse, store and delete call made
	 * through this class.
	 */
	private static  XDS2FHIRTransformator transformer=new XDS2FHIRTransformator();
	public static void init(){
		XdsOnFhir.init();
	}

	/**
	 * Takes the configured CDR WSE and puts an "Accept" connect property that yields
	 * "application/json" into its connection properties before returning it. The put acts on the
	 * object the config hands back, so each call sets the same "Accept" key again.
	 * CodeSystemException from the lookup becomes UnableToAccessConfigEntry, carrying the
	 * handler's config hierarchy.
	 */
	public WSE cdrWSE(XdsTransactionInstance trans)throws SException{
		try {
			WSE cdrwse = cdrWSECfg.value(trans.actHandlerExecuted());
			

			// The property ignores its inputs and returns the same header name and value every
			// time.
			WSEConnectPropertyImpl val=new WSEConnectPropertyImpl(){
				@Override
				public String key() {
						return "Accept";
					}
				@Override
				public String value(Object inputData,Object stl) throws Exception{
						return "application/json";
					}
			};
			cdrwse.connectionProperties().connectProperties().put("Accept", val);
			
			return cdrwse;
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
	}
	/**
	 * Same lookup and error mapping as cdrWSE, but it returns the XdsOnFhir settings that drive
	 * transformation, query and persistence.
	 */
	private XdsOnFhir _getXDSCodeObject(XdsTransactionInstance trans) throws SException{
		try {
			return xdsCodeObjectCfg.value(trans.actHandlerExecuted());
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
	}

	/**
	 * Update uses the same store path as submit. An SException passes through unchanged so its
	 * original info is kept, and any other failure becomes IHE_XDSRegistryMetadataError.
	 */
	@Override
	public void update(XdsTransactionInstance trans,  XdsFHIRObj xdsFhir) throws SException{
		try {
			_store(trans,_getRepositoryUniqueID(trans),_getXDSCodeObject(trans));
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		
	}

	/**
	 * Deletes stored document binaries; errors are mapped as in update.
	 */
	@Override
	public void removeBinary(XdsTransactionInstance trans, XdsFHIRObj xdsFhir) throws SException{
		try {
			_removeDocuments(trans,_getXDSCodeObject(trans));
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		
	}

	/**
	 * Deletes the metadata entities named in the request; errors are mapped as in update.
	 */
	@Override
	public void delete(XdsTransactionInstance trans, XdsFHIRObj xdsFhir) throws SException{
		try {
			_deleteMetadata(trans,_getXDSCodeObject(trans));
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		
	}

	/**
	 * With exactly one repository in the community, that repository is used whatever the handler's
	 * attributes say. Otherwise the handler attribute "repoUniqueID" selects one by ID. For
	 * example, with two repositories the attribute decides which one is used. Any failure inside
	 * the try, including the one raised for a missing attribute, surfaces as
	 * NoXdsRepositoryForLocalCommunity wrapping the cause.
	 */
	protected XdsRepositoryResource _getXDSRepositoryResource(Community  community ,SusiHandler handler) throws SException{
		XdsRepositoryResource repoResource=null;
		try {
			if(community.repositories().size()==1){
				repoResource=community.repositories().get(0);
			}
			else {
				repoResource=community.repository(handler.getAttrValNotNull("repoUniqueID"));
				if(handler.getAttrValNotNull("repoUniqueID")==null){
					throw new SException(SExceptionInfoXDS.NoXdsRepositoryForLocalCommunity,"Missing Attribute 'repoUniqueID' for hanlder ("+handler.getKey()+")",handler.buildCfgHierarchyInfo());
				}
			}
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.NoXdsRepositoryForLocalCommunity,handler.buildCfgHierarchyInfo(),e);
		}
		// Reached when the lookup by ID found no matching repository.
		if(repoResource==null){
			throw new SException(SExceptionInfoXDS.NoXdsRepositoryForLocalCommunity,"Can't find Repository for local Community ("+community.communityID()+")",handler.buildCfgHierarchyInfo());
		}
		return repoResource;
	}
	
	
	/**
	 * A Community resolved up the handler hierarchy takes precedence. Only when none is found does
	 * the local community of a Communities entry get used. Any exception, including from
	 * localCommunityNN, becomes NoLocalCommunityConfigured.
	 */
	private Community _getLocalXDSCommunity(SusiHandler handler) throws SException{
		try {
			// try local first
			Community community = handler.filter().resolveHierarchical(new COBIteratorFilterClass(Community.class));
			if(community!=null){
				return community;
			}
			// fall back to communities
			return handler.filter().<Communities>resolveHierarchical(new COBIteratorFilterClass(Communities.class)).localCommunityNN();
		}catch(Exception e){
			throw new SException(SExceptionInfo.NoLocalCommunityConfigured,e.getMessage(),handler.buildCfgHierarchyInfo(),e);
		}
		
	}
	
	/**
	 * Resolves the community first, then its repository, both for the handler currently executing.
	 */
	private String _getRepositoryUniqueID(XdsTransactionInstance trans) throws SException{
		Community c=_getLocalXDSCommunity(trans.actHandlerExecuted());
		XdsRepositoryResource rep=_getXDSRepositoryResource(c,trans.actHandlerExecuted());
		return rep.repositoryUniqueId();
	}
	
	/**
	 * The repository ID and config are resolved before _store runs, so config errors surface
	 * before any parsing.
	 */
	@Override
	public void submit(XdsTransactionInstance trans,  XdsFHIRObj xdsFhir) throws SException{
		try {
			_store(trans,_getRepositoryUniqueID(trans),_getXDSCodeObject(trans));
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		
	}
	/**
	 * Same store path as submit, but general failures map to the repository metadata error instead
	 * of the registry one.
	 */
	@Override
	public void submitAttachment(XdsTransactionInstance trans,  XdsFHIRObj xdsFhir) throws SException{
		try {
			_store(trans,_getRepositoryUniqueID(trans),_getXDSCodeObject(trans));
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		
	}
	/**
	 * The query worker writes its own SOAP response.
	 */
	@Override
	public void query(XdsTransactionInstance trans,  XdsFHIRObj xdsFhir) throws SException{
		try {
			_query(trans,_getXDSCodeObject(trans));
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		
	}
	/**
	 * The retrieve worker writes its own SOAP response with attachments; general failures map to
	 * the repository metadata error.
	 */
	@Override
	public void retrieve(XdsTransactionInstance trans,  XdsFHIRObj xdsFhir) throws SException{
		try {
			_retrieve(trans,_getXDSCodeObject(trans));
		}catch(SException e){
			throw e;
		}catch(Exception e){
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		
	}
	
	/**
	 * The query runs against the SOAP request body root and yields a list of resources. These are
	 * serialized to bytes, then parsed back into a DOM so that the root element can be set as the
	 * SOAP response.
	 */
	private void _query(XdsTransactionInstance trans,XdsOnFhir cfg) throws Exception{
		WSE wse=cdrWSE(trans);
		CDRPersistanceEngine fetcher= new CDRPersistanceEngine(trans.stl(),wse,cfg);
		XDS2FHIRQuery query=new XDS2FHIRQuery(cfg);
		List<BaseFHIRResource<?>> list=query.query(trans.stl(),trans.data().soapRqBodyRootElem(), fetcher);
		byte[] data=query.createQueryResponse(list,trans.stl());
		trans.data().createSetSoapRsp(new XmlReader().read(data).getDocumentElement(),trans.stl());
	}
	
	
	private void _deleteMetadata(XdsTransactionInstance trans,XdsOnFhir cfg) throws Exception{
		WSE wse=cdrWSE(trans);
		CDRPersistanceEngine fetcher= new CDRPersistanceEngine(trans.stl(),wse,cfg);
		// The UUIDs of the object references in the request body select the metadata entities to
		// delete.
		List<String> ebxmlUUIDList=XdsObjectReader.getObjectRefs(trans.data().soapRqBodyRootElem());
		transformer.deleteMetadataEntities(ebxmlUUIDList,fetcher,trans.stl());
	}
	
	private void _removeDocuments(XdsTransactionInstance trans,XdsOnFhir cfg) throws Exception{
		WSE wse=cdrWSE(trans);
		CDRPersistanceEngine fetcher= new CDRPersistanceEngine(trans.stl(),wse,cfg);
		// The document delete requests from the body are removed against this node's local
		// repository unique ID.
		Map<String,String> docUniqueIDMap=XdsObjectReader.getDeleteDocumentRequests(trans.data().soapRqBodyRootElem());
		transformer.deleteBinaryEntities(docUniqueIDMap,_getRepositoryUniqueID(trans),fetcher,trans.stl());
	}
		

	/**
	 * Parsing must come before storeAsEntity, because the container it builds from the submission
	 * sets, documents, folders, associations and raw SOAP message is what gets written.
	 */
	private void _store(XdsTransactionInstance trans,String repositoryUniqueID,XdsOnFhir cfg) throws SException,Exception{
		WSE wse=cdrWSE(trans);
		CDRPersistanceEngine fetcher= new CDRPersistanceEngine(trans.stl(),wse,cfg);
		XdsSubmitRqParser parser=trans.submitRequestParser();

		MyFHIRContainer container=transformer.parse(parser.getSubSets(),parser.getDocs(),parser.getFodlers(),parser.getAssocs(),trans.data().soapRqMessage(),trans.stl(),fetcher,repositoryUniqueID,cfg);
		transformer.storeAsEntity(container,fetcher,trans.stl());
	}
	

	private void _retrieve(XdsTransactionInstance trans,XdsOnFhir cfg) throws SException,Exception{
		WSE wse=cdrWSE(trans);
		CDRPersistanceEngine fetcher= new CDRPersistanceEngine(trans.stl(),wse,cfg);
		
		XdsRetrieveRqParser parser=trans.retrieveRequestParser();
		
		// Starts empty and is filled by XDSRetrieve; whatever it holds afterwards is sent with the
		// SOAP response.
		List<SoapAttachment> attach=new ArrayList<SoapAttachment>();
		String myLocalrepositoryUniqueID=_getRepositoryUniqueID(trans);
		Document doc=new XDSRetrieve().retrieve(fetcher, parser, myLocalrepositoryUniqueID, attach, trans.stl());
		trans.data().createSetSoapRsp(doc.getDocumentElement(),trans.stl(),attach);
	}
	
	
}
