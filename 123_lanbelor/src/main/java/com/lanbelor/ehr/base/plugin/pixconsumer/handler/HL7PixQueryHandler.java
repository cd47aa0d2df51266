/*
 * Resolves one patient identifier through HL7 v3 PIX. callPIX takes the PIX client resource from
 * the plugin configuration and gets the session user's assertions for that client's endpoint. It
 * then passes the query, return domains, validator, assertions and log to
 * PIX_PDQ_Connector.queryPIX and returns the map it gives back.
 */
package com.lanbelor.ehr.base.plugin.pixconsumer.handler;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.plugin.pdqconsumer.connector.PIX_PDQ_Connector;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCfg;
import com.lanbelor.license.values.Component;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public class HL7PixQueryHandler extends PixQueryHandler {
  public static final String HANDLER_NAME = HL7PixQueryHandler.class.getSimpleName();

  @Override
  protected String getHandlerName() {
    return HANDLER_NAME;
  }

  @Override
  protected Component getLicenseProfile() {
    // Both handlers report the same license component.
    return Component.PIX;
  }
  
  @Override
  protected HashMap<String, ArrayList<EhrPIDClientDto>> callPIX(EhrPIDClientDto pix, Domains selRetDoms, EhrPatValidator patValidator, STLSoap log) throws Exception{
    PixV3ClientResource pixClientResource = ((PixConsumerEBPCfg) getCfg()).getPixClientResource();

    // A session user must be present here; unlike the FHIR handler there is no fallback to a call
    // without tokens, and all assertions are passed instead of only the first.
    Element[] tokens = getSession().getUsr().getAssertionsForWSE(pixClientResource.getWSE(), log);

    HashMap<String, ArrayList<EhrPIDClientDto>> pixResult = PIX_PDQ_Connector.queryPIX(pixClientResource, pix, selRetDoms, patValidator, tokens, log);

    return pixResult;
  }
}
