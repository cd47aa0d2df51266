/*
 * Resolves one patient identifier to the identifiers linked to it, using a FHIR PIX query. callPIX
 * maps the query DTO to a FHIR Identifier and takes at most the first of the requested return
 * domains. When the session user has a SAML assertion for the FHIR client endpoint, the first one
 * is attached as a token before PIXFhirConsumer runs. Returned identifiers are grouped in lists
 * keyed by their system. The query identifier is added under its own domain ID unless an identical
 * identifier came back. The log part opened at the start is closed in finally on every path.
 */
package com.lanbelor.ehr.base.plugin.pixconsumer.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.ehr.base.mapper.patient.EhrPatientMapperFhir;
import com.lanbelor.ehr.base.plugin.pdqconsumer.connector.PIX_PDQ_Connector;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCfg;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.fhir.client.TokenHolder;
import com.lanbelor.fhir.client.TokenType;
import com.lanbelor.fhir.pix.PIXFhirConsumer;
import com.lanbelor.fhir.pix.PIXQueryResponse;
import com.lanbelor.license.values.Component;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.hl7.fhir.r4.model.Identifier;

public class FhirPixQueryHandler extends PixQueryHandler {

  public static final String HANDLER_NAME = FhirPixQueryHandler.class.getSimpleName();

  /**
   * getHandlerName
   */
  @Override
  protected String getHandlerName() {
    return HANDLER_NAME;
  }

  @Override
  protected Component getLicenseProfile() {
    return Component.PIX;
  }

  /**
   * callPIX
   * @throws Exception 
   */
  @Override
  protected HashMap<String, ArrayList<EhrPIDClientDto>> callPIX(EhrPIDClientDto dtoQuery,
                                                                Domains retDoms,
                                                                EhrPatValidator patValidator, 
                                                                STLSoap log) throws Exception {
    // Log-Part
    log.startPart(PIX_PDQ_Connector.class, "queryPIX");

    try {
      Identifier queryID = EhrPatientMapperFhir.mapEhrPID(dtoQuery);
      String returnedDomain = null;
      // Only the first domain is used; with a null or empty list, returnedDomain stays null.
      if ((retDoms != null) && (retDoms.list().size() > 0)) {
        returnedDomain = ((Domain) retDoms.list().get(0)).domain();
      }

      FhirClient fhirClient = ((PixConsumerEBPCfg) getCfg()).getPixFhirClient();
      TokenHolder token = null;
      // With no session user the token stays null, and the query is sent without one.
      if (this.getSession().getUsr() != null) {
        List<WrappedSAMLAssertion> tokens = this.getSession().getUsr().getWrappedSamlAssertionListForWSE(fhirClient.getEndpoint(), log);
        if (tokens != null && tokens.size() > 0) {
          token = new TokenHolder(tokens.get(0).assertionB64(), TokenType.IHE_SAML);
        }
      }

      //Call the FHIR PIX consumer
      PIXFhirConsumer pixConsumer = new PIXFhirConsumer(fhirClient);
      PIXQueryResponse rsp = pixConsumer.queryFoParameters(queryID, returnedDomain, token, log);

      final HashMap<String, ArrayList<EhrPIDClientDto>> rspMap = new HashMap<String, ArrayList<EhrPIDClientDto>>();
      // A patient who isn't found gives an empty map, and the query identifier is not added
      // either.
      if (!rsp.patientExists()) {
        log.info("PIX_PDQ_Connector.queryPIX: patient not found (204)");
        return rspMap; // No Ids found
      }

      // get QueryPID
      String qPID_DomId = dtoQuery.getDomain().getAuthUniversalID();
      boolean usedNS = false;

      // When the universal ID is blank the namespace is used, and usedNS then makes each response
      // identifier compare by namespace too, so both sides use the same kind of domain ID.
      if ((qPID_DomId == null) || (qPID_DomId.trim().length() == 0)) { // no ID -> get NS
        qPID_DomId = dtoQuery.getDomain().getAuthNamespaceID();
        usedNS = true;
      }
      // The key is a plain concatenation with no separator: patient "123" in domain "1.2.3" gives
      // "1231.2.3".
      String queryPID_ident = dtoQuery.getPatientID() + qPID_DomId;
      log.debug("PIX_PDQ_Connector.queryPIX: check if queryPID is returned in result with queryPID_ident= " + queryPID_ident);
      boolean needToAddQueryPID = true;

      // get PIX-Identifiers from response
      List<Identifier> respPatIds = rsp.getIdentifiers();

      if (respPatIds != null && respPatIds.size() > 0) {
        // Add patient Ids to response
        for (int i = 0; i < respPatIds.size(); i++) {
          Identifier matchingId = respPatIds.get(i);
          // Response entries are grouped by the Identifier's system, not by the domain in the
          // mapped DTO.
          if (rspMap.get(matchingId.getSystem()) == null) {
            rspMap.put(matchingId.getSystem(), new ArrayList<EhrPIDClientDto>());
          }
          // Process ID
          EhrPIDClientDto rspPID_Dto = EhrPatientMapperFhir.mapPatID(matchingId, patValidator, log);
          rspMap.get(matchingId.getSystem()).add(rspPID_Dto);
          String rspPID_DomId = rspPID_Dto.getDomain().getAuthUniversalID();
          if (usedNS) {
            rspPID_DomId = rspPID_Dto.getDomain().getAuthNamespaceID();
          }
          String rspPID_ident = rspPID_Dto.getPatientID() + rspPID_DomId;

          log.debug("PIX_PDQ_Connector.queryPIX: rspPID_ident= " + rspPID_ident);
          //*************************************************************************************
          // check if queryPID is returned in result
          //*************************************************************************************
          if (queryPID_ident.equals(rspPID_ident)) {
            needToAddQueryPID = false;
            log.debug("PIX_PDQ_Connector.queryPIX: queryPID found --> NOT adding to result");
          }
        }
      } else if (rsp.patientExists()) {
        // no identifiers returned, but the patient exists
        log.debug("PIX_PDQ_Connector.queryPIX: NF --> adding queryPID to result");
        // The patient exists but no identifiers came back, so the query identifier alone makes up
        // the result.
        needToAddQueryPID = true;
      } else {
        needToAddQueryPID = false;
      }

      if (needToAddQueryPID) {
        log.debug("PIX_PDQ_Connector.queryPIX: adding queryPID to result");
        patValidator.flagEhrPidType(dtoQuery, log);
        // The query identifier is keyed by qPID_DomId (universal ID or namespace), which may not
        // equal the system keys used for response entries.
        if (rspMap.get(qPID_DomId) == null) {
          rspMap.put(qPID_DomId, new ArrayList<EhrPIDClientDto>());
        }
        rspMap.get(qPID_DomId).add(dtoQuery);
      }

      return rspMap;
    } finally {
      // Closes the log part also on the early return for a missing patient and when mapping or the
      // query throws.
      log.stopActPart();
    }
  }

}//FhirPixQueryHandler
