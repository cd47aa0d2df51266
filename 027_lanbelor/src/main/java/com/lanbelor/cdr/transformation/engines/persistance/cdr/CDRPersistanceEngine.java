/*
 * Persistence backend that maps the engine's select, delete, create and update calls onto a FHIR
 * REST server. It uses three FHIRRestClient instances, each built with the success HTTP codes that
 * the configuration gives for select, modify or delete. Creates and updates go through
 * clientModify, which can instead buffer them between _startTransaction and _submitTransaction.
 * Every JSON response passes through _toFHIRObjectFromCDRResponse, which copies any _score into an
 * extension, keeps only a known OperationOutcome issue code, and then parses the JSON with the
 * shared FHIR context into a DSTU3 Resource.
 */
package com.lanbelor.cdr.transformation.engines.persistance.cdr;

import com.lanbelor.cdr.transformation.engines.BaseResource2JSONObject;
import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentJSON;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.StringWriter;

import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.dstu3.model.codesystems.IssueType;
import org.hl7.fhir.instance.model.api.IBaseResource;

public class CDRPersistanceEngine extends PersistanceEngine
{
	/**
	 * Separate clients let each kind of request judge success by its own configured HTTP response
	 * codes; clientModify also holds the pending transaction state.
	 */
	private FHIRRestClient clientSelect=null;
	private FHIRRestClient clientModify=null;
	private FHIRRestClient clientDelete=null;

	private static final String SCORE_Field="_score";
	
