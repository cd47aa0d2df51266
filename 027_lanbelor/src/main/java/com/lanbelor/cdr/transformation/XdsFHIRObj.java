/*
 * Wraps a FHIRRestClient bound to the CDR WSE and forwards create, update, delete and read calls
 * to it. The shorter overloads fill the optional conditional arguments with null. The client is
 * built once in a constructor. One constructor resolves the WSE from the "cdrWSE" config of the
 * executing handler; the other takes the WSE and the set of HTTP response codes to treat as
 * success from its caller.
 */
package com.lanbelor.cdr.transformation;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.service.handler.SusiHandlerImpl;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class XdsFHIRObj {

	private static final COBCfg<WSE> cdrWSECfg=new COBCfg<WSE>(new COBIteratorFilterIndexed("cdrWSE"),SusiHandlerImpl.class,
			COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, WSE.class, null, true, "cdr wse for the XdsFHIRObj");



	private WSE cdrWSE=null;
	private FHIRRestClient client;
	
	/**
	 * A config lookup failure becomes UnableToAccessConfigEntry. The client here is given null for
	 * the success response codes.
	 */
	public XdsFHIRObj(XdsTransactionInstance trans) throws SException {
		try {
			cdrWSE = cdrWSECfg.value(trans.actHandlerExecuted());
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfoCDR.UnableToAccessConfigEntry,e.getMessage(),trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		// create receiver fhir client
		client=new FHIRRestClient(cdrWSE, trans.stl(),"Xds2FHIRClient",null,true);
	}


	
	/**
	 * No config lookup; the caller supplies the log, endpoint and success codes.
	 */
	public XdsFHIRObj(STL stl,WSE cdrWSE,Set<String> successHttpRspCodes) throws SException {
		this.cdrWSE = cdrWSE;
		// create receiver fhir client
		client=new FHIRRestClient(cdrWSE, stl,"Xds2FHIRClient",successHttpRspCodes,true);
	}
	



	public FHIRRestClient getClient() {
		return client;
	}



	List<JSONObject> resources=new ArrayList<JSONObject>();
	public void create(JSONObject resource) throws SException{
		create(resource,null);
	}
	
	/**
	 * The one-argument overload passes null for ifNonExists.
	 */
	public void create(JSONObject resource,String ifNonExists) throws SException{
		client.createResource(resource,ifNonExists);
	}

	public void update(JSONObject resource) throws SException{
		update(resource,null,null);
	}
	public void update(JSONObject resource,String ifMatchVersion,String condition) throws SException{
		client.updateResource(resource,ifMatchVersion,condition);
	}
	
	/**
	 * Passes null for both the resource type and the version to match.
	 */
	public void delete(String id) throws SException{
		delete(null,id,null);
	}
	public void delete(String resourceType,String id) throws SException{
		delete(resourceType,id,null);
	}
	public void delete(String resourceType,String id,String ifMatchVersion) throws SException{
		client.deleteResource(resourceType,id,ifMatchVersion);
	}
	
	public FHIRRestClient.FHIRRestRsp read(String resourceType,String id) throws SException{
		return read(resourceType,id,null,null);
	}
	/**
	 * Forwards the version and modified-since preconditions unchanged; the two-argument overload
	 * passes null for both.
	 */
	public FHIRRestClient.FHIRRestRsp read(String resourceType,String id,String ifNonMatchVersion,String ifModifiedSince) throws SException{
		return client.readResource(resourceType,id,ifNonMatchVersion,ifModifiedSince);
	}
	
	/**
	 * Has no body; each request has already been handed to the client when its method was called.
	 */
	public void commit() throws SException{
	}


}
