/*
 * Public plugin contract for looking up a patient's identifiers in other domains, with or without
 * a transaction log; PixConsumerEBP implements it through a protocol-chosen handler.
 */
package com.lanbelor.ehr.base.plugin.pixconsumer;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.translog.soap.STLSoap;

public interface PixConsumerEBPAccess extends EhrBasePluginAccess {

  public EhrPatIdRsp queryPatientIds(EhrPatIdReq request) throws EhrException;

  public EhrPatIdRsp queryPatientIds(EhrPatIdReq request, STLSoap log) throws EhrException;
}
