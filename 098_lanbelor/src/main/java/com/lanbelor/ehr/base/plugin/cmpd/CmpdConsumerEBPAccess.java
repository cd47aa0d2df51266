/*
 * Declares the single pharmacy query that callers reach through the plugin access type;
 * CmpdConsumerEBP implements it by passing the request, connection context and SOAP log to its
 * query handler.
 */
package com.lanbelor.ehr.base.plugin.cmpd;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

 public interface CmpdConsumerEBPAccess extends EhrBasePluginAccess {
   public EhrXdsQRsp queryPharmacy(EhrXdsQArgsReq rq, EhrBasePluginConnectionContext connectionContext, STLSoap log) throws EhrException;
}
