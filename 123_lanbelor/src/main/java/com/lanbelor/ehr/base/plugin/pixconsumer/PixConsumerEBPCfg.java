/*
 * Configuration for the PIX consumer plugin. The static block registers the class under the plugin
 * name and builds four descriptors: HL7 client resource, FHIR client, domains and protocol string.
 * afterInitCS resolves each descriptor against this instance and caches the result in a field that
 * a getter exposes. The handlers read their client from here, and PixConsumerEBP reads the
 * protocol. Before afterInitCS has run, every getter returns null.
 */
package com.lanbelor.ehr.base.plugin.pixconsumer;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.config.EhrConfigBaseCS;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;

public class PixConsumerEBPCfg extends EhrConfigBaseCS {

 private static final long serialVersionUID = 7262619762886915150L;

 static {
   // Runs once, on class initialization, which PixConsumerEBPCreator.initCOB triggers by calling
   // the empty init method; the descriptors built below must exist before any instance resolves
   // them.
   COBClassModel.instance().addClassDef(PixConsumerEBPCreator.PLUGIN_NAME, PixConsumerEBPCfg.class, "TODO: Add description");


   //pixClientResourceCobCfg
   pixClientResourceCobCfg = new COBCfg<>(//PixV3Client
                                          new COBIteratorFilterClass<>(PixV3ClientResource.class),
                                          PixConsumerEBPCfg.class,
                                          COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                                          PixV3ClientResource.class,
                                          null, //orderPriority
                                          true, /*mandatory*/
                                          "pix client");

   //pixFhirClient
   pixClientFhirCobCfg = new COBCfg<>(
                                          new COBIteratorFilterClass<>(FhirClient.class),
                                          PixConsumerEBPCfg.class,
                                          COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                                          FhirClient.class,
                                          null, //orderPriority
                                          false, /*mandatory*/
                                          "pix fhir client");

   //ehrDomainsCobCfg
   ehrDomainsCobCfg = new COBCfg<>(//EhrDomains
                                   new COBIteratorFilterClass<>(EhrDomains.class),
                                   PixConsumerEBPCfg.class,
                                   COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS,
                                   EhrDomains.class,
                                   null, //orderPriority
                                   true, /*mandatory*/
                                   "EhrDomains");
    //protocolCfg
    protocolCfg = new AttrCfgStr("protocol", 
                 PixConsumerEBPCfg.class,
                 COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
                 "SOAP",
                 false, /*mandatory*/
                 "");
   
 }

  //#######################################################
  //init
  //#######################################################
  public static void init() {
    //NOP
  }

  /**
   * afterInitCS
   * @throws CodeSystemException 
   * 
   */
  @Override
  public void afterInitCS() throws CodeSystemException {
    // The base initialization runs first so that this instance is set up before its own values are
    // resolved.
    super.afterInitCS();
    // The HL7 client and the domains are mandatory, but the FHIR client is not, so pixFhirClient
    // can be null when only HL7 is set up.
    pixClientResource = pixClientResourceCobCfg.value(this);
    pixFhirClient = pixClientFhirCobCfg.value(this);
    // Domains are the only value resolved with COB_AND_PARENTS, so they can come from a parent
    // entry; the other three are looked up in this entry only.
    ehrDomains = ehrDomainsCobCfg.value(this);
    // The protocol descriptor is optional and built with "SOAP" as a value argument; anything
    // other than exactly "FHIR" makes PixConsumerEBP choose the HL7 handler.
    protocol = protocolCfg.value(this);
  }

  /**
   * These finals are assigned in the static block above; Java allows a plain assignment to a
   * static field before its declaration.
   */
  private final static COBCfg<PixV3ClientResource> pixClientResourceCobCfg;
  private final static COBCfg<FhirClient> pixClientFhirCobCfg;
  private final static COBCfg<EhrDomains> ehrDomainsCobCfg;
  private final static AttrCfgStr protocolCfg;

  private PixV3ClientResource pixClientResource;
  private FhirClient pixFhirClient;
  private EhrDomains ehrDomains;
  private String protocol = null;
  

  public PixV3ClientResource getPixClientResource() {
    return pixClientResource;
  }//getPixClientResource

  /**
   * May be null, because the FHIR client descriptor is not mandatory.
   */
  public FhirClient getPixFhirClient() {
    return pixFhirClient;
  }//getPixFhirClient


  public EhrDomains getEhrDomains() {
    return ehrDomains;
  }//getEhrDomains
  
  /**
   * @return the protocol
   */
  public String getProtocol() {
    // Null until afterInitCS has run.
    return protocol;
  }

}//PixConsumerEBPCfg
