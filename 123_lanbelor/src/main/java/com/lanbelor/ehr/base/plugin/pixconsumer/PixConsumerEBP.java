/*
 * A per-session plugin that answers patient identifier queries by handing each call to one of two
 * query handlers, picked anew on every call. The constructor passes the session and the static
 * configuration descriptor to the base plugin. Each public query method first calls
 * getPixQueryHandler, which reads the protocol from the plugin configuration and returns the FHIR
 * handler or the HL7 handler. The request and optional transaction log then go to that handler
 * unchanged, and its result is returned as is. No per-call state is kept in this class.
 */
package com.lanbelor.ehr.base.plugin.pixconsumer;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.pixconsumer.data.EhrIntPixReq;
import com.lanbelor.ehr.base.plugin.pixconsumer.data.EhrIntPixRsp;
import com.lanbelor.ehr.base.plugin.pixconsumer.handler.FhirPixQueryHandler;
import com.lanbelor.ehr.base.plugin.pixconsumer.handler.HL7PixQueryHandler;
import com.lanbelor.ehr.base.plugin.pixconsumer.handler.PixQueryHandler;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.translog.soap.STLSoap;

final class PixConsumerEBP extends EhrBasePlugin<PixConsumerEBPCfg> implements  PixConsumerEBPAccess,                                                                                
                                                                               SpiritInt_PixConsumerEBPAccess {

  /**
   * Static descriptor used by the base plugin to find its PixConsumerEBPCfg entry; it looks only
   * in the entry itself (COB_ONLY), and the sixth argument, marked mandatory in
   * PixConsumerEBPCfg's own descriptors, is false here.
   */
  private final static COBCfg<PixConsumerEBPCfg> ebpCobCfg = new COBCfg<>(
      new COBIteratorFilterClass<>(PixConsumerEBPCfg.class),
      EhrBaseService.class,
      COBCfgValueBase.COBCfgValueResolver.COB_ONLY,
      PixConsumerEBPCfg.class,
      null,
      false,
      "PixConsumerEBPCfg");

  /*
   * #######################################################
   * constructor
   * #######################################################
   */
  PixConsumerEBP(EhrSessionBase session) throws Exception {
    // The configuration is loaded by the base class from ebpCobCfg, so getCfg in
    // getPixQueryHandler depends on this call.
    super(session, ebpCobCfg);

  }

  /*
   * getPluginName
   */
  public String getPluginName() {
    // The name is the simple class name set in PixConsumerEBPCreator, the same key under which
    // PixConsumerEBPCfg registers itself.
    return PixConsumerEBPCreator.PLUGIN_NAME;
  }

  /*
   * #######################################################
   * PixConsumerEBPAccess implementation
   * #######################################################
   */
  /**
   * queryPatientIds
   */
  @Override
  public EhrPatIdRsp queryPatientIds(EhrPatIdReq request) throws EhrException {
    // Same query with no transaction log; null is passed straight through to the chosen handler.
    return queryPatientIds(request, null);

  }//queryPatientIds

  /**
   * queryPatientIds
   */
  @Override
  public EhrPatIdRsp queryPatientIds(EhrPatIdReq request, STLSoap log) throws EhrException {
    // The handler is looked up again on each call, so a protocol change in the loaded
    // configuration takes effect on the next query.
    return getPixQueryHandler().queryPatientIds(request, log);
  }//queryPatientIds

  /**
   * findXdsPatIDs
   */
  @Override
  public EhrIntPixRsp findXdsPatIDs(EhrIntPixReq request, STLSoap log) throws EhrException {
    // Uses the same protocol-based handler choice as queryPatientIds.
    return getPixQueryHandler().findXdsPatientIds(request, log);
  }//findXdsPatIDs




  /*
   * #######################################################
   * internal
   * #######################################################
   */

  //#######################################################
  //getPixQueryHandler
  //#######################################################
  private PixQueryHandler getPixQueryHandler() throws EhrException {
    try {
      // The match is exact and case-sensitive: "FHIR" picks the FHIR handler, while null, "SOAP"
      // or "fhir" all fall through to HL7.
      if ("FHIR".equals(getCfg().getProtocol())) {
        return (PixQueryHandler) getHandler(FhirPixQueryHandler.HANDLER_NAME);
      }
    } catch (Exception e) {
      // If reading the config or the FHIR lookup throws, the exception is printed and rethrown,
      // so a broken FHIR setup fails the call instead of being served by HL7.
      e.printStackTrace();
      // An EhrException keeps its own code; any other exception is wrapped with PLUGIN_CFG.
      throw e instanceof EhrException ? (EhrException) e : new EhrException(EhrExceptionCode.PLUGIN_CFG, e);
    }
    // This lookup runs outside the try, so a failure here is neither printed nor wrapped.
    return (PixQueryHandler) getHandler(HL7PixQueryHandler.HANDLER_NAME);
  }

}//PixConsumerEBP
