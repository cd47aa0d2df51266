/*
 * Logs each persistence call and forwards only writes: creates and updates send their JSON to a
 * FHIR REST client, while every select and delete only logs and returns null. The constructor logs
 * a warning, builds that client from the given WSE and the configured success codes, and builds a
 * separate endpoint from a fixed URL that _getWSE reports. Transaction start and submit go
 * straight to the client, and no override returns a Resource.
 */
package com.lanbelor.cdr.transformation.engines.persistance.test;

import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.http.FHIRRestClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentJSON;
import com.lanbelor.translog.log.obj.STLLevel;

import org.hl7.fhir.dstu3.model.Resource;

public class TESTPersistanceEngine extends PersistanceEngine 
{
  /**
   * Set by the constructor, but each method logs through its own log parameter, which hides this
   * field.
   */
  private STL log = null;
  FHIRRestClient clientModify          = null;
  WSEImpl wurl = null;
  
  public TESTPersistanceEngine(final STL log,final WSE cdrWSE,final XdsOnFhir cfg) throws Exception
  {
    super(cfg);
    this.log = log;
    log.warn("!!!!!! used TESTPersistanceEngine !!!!!!!!!");
   
    // The endpoint reported by _getWSE comes from this fixed URL, not from cdrWSE, so the reported
    // endpoint and the one the client talks to can differ.
    String url = "http://CDR:8081/CDR/REST";
    wurl = new WSEImpl(url);    
    
    // Only this client is used for writes; it targets cdrWSE and takes its accepted HTTP codes
    // from cfg.
    clientModify = new FHIRRestClient(cdrWSE,log,"Xds2FHIRClient",cfg.getSuccessModifyHttpRspCodes(log),true);

  }

  @Override
  protected WSE _getWSE()
  {
    return wurl;
  }
  
  @Override
  protected void _startTransaction(final STL log) throws Exception
  {
    log.debug("_startTransaction");
    clientModify.startTransaction();
  }
  
  @Override
  protected Resource _submitTransaction(final STL log) throws Exception
  {
    log.debug("_submitTransaction");
    // Any exception from the submit is caught, so callers get null whether or not it succeeded.
    try { clientModify.submitTransaction(); } catch(Exception e) {}
    return null;
  }
  
  @Override
  protected Resource _selectPractitionerRoleByPractitionerReference(final String refid,final STL log) throws Exception
  {
    log.debug("_selectPractitionerRoleByPractitionerReference");
    return null;
  }
  
  /**
   * Nothing is deleted; the call is only logged.
   */
  @Override
  protected Resource _deleteByID(final boolean isTransactionAcive,final String resourceName,final String id,final String version,final STL log) throws Exception
  {
    log.debug("_deleteByID"); 
    return null;
  }
  
    @Override
  protected Resource _selectByID(final String resourceName,final String id,final String version,final STL log) throws Exception
  {
    log.debug("_selectByID resourceName:"+resourceName+" id:"+id);
    return null;
  }
  
  @Override
  protected Resource _selectResourceByValue(final String resourceName,final String value,final String valueName,final STL log) throws Exception
  {
    log.debug("_selectResourceByValue "+resourceName+" value:"+value+" valueName:"+valueName);
    return null;
  }

  @Override
  protected Resource _persistCreateResource(final boolean isTransactionAcive,final JSONObject jobj,final STL log) throws Exception
  {
    log.debug("_persistCreateResource");
    log.addContent(STLLevel.DEBUG,new STLContentJSON(jobj,"_persistCreateResource:"));
    // Create and update make the same client call with a null second argument, so both paths send
    // the resource the same way.
    clientModify.addUpdateResource(jobj,null);
    return null;
  }
  
  /**
   * Unlike the other selects, this method and _selectByUrl do not log.
   */
  @Override
  protected Resource _selectByQuery(final String resourceName,final String queryString,final STL log) throws Exception
  {
    return null;
  }
  
  @Override
  protected Resource _selectByUrl(final String url,final STL log) throws Exception
  {
    return null;
  }
  
  @Override
  protected Resource _persistUpdateResource(final boolean isTransactionAcive,final JSONObject jobj,final STL log) throws Exception
  {
    log.debug("_persistUpdateResource");
    log.addContent(STLLevel.DEBUG,new STLContentJSON(jobj,"_persistUpdateResource:"));
    clientModify.addUpdateResource(jobj,null);
    return null;
  }
  
}
