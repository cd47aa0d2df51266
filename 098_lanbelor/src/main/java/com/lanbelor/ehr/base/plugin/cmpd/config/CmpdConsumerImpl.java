/*
 * Holds the settings of one pharmacy consumer as a code-system resource. Loading the class
 * registers it with COBClassModel as "CmpdConsumer". afterInitCS then copies into fields the
 * configured query endpoint, the optional name, the optional XDS domain and the EhrDomains found
 * in this COB or its parents, and the getters return those fields unchanged. createCmpdQuery
 * builds a CmpdStoredQuery against the query endpoint with the caller's security tokens.
 * getXdsDomain returns the explicit domain if one is set and otherwise falls back to the local XDS
 * domain of EhrDomains.
 */
package com.lanbelor.ehr.base.plugin.cmpd.config;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.ehr.base.config.EhrDomains;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.query.stored.CmpdStoredQuery;

import org.w3c.dom.Element;

/**
 * Default implementation of a connected pharmacy server or consumer site
 * of the pharmacy repository. This implementation uses the CmpdStoredQuery
 * component from the XDS.b toolkit.
 * 
 */
 public class CmpdConsumerImpl extends SusiResourceImpl implements CmpdConsumer {

   
   private static final long serialVersionUID = -6594482286293101103L;

   static {
     COBClassModel.instance().addClassDef("CmpdConsumer", CmpdConsumerImpl.class, "CmpdConsumer");
   }
   
   /**
    * The body is empty; calling it forces the class to load, so the registration above runs once
    * per class loader.
    */
   static public void init() {}

   private static final COBCfg<WSE> queryCmpdEndpoint = new COBCfg<WSE>(new COBIteratorFilterIndexed("query"), 
                                    CmpdConsumerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, WSE.class, null, true, 
                                    "PharmacyRegistry Endpoint for Query");
   private WSE queryEndPoint = null;

   /**
    * A null or blank name marks this as the default consumer, the one
    * CmpdConsumerEBPCfg.getCmpdConsumerForName picks when called with null.
    */
   private static final AttrCfgStr consumerNameCfg = new AttrCfgStr("name", CmpdConsumerImpl.class, 
           COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, 
           "Consumer Name, optional");

   private String consumerName = null;

   private static final COBCfg<Domain> xdsDomainCfg = new COBCfg<Domain>(new COBIteratorFilterIndexed("xdsDomain"), 
       CmpdConsumerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, Domain.class, null, false, 
       "XdsDomain of Consumer, optional");

   private Domain xdsDomain = null;

   private static final COBCfg<EhrDomains> ehrDomainsCfg = new COBCfg<EhrDomains>(new COBIteratorFilterClass(EhrDomains.class), 
       CmpdConsumerImpl.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_PARENTS, EhrDomains.class, null, false, 
       "TODO: Add description");

  private EhrDomains ehrDomains = null;
   
  @Override
  public void afterInitCS() throws CodeSystemException {
    super.afterInitCS();
    // The fields stay null until this runs, so before initialization the getters return null and
    // createCmpdQuery is given a null endpoint.
    queryEndPoint = (WSE) queryCmpdEndpoint.value(this);
    xdsDomain = (Domain) xdsDomainCfg.value(this);
    consumerName = (String) consumerNameCfg.value(this);
    if (ehrDomainsCfg != null) {
      ehrDomains = (EhrDomains) ehrDomainsCfg.value(this);
    }
  }

   @Override
  public String getConsumerName() {
    return consumerName;
  }
    
  @Override
  public WSE getQueryEndpoint() throws CodeSystemException {
    return queryEndPoint;
  }
  
  @Override
  public CmpdStoredQuery createCmpdQuery(Element[] security_tokens, STLSoap t) throws Exception {
    // Builds a new endpoint and a new query object on each call; nothing is cached between
    // queries.
    return new CmpdStoredQuery(new XdsB12Endpoint(getQueryEndpoint(), security_tokens), t);
  }

  @Override
  public Domain getXdsDomain() throws CodeSystemException {
    if (xdsDomain != null) {
      return xdsDomain;
    }
    // Example: with no xdsDomain child but an EhrDomains in a parent COB, the parent's local XDS
    // domain is returned; with neither, this throws.
    if (ehrDomains == null) { 
      throw new CodeSystemException("NO xdsDomain configured and NO EhrDomains found in COB_AND_PARENTS");
    }
    return ehrDomains.getLocalXdsDomain();
  }
}
