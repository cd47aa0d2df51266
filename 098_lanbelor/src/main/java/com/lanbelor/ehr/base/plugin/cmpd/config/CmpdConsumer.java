package com.lanbelor.ehr.base.plugin.cmpd.config;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.query.stored.CmpdStoredQuery;

import org.w3c.dom.Element;

/**
 * Configuration of a connected pharmacy server respectively the consumer site
 * of the pharmacy repository.
 * 
 */
 public interface CmpdConsumer {
   
  /** 
   * @return consumerName to identify the consumer or null for the cmpd 'default' consumer (which is used if no explicit name is given)
   */
  String getConsumerName();
  
  /**
   * Create a CmpdStoredQuery based on the configuration
   * @param security_tokens security tokens to use
   * @param t TransactionLog requried by XDS.b//IHE
   * @return the fully equipped CmpdStoredQuery
   * @throws Exception in case of an error
   */
  CmpdStoredQuery createCmpdQuery(Element[] security_tokens, STLSoap t) throws Exception;
  
  /**
   * Gets the Domain, which could be used for cmpd messages.
   * @return the configured or local XDS domain
   * @throws CodeSystemException in case of a missconfiguration
   */
  Domain getXdsDomain() throws CodeSystemException;

  /**
   * The default implementation builds its stored query against this endpoint.
   */
  WSE getQueryEndpoint() throws CodeSystemException;
  
  /**
   * CmpdConsumerImpl does not declare this itself; it comes through SusiResourceImpl.
   */
  String getKey();
}
