/*
 * Relays an incoming DICOM N-EVENT-REPORT to another node through a freshly opened
 * storage-commitment SCU association and hands the remote response back as this transaction's
 * answer. The calling AE title falls back to the service's called AE title when none is
 * configured, and the association is released in finally on every path.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.susi.dcm.client.StgCmtScu;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransactionInstance;
import com.lanbelor.susi.dcm.srv.util.ProxyUtil;
import com.lanbelor.susi.dcm.srv.util.STLContentDcmDataset;
import com.lanbelor.translog.log.obj.STLLevel;

import org.dcm4che.data.Dataset;
import org.dcm4che.net.Dimse;

public class DcmNEventReportFwdHandler extends DcmFwdBaseHandler
{
  @Override
  public void executeImpl(DCMTransactionInstance trans) throws SException
  {
    Dimse rq = trans.data().rq();
    String affectedSopClass = rq.getCommand().getAffectedSOPClassUID();
    String affectedSOPInstanceUID = rq.getCommand().getAffectedSOPInstanceUID();

    trans.stl().info("affectedSOPClassUID: " + affectedSopClass + " / " + ProxyUtil.nameForUID(affectedSopClass));
    trans.stl().info("affectedSOPInstanceUID: " + affectedSOPInstanceUID);

    //create new association & adapt properties
    StgCmtScu stgCmtScu = new StgCmtScu(affectedSopClass, getPresContextsOfService(trans), trans.stl());
    try
    {
      Dataset dataset = rq.getDataset();
      trans.stl().addContent(STLLevel.TRACE, new STLContentDcmDataset(dataset, "N-EVENT-REPORT - Dataset"));

      String usedCallingAet = callingAet != null ? callingAet : trans.service().getCalledAET();
      stgCmtScu.openAssoc(dcme, usedCallingAet, trans.stl());

      //perform N-EventReport
      Dimse scuRsp = stgCmtScu.doNEventReport(dataset, affectedSOPInstanceUID);
      // 2304 equals 0x0900, the command Status element; the forwarded peer's status is copied
      // verbatim into the local response command.
      trans.data().rspCmd().putUS(2304, scuRsp.getCommand().getStatus()); // (0000,0900) Status
      trans.data().rsp(scuRsp.getDataset());
    }
    catch(Exception e)
    {
      // SExceptions keep their original info; everything else becomes N_EVENT_REPORT_ERROR,
      // carrying the message, cause and configuration hierarchy.
      if(! (e instanceof SException))
        throw new SException(SExceptionInfoDCM.N_EVENT_REPORT_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
      else
        throw (SException)e;
    }
    finally
    {
      stgCmtScu.closeAssoc();
    }
  }
}
