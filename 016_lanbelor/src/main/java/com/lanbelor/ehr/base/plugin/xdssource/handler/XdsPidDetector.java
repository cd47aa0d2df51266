/*
 * Works out which patient id an XDS submission uses and stores it in a PatientHolder. findXdsPID
 * reads the subset behaviour from the application's multi-plugin configuration: 0 takes the
 * holder's local id, while 1 and 2 both call _findXdsPID. That method first tries the patient's
 * own XDS pid, then a PIX query whose result is added to the patient, then, when allowed, creating
 * a local pid through the ADT source plugin and updating the patient with it. An unknown
 * behaviour, or no pid after every step, raises an EhrException.
 */
package com.lanbelor.ehr.base.plugin.xdssource.handler;

import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.config.MultiEBP;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatId;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pixconsumer.PixConsumerEBPCreator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdReq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

public class XdsPidDetector
{
  private EhrSessionBase session = null;
  /**
   * Second gate for feeding: even when a caller passes allowXdsPIDFeed true,
   * _createAndFeedLocXdsId returns the patient unchanged if this is false, and _findXdsPID then
   * fails with NO_XDSPID_FOUND.
   */
  private boolean feedXdsId = false; //should xdsPID be feeded to patient-PID-List ?

  public XdsPidDetector(EhrSessionBase session, boolean feedXdsId) throws EhrException
  {
    this.session = session;
    this.feedXdsId = feedXdsId;
  }

  /**
   * allowXdsPIDFeed matters only for behaviours 1 and 2. Exceptions from the PIX or ADT plugins
   * propagate, and in that case the holder's xdsId is not set.
   */
  public void findXdsPID(boolean allowXdsPIDFeed, PatientHolder patH, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
  {
    EhrPatientClientDto pat = patH.getPatient();

    //search according to "configuration"
    Hl7PatId xdsPatId = null;

    MultiEBP multiEBPCfg = EhrApplication.getInstance().getMultiEBPCfg();
    int subSetPatIdBehavior = multiEBPCfg.getSubSetPatIdBehavior();
    switch (subSetPatIdBehavior)
    {
      // Makes no plugin calls, and the local id is stored even if it is null.
      case 0: // LOCPID
        t.info("XdsPidDetector.findXdsPID: subSetPatIdBehavior= LOCPID");
        xdsPatId = patH.getLocalID();
        break;
      case 1: // LOCXDSPID
                t.info("XdsPidDetector.findXdsPID: subSetPatIdBehavior= LOCXDSPID");
                xdsPatId = this._findXdsPID(allowXdsPIDFeed, pat,connectionContext,t);
        break;
      // Runs the same lookup as case 1.
      case 2: // LOCXDSPID_NO_NSCHECK
                t.info("XdsPidDetector.findXdsPID: subSetPatIdBehavior= LOCXDSPID_NO_NSCHECK");
                xdsPatId = this._findXdsPID(allowXdsPIDFeed, pat,connectionContext,t);
        break;
      default:
        throw new EhrException(EhrExceptionCode.XDSSRC, "UNKNOWN_SUBSETPATID_BEHAVIOR");
    }

    // Stores back the patient object read at the start; the feed step adds the new local pid to
    // this same object's pid list in place.
    patH.setPatient(pat);
    patH.setXdsID(xdsPatId);
  }

  /**
   * Each step runs only while no pid has been found, and the pid is re-read from the patient after
   * each one because the steps add to its pid list rather than return a pid.
   */
  private Hl7PatId _findXdsPID(boolean allowXdsPIDFeed, EhrPatientClientDto pat, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
     
  {
    EhrPIDClientDto xdsPid = null;

    // 1) search xds-PID
    xdsPid = pat.getXDSPIDForSubmit();
    
    // 2) if "xds-PID" not found check PIX
    if (xdsPid == null)
    {
      t.debug("XdsPidDetector._findXdsPID: no XdsPID found -> performing PixQ");
      this._performPixQ(pat, t);
      //-- 1st Option- get XDS Pixed pid's
      xdsPid = pat.getXDSPIDForSubmit();
    }

    // 3) if "xds-PID" not found & feedAllowed -> assign local xds-PID
    if( xdsPid == null && allowXdsPIDFeed)
    {
      t.info("XdsPidDetector._findXdsPID: no XdsPID found -> will feed one now");
      pat = this._createAndFeedLocXdsId(pat,connectionContext,t);
      // Read from the patient returned by the update, not from the object the pid was added to.
      xdsPid = pat.getXDSPIDForSubmit();
    }

    // Reached with null when PIX added nothing usable and feeding is off through either flag.
    if (xdsPid == null)
    {
      throw new EhrException(EhrExceptionCode.XDSSRC, "NO_XDSPID_FOUND");
    }

    return Hl7PatId.createHl7PatIdFromPix(xdsPid);
  }

  /**
   * create an local EhrXdsPid, add it to the patient-pid-list.
   * @param pat
   * @return the UPDATED patient
   * @throws EhrException
   */
  private EhrPatientClientDto _createAndFeedLocXdsId(EhrPatientClientDto pat,EhrBasePluginConnectionContext connectionContext, STLSoap t) throws EhrException, ConfigurationException
  {
    //skip create & feed if FALSE
    if (!feedXdsId)
    {
      t.info("XdsPidDetector._createAndFeedLocXdsId: feedXdsId= FALSE -> no create&feed !!!");
      return pat;
    }

    // --- create an local xdsId
    EhrPatIdRsp pidRsp = ((AdtSourceEBPAccess) this.session.getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME)).createLocalXDSPID(connectionContext, t);

    // exactly one local xds-PID is expected
    ArrayList<EhrPIDClientDto> pids = pidRsp.getResponseData();
    // A null list, an empty one, or two or more pids all fail, so only a single created pid is
    // ever fed.
    if (pids == null || pids.size() != 1)
    {
      throw new EhrException(EhrExceptionCode.XDSSRC, "LOCXDSID_NOT_CREATED");
    }

    EhrPIDClientDto locXdsPID = pidRsp.getResponseData().get(0);
    // --- add it to the patient

    t.addContent(STLLevel.TRACE, new STLContentClientDto(locXdsPID, "local XdsPID to feed"));
    // Changes the caller's patient in place before the update, so the pid stays in its list even
    // if updatePatient then fails.
    pat.getPid().add(locXdsPID);

    // --- update patient
    EhrPatientRq req = new EhrPatientRq(pat);
    EhrPatientRsp patRsp = ((AdtSourceEBPAccess) this.session.getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME)).updatePatient(req, connectionContext, t);

    ArrayList<EhrPatientClientDto> pats = patRsp.getResponseData();
    // Same single-result rule as for the created pid; any other reply ends in the exception below.
    if (pats != null && pats.size() == 1)
    {
      return patRsp.getResponseData().get(0);
    }

    throw new EhrException(EhrExceptionCode.XDSSRC, "UPDATED_PATIENT_NOT_FOUND");
  }


  private void _performPixQ(EhrPatientClientDto pat, STLSoap t) throws EhrException
  {
    // Queries with every pid the patient already holds; the result is passed with pat to
    // XdsPatientCreator.addNewPids and nothing is returned.
    EhrPatIdReq rq = new EhrPatIdReq(pat.getPid());

    // The PIX consumer plugin is called without the connection context, unlike the ADT calls.
    ArrayList<EhrPIDClientDto> result = ((PixConsumerEBPAccess) this.session.getPluginAccess(PixConsumerEBPCreator.PLUGIN_NAME)).queryPatientIds(rq, t).getResponseData();
    XdsPatientCreator.addNewPids(pat, result);
  }
}
