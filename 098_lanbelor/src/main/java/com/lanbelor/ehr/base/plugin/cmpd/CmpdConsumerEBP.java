/*
 * Pharmacy-query plugin for a session. queryPharmacy does no work itself: on every call it looks
 * up the handler registered as "CMPDQueryHandler" and forwards the request, connection context and
 * SOAP log to it. The plugin's configuration comes from the static ebpCobCfg, which is bound to
 * CmpdConsumerEBPCfg and handed to the base constructor.
 */
package com.lanbelor.ehr.base.plugin.cmpd;

import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.cmpd.handler.CMPDQueryHandler;
import com.lanbelor.ehr.base.plugin.xdsconsumer.XdsConsumerEBPCfg;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.susi.EhrBaseService;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

final class CmpdConsumerEBP extends EhrBasePlugin<CmpdConsumerEBPCfg>
    implements CmpdConsumerEBPAccess  
{  
  /**
   * Static, so one descriptor is shared by every plugin instance and passed unchanged to the base
   * constructor.
   */
  private static final COBCfg<CmpdConsumerEBPCfg> ebpCobCfg = new COBCfg<CmpdConsumerEBPCfg>(new COBIteratorFilterClass(CmpdConsumerEBPCfg.class), 
          EhrBaseService.class,  COBCfgValueBase.COBCfgValueResolver.COB_ONLY, XdsConsumerEBPCfg.class, null, false, "CmpdConsumerEBPCfg");

  CmpdConsumerEBP(EhrSessionBase session) throws Exception {
    super(session, ebpCobCfg);
  }
  
  @Override
  public String getPluginName() {
    return "CmpdConsumerEBP";
  }
  
  private CMPDQueryHandler cmpdQueryHandler() throws EhrException {
    // The lookup is by name; if a handler of another type is registered under that name, this cast
    // throws ClassCastException.
    return ((CMPDQueryHandler) getHandler("CMPDQueryHandler"));
  }

  @Override
  public EhrXdsQRsp queryPharmacy(EhrXdsQArgsReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException {
    return cmpdQueryHandler().pharmacyQuery(rq, connectionContext, log);
  }
}
