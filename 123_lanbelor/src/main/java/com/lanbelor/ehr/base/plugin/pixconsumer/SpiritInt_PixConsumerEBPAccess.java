/*
 * Internal plugin contract that resolves a list of patient identifiers into identifiers for XDS
 * domains, returned grouped in an EhrIntPixRsp.
 */
package com.lanbelor.ehr.base.plugin.pixconsumer;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.pixconsumer.data.EhrIntPixReq;
import com.lanbelor.ehr.base.plugin.pixconsumer.data.EhrIntPixRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.translog.soap.STLSoap;

public interface SpiritInt_PixConsumerEBPAccess extends EhrBasePluginAccess {
  
  EhrIntPixRsp findXdsPatIDs(EhrIntPixReq request, STLSoap log) throws EhrException;
  
}