	public CDRPersistanceEngine(STL log,WSE cdrWSE,XdsOnFhir cfg) throws Exception
	{
		super(cfg);
		clientSelect=new FHIRRestClient(cdrWSE,log,"Xds2FHIRClient",cfg.getSuccessSelectHttpRspCodes(log),true);
		clientModify=new FHIRRestClient(cdrWSE,log,"Xds2FHIRClient",cfg.getSuccessModifyHttpRspCodes(log),true);
		clientDelete=new FHIRRestClient(cdrWSE,log,"Xds2FHIRClient",cfg.getSuccessDeleteHttpRspCodes(log),true);
	}
	/**
	 * Reports the endpoint last used by clientSelect only, not that of the modify or delete
	 * clients.
	 */
	@Override protected WSE _getWSE()
	{
		return clientSelect.lastWse();
	}
	@Override protected void _startTransaction(STL log) throws Exception
	{
		clientModify.startTransaction();
	}
	/**
	 * Returns null without sending a request when nothing was buffered since _startTransaction.
	 */
	@Override protected Resource _submitTransaction(STL log) throws Exception
	{
		int cnt=clientModify.countTransactionEntries();
		log.debug("_submitTransaction countTransactionEntries:"+cnt);
		if(cnt<=0)return null;

		JSONObject value=clientModify.submitTransaction();
		log.addContent(STLLevel.DEBUG,new STLContentJSON(value,"_submitTransaction:"));
		return _toFHIRObjectFromCDRResponse(value,log);
	}
	/**
	 * A non-Bundle response is passed on as a whole, while for a Bundle each element of "entry" is
	 * handled; a Bundle with no entry array is left unchanged.
	 */
	private void _addScoreExtension(JSONObject value,STL log) throws JSONException
	{
		String resourceType=value.getString("resourceType");
		if("Bundle".equalsIgnoreCase(resourceType)==false)
		{
			// add _score if at single resource level
			_readAndAddScoreAsExtension(value,log);
		}else
		{
			// add _score for each entry of a bundle response
			JSONArray array=value.getJSONArray("entry");
			if(array==null)return;
			for(int i=0;i<array.length();i++)
			{
				JSONObject entry=array.getJSONObject(i);
				_readAndAddScoreAsExtension(entry,log);
			}
		}
	}
	private boolean _hasScore(JSONObject entry,STL log)
	{
		// reading attribute _score possibly unsupported otherwise we get error on JSONObject.get
		try
		{
			if(entry.has(CDRPersistanceEngine.SCORE_Field)==true)return true;
			return false;
		}catch(Exception e)
		{
			log.debug(e);
			return true;
		}
	}
	/**
	 * The score is read from the entry but written into its "resource" child, appending to an
	 * existing extension array. Example: {"_score":0.8,"resource":{}} gives resource.extension
	 * [{"url":"urn.spirit.query.score","valueString":0.8}].
	 */
	private void _readAndAddScoreAsExtension(JSONObject entry,STL log) throws JSONException
	{
		if(entry==null)return;
		if(_hasScore(entry,log)==false)return;
		Object score= entry.get(CDRPersistanceEngine.SCORE_Field);
		if(score==null)return;
		
		JSONObject resource=entry.getJSONObject("resource");
		JSONArray extension=resource.getJSONArray("extension");
		if(extension==null)
			extension=new JSONArray();
		JSONObject scoreO=new JSONObject();
		scoreO.put("url","urn.spirit.query.score");
		scoreO.put("valueString",score);
		extension.put(scoreO);
		resource.put("extension",extension);
	}
	/**
	 * Only the first issue is checked. Any exception, including a missing field, is logged at
	 * debug and swallowed, so this step never fails the caller.
	 */
	private void _checkOperationOutcomeIssueCode(JSONObject value,STL log)
	{
		try
		{
			String resourceType=value.getString("resourceType");
			if(!"OperationOutcome".equals(resourceType))return;
		
			JSONArray issueA= value.getJSONArray("issue");
			if(issueA==null || issueA.length()==0)return;
			JSONObject issue=issueA.getJSONObject(0);
			String c=issue.getString("code");
			
			issue.put("code","unknown");
			// validate issue.code is a known code - if this fails then the above code "unknown" is kept, otherwise the original code is restored
			IssueType.fromCode(c);
			
			issue.put("code",c);
		}catch(Exception e)
		{
			log.debug(e.getMessage());
		}
	}
	/**
	 * Encodes pretty-printed JSON, keeping the resource id and stripping version suffixes from
	 * references.
	 */
	private String _toJsonString(IBaseResource resource)
	{
		String value="";
		boolean stripVersion=true;
		value=BaseResource2JSONObject.fhirContext.newJsonParser().setPrettyPrint(true).setOmitResourceId(false).setStripVersionsFromReferences(stripVersion).encodeResourceToString(resource);
		return value;
	}
	/**
	 * The score step runs first and its failures are only logged. The JSON is then serialized to
	 * text and reparsed by the HAPI parser, and the result is cast to Resource.
	 */
	private Resource _toFHIRObjectFromCDRResponse(JSONObject value,STL log) throws JSONException
	{
		try
		{
			// add _score extension
			_addScoreExtension(value,log);
		}catch(Exception e)
		{
			log.debug("_toFHIRObjectFromCDRResponse:"+e.getMessage());
		}
		// check if we find a valid IssueCode in the OperationOutcome otherwise we will set a default one !!!
		_checkOperationOutcomeIssueCode(value,log);

		StringWriter sw=new StringWriter();
		value.write(sw);
		String data=sw.getBuffer().toString();
		IBaseResource resource=BaseResource2JSONObject.fhirContext.newJsonParser().parseResource(data);
		return (Resource)resource;
	}
	/**
	 * A response without JSON data yields null and skips both logging and conversion.
	 */
	private Resource _createBaseResourceFromResponse(FHIRRestClient.FHIRRestRsp rsp,STL log) throws Exception
	{
		if(rsp.jsonData()==null)return null;
		JSONObject value=rsp.jsonData();
		log.addContent(STLLevel.DEBUG,new STLContentJSON(value,"_createBaseResourceFromResponse:"));
		
		return _toFHIRObjectFromCDRResponse(value,log);
	}
	@Override protected Resource _selectPractitionerRoleByPractitionerReference(String reference,STL log) throws Exception
	{
		log.debug("_selectPractitionerRoleByPractitionerReference reference:"+reference);
		// Searches PractitionerRole by its "practitioner" parameter set to the given reference.
		FHIRRestClient.FHIRRestRsp rsp=clientSelect.readResourceByValue("PractitionerRole",reference,"practitioner",null,null);
		return _createBaseResourceFromResponse(rsp,log);
	}
	/**
	 * The delete is sent at once through clientDelete whatever isTransactionAcive says, and
	 * version is not passed on.
	 */
	@Override protected Resource _deleteByID(boolean isTransactionAcive,String resourceName,String id,String version,STL log) throws Exception
	{
		log.debug("_deleteByID resourceName:"+resourceName+" id:"+id);
		FHIRRestClient.FHIRRestRsp rsp=clientDelete.deleteResource(resourceName,id,null);
		return _createBaseResourceFromResponse(rsp,log);
	}
	@Override protected Resource _selectByQuery(String resourceName,String queryString,STL log) throws Exception
	{
		log.debug("_selectByQuery resourceName:"+resourceName+" queryString:"+queryString);
		FHIRRestClient.FHIRRestRsp rsp=clientSelect.search(resourceName,queryString);
		return _createBaseResourceFromResponse(rsp,log);
	}
	@Override protected Resource _selectByUrl(String url,STL log) throws Exception
	{
		log.debug("_selectByUrl url:"+url);
		// The whole url is handed to search in place of a resource name, with no separate query
		// string.
		FHIRRestClient.FHIRRestRsp rsp=clientSelect.search(url,null);
		return _createBaseResourceFromResponse(rsp,log);
	}
	/**
	 * Reads by id only; version is not passed on.
	 */
	@Override protected Resource _selectByID(String resourceName,String id,String version,STL log) throws Exception
	{
		log.debug("_selectByID resourceName:"+resourceName+" id:"+id);
		FHIRRestClient.FHIRRestRsp rsp=clientSelect.readResource(resourceName,id,null,null);
		return _createBaseResourceFromResponse(rsp,log);
	}
	@Override protected Resource _selectResourceByValue(String resourceName,String value,String valueName,STL log) throws Exception
	{
		log.debug("_selectResourceByValue value:"+value+" valueName:"+valueName);
		FHIRRestClient.FHIRRestRsp rsp=clientSelect.readResourceByValue(resourceName,value,valueName,null,null);
		return _createBaseResourceFromResponse(rsp,log);
	}
	/**
	 * Creation uses the same addUpdateResource and updateResource calls as _persistUpdateResource.
	 * Inside a transaction the resource is only buffered and null is returned, so the outcome
	 * comes from _submitTransaction.
	 */
	@Override protected Resource _persistCreateResource(boolean isTransactionAcive,JSONObject jobj,STL log) throws Exception
	{
		log.addContent(STLLevel.DEBUG,new STLContentJSON(jobj,"_persistCreateResource:"));
		// TODO: CHECKS ON existing ID ?
		if(isTransactionAcive)
		{
			clientModify.addUpdateResource(jobj,null);
			return null;
		}
		FHIRRestClient.FHIRRestRsp rsp=clientModify.updateResource(jobj,null);
		return _createBaseResourceFromResponse(rsp,log);
	}
	/**
	 * Inside a transaction the resource is only buffered and null is returned; otherwise the
	 * update is sent at once and its response is converted.
	 */
	@Override protected Resource _persistUpdateResource(boolean isTransactionAcive,JSONObject jobj,STL log) throws Exception
	{
		log.addContent(STLLevel.DEBUG,new STLContentJSON(jobj,"_persistUpdateResource:"));
		if(isTransactionAcive)
		{
			clientModify.addUpdateResource(jobj,null);
			return null;
		}
		FHIRRestClient.FHIRRestRsp rsp=clientModify.updateResource(jobj,null);
		return _createBaseResourceFromResponse(rsp,log);
	}
}
