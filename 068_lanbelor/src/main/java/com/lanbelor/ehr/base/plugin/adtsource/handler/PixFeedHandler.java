/*
 * Checks patient records and feeds them to a PIX manager as HL7 ADT messages (insert A28, update
 * A31, merge A40, delete A23), flags patient identifiers, and creates new patient identifiers for
 * configured domains. Each operation is an exec object whose overloads delegate to one private
 * method; the public ones pass a null external user, while the Internal ones forward a
 * caller-supplied EhrBaseUser. Feed operations run in a fixed order: optional flagging through
 * EhrPatValidator, a check that the patient is local, filtering and validation of the PID list in
 * place, sending via PIX_PDQ_Connector, then an optional PDQ requery. Domain rules come from the
 * AdtSourceEBPCfg returned by getCfg(), and the application-wide MultiEBP settings.
 */
package com.lanbelor.ehr.base.plugin.adtsource.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.common.patient.HL7_NameTypeCode;
import com.lanbelor.ehr.base.config.MultiEBP;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.mapper.hl7.Hl7PatIDCreator;
import com.lanbelor.ehr.base.mapper.patient.ADTMessageType;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspUsrObj;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCfg;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrMergePatientRq;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.connector.PIX_PDQ_Connector;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.sessionprop.SessionPropKey;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.license.values.Component;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class PixFeedHandler extends EhrBasePluginHandler<AdtSourceEBPCfg> {

  public static final String HANDLER_NAME = PixFeedHandler.class.getSimpleName();

  @Override
  protected String getHandlerName() {
    return HANDLER_NAME;
  }

  protected Component getLicenseProfile() {
    return Component.PIX;
  }

  // ----------------------------------------------------------
  // flagPatient:
  // ----------------------------------------------------------
  private static final String HANDLE_FLAG = "flagPatient";
  /**
   * Both overloads delegate to _flagPatient; the overload without a connection context passes null
   * for it.
   */
  private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> _flagExec = new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this,
      HANDLE_FLAG) {

    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, STLSoap t) throws Exception {
      return _flagPatient(rq, null, t);
    }

    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _flagPatient(rq, connectionContext, t);
    }

  };

  public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getFlagExec() {
    return _flagExec;
  }

  /**
   * Flags the request patient's PIDs and sends no ADT message, then returns the PDQ requery
   * result, or the flagged patient itself when requery after feed is off. Requery gets no consumer
   * name and no user, so it always takes the queryPatients path.
   */
  private EhrPatientRsp _flagPatient(EhrPatientRq patReq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
  {
    EhrPatientClientDto pat = patReq.getRequestData();

    _flagPids(pat, null, t);

    // PDQ-Requery:
    EhrPatientRsp rsp = _pdqRequery(pat, null, null, connectionContext, t);

    return rsp;

  }

  // ----------------------------------------------------------
  // insert / update:
  // ----------------------------------------------------------
  private static final String HANDLE_INSERT = "insertPatient";
  /**
   * Public insert entry point: both overloads call _insertPatient with a null external user, so
   * the local working domain is looked up for a null user and the requery uses queryPatients.
   */
  private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> _insertExec = new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this,
      HANDLE_INSERT) {

    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, STLSoap t) throws Exception {
      return _insertPatient(rq, null, null, t);
    }

    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _insertPatient(rq, null, connectionContext, t);
    }

  };

  public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getInsertExec() {
    return _insertExec;
  }

  /**
   * Validates the patient, sends an A28 add message, then requeries. This is the only feed method
   * that forwards externalUser to both the check and the requery, so a non-null user from the
   * Internal exec switches the requery to queryPatientsInternal.
   */
  private EhrPatientRsp _insertPatient(EhrPatientRq patReq, EhrBaseUser externalUser, EhrBasePluginConnectionContext connectionContext, STLSoap t)
      throws Exception
  {

    EhrPatientClientDto pat = patReq.getRequestData();

    // Any EhrException thrown by the check stops the method before _sendMsg, so a rejected patient
    // is never fed; the check may also strip PIDs from the request's list in place.
    _checkPatient(pat, externalUser, t);

    // _sendMsg also sets name type codes on pat, so the DTO passed to the requery already carries
    // them.
    _sendMsg(pat, ADTMessageType.A28_ADDPATIENTINFO, patReq.getPurposeOfTransaction(), patReq.getReasonCode(), patReq.getPixClient(), t);

    // PDQ-Requery:
    EhrPatientRsp rsp = _pdqRequery(pat, patReq.getPdqConsumer(), externalUser, connectionContext, t);

    return rsp;

  }

  private static final String HANDLE_UPDATE = "updatePatient";
  private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> _updateExec = new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this,
      HANDLE_UPDATE) {

    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, STLSoap t) throws Exception {
      return _updatePatient(rq, null, t);
    }

    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _updatePatient(rq, connectionContext, t);
    }

  };

  public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getUpdateExec() {
    return _updateExec;
  }

  /**
   * Same sequence as _insertPatient but sends A31 and always uses a null user, so the requery goes
   * through queryPatients with the request's PDQ consumer name.
   */
  private EhrPatientRsp _updatePatient(EhrPatientRq patReq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
  {

    EhrPatientClientDto pat = patReq.getRequestData();

    _checkPatient(pat, null, t);

    _sendMsg(pat, ADTMessageType.A31_UPDATEPATIENTINFO, patReq.getPurposeOfTransaction(), patReq.getReasonCode(), patReq.getPixClient(), t);

    // PDQ-Requery:
    EhrPatientRsp rsp = _pdqRequery(pat, patReq.getPdqConsumer(), null, connectionContext, t);

    return rsp;

  }

  // ----------------------------------------------------------
  // merge:
  // ----------------------------------------------------------
  private static final String HANDLE_MERGE = "mergePatient";
  private SHandlerExecRspRq<EhrPatientRsp, EhrMergePatientRq> _mergeExec = new SHandlerExecRspRq<EhrPatientRsp, EhrMergePatientRq>(this,
      HANDLE_MERGE) {

    @Override
    protected EhrPatientRsp exec(EhrMergePatientRq rq, STLSoap t) throws Exception {
      return _mergePatient(rq, null, t);
    }

    @Override
    protected EhrPatientRsp exec(EhrMergePatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _mergePatient(rq, connectionContext, t);
    }

  };

  public SHandlerExecRspRq<EhrPatientRsp, EhrMergePatientRq> getMergeExec() {
    return _mergeExec;
  }

  /**
   * Merges donor into survivor. Both patients go through the local check, are cut down to their
   * local PI PID, and pass _checkPIDs in merge mode, which rejects any PID flagged ADD or REMOVE.
   * The donor is checked only after the survivor, so a survivor error is reported first.
   */
  private EhrPatientRsp _mergePatient(EhrMergePatientRq mrgReq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
  {
    EhrPatientClientDto survivorPat = mrgReq.getSurvivorPat();
    EhrPatientClientDto donorPat = mrgReq.getDonorPat();

    t.info("PixFeedHandler._mergePatient: checking survivor Patient");
    // Only the local PI PID of each merge patient is kept, once the local check has flagged it.
    // The lists in the merge request are changed in place, and the message is sent without the
    // other PIDs.
    _checkLocalPat(survivorPat, null, t);
    removeNotLocalPIDs(survivorPat, t);
    _checkPIDs(survivorPat.getPid(), true, null, t);

    t.info("PixFeedHandler._mergePatient: checking donor Patient");
    _checkLocalPat(donorPat, null, t);
    removeNotLocalPIDs(donorPat, t);
    _checkPIDs(donorPat.getPid(), true, null, t);

    // _sendMsg takes a single patient, so the donor reaches the A40 message only by being attached
    // to the survivor as its ext object.
    survivorPat.setExtObj(donorPat);

    _sendMsg(survivorPat, ADTMessageType.A40_MERGE, mrgReq.getPurposeOfTransaction(), mrgReq.getReasonCode(), mrgReq.getPixClient(), t);

    // PDQ-Requery:
    EhrPatientRsp rsp = _pdqRequery(survivorPat, null, null, connectionContext, t);

    return rsp;
  }

  // ----------------------------------------------------------
  // delete:
  // ----------------------------------------------------------
  private static final String HANDLE_DELETE = "deletePatient";
  private SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> _deleteExec = new SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq>(this,
      HANDLE_DELETE) {

    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, STLSoap t) throws Exception {
      return _deletePatient(rq, null, t);
    }

    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _deletePatient(rq, connectionContext, t);
    }

  };

  public SHandlerExecRspRq<EhrPatientRsp, EhrPatientRq> getDeleteExec() {
    return _deleteExec;
  }

  /**
   * Sends A23 after the same checks as insert and update but never requeries; it always returns a
   * new, empty EhrPatientRsp whatever the requery setting is.
   */
  private EhrPatientRsp _deletePatient(EhrPatientRq patReq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
  {
    EhrPatientClientDto pat = patReq.getRequestData();

    _checkPatient(pat, null, t);

    _sendMsg(pat, ADTMessageType.A23_DELETEPATIENTRECORD, patReq.getPurposeOfTransaction(), patReq.getReasonCode(), patReq.getPixClient(), t);

    EhrPatientRsp rsp = new EhrPatientRsp();

    return rsp;
  }

  // ----------------------------------------------------------
  // helpers:
  // ----------------------------------------------------------
  private void removeNotLocalPIDs(EhrPatientClientDto pat, STLSoap t) {
    // remove all notLocalPI PIDs and leave only the local PI PID:
    ArrayList<EhrPIDClientDto> pids = pat.getPid();
    // The list from getPid is changed in place. After a removal, i is decremented so the element
    // that moved into slot i is tested next; for [A non-local, B local], A is removed at i=0, i
    // returns to 0, and B is checked and kept.
    for (int i = 0; i < pids.size(); i++) {
      if (!pids.get(i).isFlagLocalPISet()) {
        t.info("removeNotLocalPIDs: remove PID '" + pids.get(i).getPatient() + "' from Domain :" + pids.get(i).getDomain().getAuthUniversalID()
            + ", because it's not localPID");
        pids.remove(i--);
      }
    }
  }

  // ----------------------------------------------------------
  // createPid:
  // ----------------------------------------------------------
  private static final String HANDLE_CREAPID = "createPID";
  /**
   * Public createPID entry point; both overloads reach _createPID with no external user.
   */
  private SHandlerExecRspRq<EhrPatIdRsp, EhrAdtPidRq> _creaPidExec = new SHandlerExecRspRq<EhrPatIdRsp, EhrAdtPidRq>(this,
      HANDLE_CREAPID) {

    @Override
    protected EhrPatIdRsp exec(EhrAdtPidRq rq, STLSoap t) throws Exception {
      return _createPID(rq, null, t);
    }

    @Override
    protected EhrPatIdRsp exec(EhrAdtPidRq rq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _createPID(rq, connectionContext, t);
    }

  };

  public SHandlerExecRspRq<EhrPatIdRsp, EhrAdtPidRq> getCreaPidExec() {
    return _creaPidExec;
  }

  /**
   * Adds a null external user and forwards to the four-argument overload.
   */
  private EhrPatIdRsp _createPID(EhrAdtPidRq pidReq, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws ConfigurationException, Exception {
    return _createPID(pidReq, null, connectionContext, t);
  }

  /**
   * Creates PIDs for the domain ids listed in the request; the result depends only on those ids,
   * the user and the configuration.
   */
  private EhrPatIdRsp _createPID(EhrAdtPidRq pidReq, EhrBaseUser externalUser, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws ConfigurationException, Exception {
    return _createPids(pidReq.getPidReqDoms(), externalUser, t);
  }


  // ----------------------------------------------------------
  // createLocalePID:
  // ----------------------------------------------------------
  private static final String HANDLE_CREALOCPID = "createLocalePID";
  /**
   * Takes no request payload: the target domain is always the local working domain.
   */
  private SHandlerExecRsp<EhrPatIdRsp> _creaLocPidExec = new SHandlerExecRsp<EhrPatIdRsp>(this, HANDLE_CREALOCPID) {

    @Override
    protected EhrPatIdRsp exec(STLSoap t) throws Exception {
      return _createLocalePID(null, null, t);
    }

    @Override
    protected EhrPatIdRsp exec(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _createLocalePID(null, connectionContext, t);
    }

  };

  public SHandlerExecRsp<EhrPatIdRsp> getCreaLocPidExec() {
    return _creaLocPidExec;
  }

  /**
   * Wraps the local working domain id in a one-element array and reuses _createPids; as that id
   * always equals locWorkDom.domain(), the PID is always created and gets a new patient id when
   * generation is enabled in the configuration.
   */
  private EhrPatIdRsp _createLocalePID(EhrBaseUser externalUser, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
    Domain locWorkDom = ((AdtSourceEBPCfg) getCfg()).ehrDomains.getLocalWorkingDomain(getUserOrganisationFromUser(externalUser));
    t.info("PixFeedHandler._createLocalePID: locWorkDom= " + locWorkDom);

    //get the pidDom from the locWorkDom:
    String[] pidDoms = { locWorkDom.domain() };

    return _createPids(pidDoms, externalUser, t);
  }

  // ----------------------------------------------------------
  // createLocXdsPID:
  // ----------------------------------------------------------
  private static final String HANDLE_CREALOCXDSPID = "createLocXdsPID";
  private SHandlerExecRsp<EhrPatIdRsp> _creaLocXdsPidExec = new SHandlerExecRsp<EhrPatIdRsp>(this, HANDLE_CREALOCXDSPID) {

    @Override
    protected EhrPatIdRsp exec(STLSoap t) throws Exception {
      return _createLocXdsPID(null, null, t);
    }

    @Override
    protected EhrPatIdRsp exec(EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _createLocXdsPID(null, connectionContext, t);
    }

  };

  public SHandlerExecRsp<EhrPatIdRsp> getCreaLocXdsPidExec() {
    return _creaLocXdsPidExec;
  }

  /**
   * Builds exactly one new PID for the local XDS domain with a freshly generated patient id.
   * Domain type, universal id and prefix come from the XDS domain; only the namespace depends on
   * subSetPatIdBehavior. The PID is flagged and marked as added, not sent anywhere.
   */
  private EhrPatIdRsp _createLocXdsPID(EhrBaseUser externalUser, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {

    AdtSourceEBPCfg cfg = (AdtSourceEBPCfg) getCfg();
    Domain locWorkDom = cfg.ehrDomains.getLocalWorkingDomain(getUserOrganisationFromUser(externalUser));
    t.info("PixFeedHandler._createLocXdsPID: locWorkDom= " + locWorkDom);

    Domain locXdsDom = cfg.ehrDomains.getLocalXdsDomain();
    t.info("PixFeedHandler._createLocXdsPID: locXdsDom= " + locXdsDom);

    MultiEBP multiEBPCfg = EhrApplication.getInstance().getMultiEBPCfg();

    int subSetPatIdBehavior = multiEBPCfg.getSubSetPatIdBehavior();
    boolean allowRemoteSubmit = multiEBPCfg.isAllowRemoteSubmit();
    t.info("PixFeedHandler._createLocXdsPID: subSetPatIdBehavior= " + subSetPatIdBehavior);
    t.info("PixFeedHandler._createLocXdsPID: allowRemoteSubmit= " + allowRemoteSubmit);

    // With behavior 1 (LOCXDSPID, per the branch below) the PID would use the working domain's
    // namespace; when working and XDS domain are the same, that combination is rejected before any
    // PID is built.
    if (locWorkDom.equals(locXdsDom) && subSetPatIdBehavior == 1) {
      throw new EhrException(EhrExceptionCode.ADTSRC,
          "Missconfiguration: locWorkDom == locXdsDom && subSetPatIdBehavior=LOCXDSPID!-> use ANYXDSPID or check addNameSpaceToPatId at domainCreation in ADT-SOURCE-CFG");
    }

    EhrPIDClientDto pid = new EhrPIDClientDto();
    EhrDomainClientDto dom = new EhrDomainClientDto();
    pid.setDomain(dom);
    pid.setPatientIDType(locXdsDom.patientIDType());

    // Example: behavior 1 gives namespace of locWorkDom with universal id of locXdsDom; any other
    // value uses the XDS domain's own namespace.
    if (subSetPatIdBehavior == 1) {
      //LOCXDSPID: use the namespace of the local working domain:
      dom.setAuthNamespaceID(locWorkDom.nameSpace());
    } else {
      //create an xds-namespace PID:
      dom.setAuthNamespaceID(locXdsDom.nameSpace());
    }

    dom.setAuthUniversalID(locXdsDom.domain());
    dom.setAuthUniversalIDType(locXdsDom.domainType());

    String idPrefix = locXdsDom.patientIDPrefix();
    t.info("PixFeedHandler._createLocXdsPID: domain '" + locXdsDom + "' has idPrefix '" + idPrefix + "'");
    // A null, empty or whitespace-only prefix aborts before an id is generated, so no PID is
    // returned.
    if (idPrefix == null || idPrefix.trim().length() == 0) {
      throw new EhrException(EhrExceptionCode.ADTSRC,
          "Missconfiguration: patientIDType is null or empty for the requested domain");
    }

    pid.setPatientID(Hl7PatIDCreator.createNewPatID(idPrefix, t));

    // flag it:
    new EhrPatValidator(locWorkDom, locXdsDom, subSetPatIdBehavior, allowRemoteSubmit, false).flagEhrPidType(pid, t);

    t.info("PixFeedHandler._createLocXdsPID: marked PID as added");
    // The ADD flag lets a later feed accept this PID through _checkPIDs, where ADD for the local
    // XDS domain is always allowed.
    pid.setFlagADTADD();

    t.addContent(STLLevel.TRACE, new STLContentClientDto(pid, "created PID"));
    ArrayList<EhrPIDClientDto> list = new ArrayList<EhrPIDClientDto>();
    list.add(pid);
    // The response always holds a single PID.
    EhrPatIdRsp rsp = new EhrPatIdRsp(list);

    return rsp;
  }


  // ----------------------------------------------------------
  // helpers:
  // ----------------------------------------------------------
  private EhrPatIdRsp _createPids(String[] pidDoms, EhrBaseUser externalUser, STLSoap t) throws Exception {

    // Creates one PID per requested domain id, but only for ids in the add-and-removeable domains
    // or equal to the local working domain; others are logged as warnings and skipped. The result
    // may therefore be shorter than pidDoms or empty. Example: ["X", "W"] with W the working
    // domain and X unlisted returns one PID for W.
    AdtSourceEBPCfg cfg = (AdtSourceEBPCfg) getCfg();
    Domains addRemDoms = cfg.ehrDomains.getAddAndRemoveableDomains();
    Domain locWorkDom = cfg.ehrDomains.getLocalWorkingDomain(getUserOrganisationFromUser(externalUser));
    t.info("PixFeedHandler._createPids: locWorkDom= " + locWorkDom);
    Domain locXdsDom = cfg.ehrDomains.getLocalXdsDomain();
    t.info("PixFeedHandler._createPids: locXdsDom= " + locXdsDom);

    ArrayList<EhrPIDClientDto> list = new ArrayList<EhrPIDClientDto>();

    // A null pidDoms array makes this loop throw; an empty array yields an empty response.
    for (String pidDom : pidDoms) {
      t.info("PixFeedHandler._createPids: for domId: " + EhrBaseCodeSystemTool.getDiplayStrgForDom(pidDom));

      boolean isInAddRemDoms = addRemDoms.domainExists(pidDom);
      t.info("PixFeedHandler._createPids: isInaddAndRemoveableDomains: " + isInAddRemDoms);

      boolean islocWorkDom = pidDom.equals(locWorkDom.domain());
      t.info("PixFeedHandler._createPids: islocWorkDom: " + islocWorkDom);

      if (isInAddRemDoms || islocWorkDom) {
        EhrPIDClientDto pid = new EhrPIDClientDto();
        EhrDomainClientDto dom = new EhrDomainClientDto();
        pid.setDomain(dom);
        pid.setPatientIDType(new EhrBaseCodeSystemTool().getPatientIdTypeOfDomain(pidDom));

        // Each domain attribute is set only when its configuration switch is on; otherwise that
        // field of the domain DTO stays unset.
        if (cfg.isAddNameSpaceToPID()) {
          dom.setAuthNamespaceID(EhrBaseCodeSystemTool.getNameSpaceForDom(pidDom));
        }
        if (cfg.isAddDomainIdToPID()) {
          dom.setAuthUniversalID(pidDom);
        }
        if (cfg.isAddDomIdTypeToPID()) {
          dom.setAuthUniversalIDType(EhrBaseCodeSystemTool.getDomTypeOfDomain(pidDom));
        }

        // create a new PatID:
        if (islocWorkDom && cfg.isGeneratePatId()) {
          String idPrefix = EhrBaseCodeSystemTool.getPatientIdPrefix(pidDom);
          t.info("PixFeedHandler._createPids: domain '" + pidDom + "' has idPrefix '" + idPrefix + "'");
          // A missing or blank prefix throws and discards PIDs already built in earlier
          // iterations, since no response is returned.
          if (idPrefix == null || idPrefix.trim().length() == 0) {
            throw new EhrException(EhrExceptionCode.ADTSRC,
                "Missconfiguration: patientIDType is null or empty for the requested domain");
          }
          pid.setPatientID(Hl7PatIDCreator.createNewPatID(idPrefix, t));
        }

        // MultiEBP settings are read again for every created PID.
        MultiEBP multiEBP = EhrApplication.getInstance().getMultiEBPCfg();
        // flag it:
        new EhrPatValidator(locWorkDom, locXdsDom, multiEBP.getSubSetPatIdBehavior(), multiEBP.isAllowRemoteSubmit(), false).flagEhrPidType(pid, t);

        t.info("PixFeedHandler._createPids: marked PID as added");
        pid.setFlagADTADD();

        t.addContent(STLLevel.TRACE, new STLContentClientDto(pid, "created PID"));

        list.add(pid);
      } else {
        t.warn("PixFeedHandler._createPids: Domain '" + EhrBaseCodeSystemTool.getDiplayStrgForDom(pidDom) + "' is not found in addAndRemoveableDomains and is not the locWorkDom --> ignored!!");
      }
    }

    EhrPatIdRsp rsp = new EhrPatIdRsp(list);

    return rsp;
  }

  /**
   * When requery after feed is enabled, replaces the patient with a fresh DTO carrying only its
   * local PI PID and queries the PDQ consumer plugin with it; a non-null external user selects
   * queryPatientsInternal, otherwise queryPatients. When disabled, the input patient itself is
   * returned as the single response entry.
   */
  private EhrPatientRsp _pdqRequery(EhrPatientClientDto requeryPat, String pdqConsumer, EhrBaseUser externalUser, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception
  {

    boolean pdqRequeryAfterFeed = ((AdtSourceEBPCfg) getCfg()).isPdqRequeryAfterFeed();
    t.info("PixFeedHandler._pdqRequery: pdqRequeryAfterFeed: " + pdqRequeryAfterFeed);
    EhrPatientRsp rsp = new EhrPatientRsp();
    if (pdqRequeryAfterFeed) {

      EhrPIDClientDto requeryPID = requeryPat.getLocalPIPID();

      // Reassigns only the local parameter; the caller's patient DTO keeps all its PIDs.
      requeryPat = new EhrPatientClientDto();
      requeryPat.addPid(requeryPID);

      t.addContent(STLLevel.DEBUG, new STLContentClientDto(requeryPat, "Requery Patient"));
      EhrPatientRq rq = new EhrPatientRq(requeryPat);
      // A null consumer name (flag, update-less callers, merge) is passed through unchanged.
      rq.setPdqConsumer(pdqConsumer);

      if (externalUser != null) {
        rsp = ((PdqConsumerEBPAccess) getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME)).
            queryPatientsInternal(rq, externalUser, connectionContext, t);
      } else {
        rsp = ((PdqConsumerEBPAccess) getSession().getPluginAccess(PdqConsumerEBPCreator.PLUGIN_NAME)).
            queryPatients(rq, connectionContext, t);
      }
    } else {
      ArrayList<EhrPatientClientDto> result = new ArrayList<EhrPatientClientDto>();
      result.add(requeryPat);
      rsp.setResponseData(result);
    }
    return rsp;
  }

  /**
   * Normalises name type codes, reads the HL7v3-style flag from session properties, picks the PIX
   * client configuration by the request's client name, and sends the message. Security assertions
   * for the client's WSE are attached only when the session has a user; otherwise tokens stays
   * null.
   */
  private void _sendMsg(EhrPatientClientDto pat, ADTMessageType msgType, PurposeOfTransaction pot, String reasonCode, String clientName, STLSoap log)
      throws Exception
  {
    _handleNameTypeCode(pat);
    boolean useHL7v3Style = getPropHolder().getValueBoolean(SessionPropKey.BOOL_useHL7v3Style);
    PixV3ClientResource pixResource = ((AdtSourceEBPCfg) getCfg()).getPixClientForName(clientName);
    Element[] tokens = null;
    if (getSession().getUsr() != null) {
      tokens = getSession().getUsr().getAssertionsForWSE(pixResource.getWSE(), log);
    }
    PIX_PDQ_Connector.sendPIXFeedMsg(msgType, pat, pixResource, reasonCode, log, tokens, useHL7v3Style);
  }

  /**
   * The first name is always typed L. The second name gets type B only when it has no type code
   * yet and any of family, given or middle part is present; e.g. secondFamilyName set and no code
   * gives B, while an existing code is kept.
   */
  private void _handleNameTypeCode(EhrPatientClientDto pat) {
    pat.setNameTypeCode(HL7_NameTypeCode.L.name());
    if (pat.getSecondNameTypeCode() == null
        && (pat.getSecondFamilyName() != null
        || pat.getSecondGivenName() != null
        || pat.getSecondMiddleName() != null)) {
      pat.setSecondNameTypeCode(HL7_NameTypeCode.B.name());
    }
  }

  /**
   * Walks the PID list in place: resolves each PID's domain id and namespace, keeps PIDs of the
   * local working domain, the local XDS domain or a keep domain and removes the rest, then
   * requires a non-blank patient id and applies ADD/REMOVE rules. In merge mode any ADD or REMOVE
   * flag is an error; otherwise REMOVE needs an add-and-removeable domain and blanks the id.
   */
  private void _checkPIDs(ArrayList<EhrPIDClientDto> pids, boolean isMerge, EhrBaseUser externalUser, STLSoap t) throws Exception {

    AdtSourceEBPCfg cfg = (AdtSourceEBPCfg) getCfg();

    boolean locWorkDomPIDFound = false;

    for (int i = 0; i < pids.size(); i++) {
      EhrPIDClientDto pid = pids.get(i);
      t.addContent(STLLevel.DEBUG, new STLContentClientDto(pid, "Patient Identifier"));

      // check if domain is configured to be kept:
      String pidDom = pid.getDomain().getAuthUniversalID();
      String pidNS = pid.getDomain().getAuthNamespaceID();
      // At least one of domain id and namespace must be given; the missing one is looked up from
      // the other.
      if (pidDom == null && pidNS == null) {
        throw new EhrException(EhrExceptionCode.ADTSRC, "pidDom AND pidNS is null");
      } else if (pidDom == null && pidNS != null) {
        t.info("PixFeedHandler._checkPIDs: pidDom == null but pidNS != null -> try to resolve pidDom with pidNS= " + pidNS);
        pidDom = EhrBaseCodeSystemTool.getDomIdForNameSpace(pidNS);
        t.info("PixFeedHandler._checkPIDs: resolved pidDom= " + pidDom);
      } else if (pidDom != null && pidNS == null) {
        t.info("PixFeedHandler._checkPIDs: pidNS == null but pidDom != null -> try to resolve pidNS with pidDom= " + pidDom);
        pidNS = EhrBaseCodeSystemTool.getNameSpaceForDom(pidDom);
        t.info("PixFeedHandler._checkPIDs: resolved pidNS= " + pidNS);
      }
      // A lookup that returns null for the missing value ends the check with an exception.
      if (pidDom == null || pidNS == null) {
        throw new EhrException(EhrExceptionCode.ADTSRC, "could not resove pidDom and/or pidNS");
      }

      // Domain configuration is fetched on every iteration, once per PID.
      Domains keepdoms = cfg.ehrDomains.getFeedKeepDomains();
      Domains addRemDoms = cfg.ehrDomains.getAddAndRemoveableDomains();
      Domain locWorkDom = cfg.ehrDomains.getLocalWorkingDomain(getUserOrganisationFromUser(externalUser));
      t.info("PixFeedHandler._checkPIDs: locWorkDom= " + locWorkDom);
      Domain locXdsDom = cfg.ehrDomains.getLocalXdsDomain();
      t.info("PixFeedHandler._checkPIDs: locXdsDom= " + locXdsDom);

      boolean isInAddRemDoms = addRemDoms.domainExists(pidDom);
      t.info("PixFeedHandler._checkPIDs: isInAddRemDoms: " + isInAddRemDoms);
      boolean isPidOfLocWorkDom = pidDom.equals(locWorkDom.domain());
      t.info("PixFeedHandler._checkPIDs: islocWorkDom: " + isPidOfLocWorkDom);
      // A PID counts as local XDS only when its domain id is the XDS domain and its namespace
      // equals the local working domain's namespace, so a PID in the XDS domain under the XDS
      // namespace falls through to the keep-domain test.
      boolean isPidOfLocXdsDom = pidDom.equals(locXdsDom.domain()) &&
          pidNS.equals(locWorkDom.nameSpace());
      t.info("PixFeedHandler._checkPIDs: isPidOfLocXdsDom: " + isPidOfLocXdsDom);

      // Classification is checked in order: local working domain, then local XDS, then keep
      // domains; the first match decides.
      if (isPidOfLocWorkDom) {
        t.info("PixFeedHandler._checkPIDs: found localPI-PID --> PID kept!");
      } else if (isPidOfLocXdsDom) {
        t.info("PixFeedHandler._checkPIDs: found locXDS-PID --> PID kept!");
      } else {
        if (!keepdoms.domainExists(pidDom)) {
          t.info("PixFeedHandler._checkPIDs: pidDom NOT found in keepDoms --> PID removed!");
          // Removed PIDs skip the id and flag checks below; decrementing i makes the next element,
          // now at index i, be examined rather than skipped.
          pids.remove(i);
          i--;
          continue;
        } else {
          t.info("PixFeedHandler._checkPIDs: pidDom found in keepDoms --> PID kept!");
        }
      }

      // The blank-id check runs before REMOVE handling, so a PID to be removed must still arrive
      // with its id, which is then replaced by "".
      if (pid.getPatientID() == null || pid.getPatientID().trim().length() == 0) {
        t.error("PixFeedHandler._checkPIDs: PatientID is empty");
        throw new EhrException(EhrExceptionCode.ADTSRC, "PATIENTID_IS_EMPTY");
      }

      if (isMerge) {
        if (pid.isFlagADTREMOVESet() || pid.isFlagADTADDSet()) {
          throw new EhrException(EhrExceptionCode.ADTSRC, "ADD_AND_REMOVE_NOT_ALLOWED_DURING_MERGE");
        }
      } else {
        // Outside merge mode a PID may carry ADD or REMOVE but not both.
        if (pid.isFlagADTREMOVESet() && pid.isFlagADTADDSet()) {
          throw new EhrException(EhrExceptionCode.ADTSRC, "ADD_AND_REMOVE_NOT_ALLOWED");
        }

        // Removal is allowed only for add-and-removeable domains, including for a local working
        // domain PID, which throws REMOVE_NOT_ALLOWED unless that domain is also listed there.
        if (pid.isFlagADTREMOVESet()) {
          t.info("PixFeedHandler._checkPIDs: PID marked as REMOVED");
          if (!isInAddRemDoms) {
            t.error("PixFeedHandler._checkPIDs: pidDom NOT found in addRemDoms --> remove NOT allowed!");
            throw new EhrException(EhrExceptionCode.ADTSRC, "REMOVE_NOT_ALLOWED");
          } else {
            t.info("PixFeedHandler._checkPIDs: pidDom found in addRemDoms --> remove allowed!");
            // set the PID to an empty string for removal:
            pid.setPatientID("");
          }
        }
        if (pid.isFlagADTADDSet()) {
          t.info("PixFeedHandler._checkPIDs: PID marked as ADDED");
          if (isPidOfLocWorkDom) {
            // locWorkDomPIDFound is set after each local working PID, flagged or not, so ADD on a
            // later one fails: [W1 unflagged, W2 ADD] throws, while [W1 ADD, W2 unflagged] passes.
            if (locWorkDomPIDFound) {
              throw new EhrException(EhrExceptionCode.ADTSRC, "ADDING_SECOND_LOCWORKDOM_PID_NOT_ALLOWED");
            }
            // add always allowed for pidDom == locWorkDom!
            t.info("PixFeedHandler._checkPIDs: pidDom == locWorkDom --> add always allowed!");
          } else if (isPidOfLocXdsDom) {
            // add always allowed for pidDom == locXdsDom!
            t.info("PixFeedHandler._checkPIDs: pidDom == locXdsDom --> add always allowed!");
          } else {
            // Outside the two local domains, ADD is allowed only for add-and-removeable domains.
            if (!isInAddRemDoms) {
              t.error("PixFeedHandler._checkPIDs: pidDom NOT found in addRemDoms --> add NOT allowed!");
              throw new EhrException(EhrExceptionCode.ADTSRC, "DOM_NOT_FOUND_IN_ADDREMDOMS");
            } else {
              t.info("PixFeedHandler._checkPIDs: pidDom found in addRemDoms --> add allowed!");
            }
          }
        }
        if (isPidOfLocWorkDom) {
          locWorkDomPIDFound = true;
        }
      }
    }
  }

  /**
   * When flagging on receive is configured, the patient's PIDs are flagged first, and only then is
   * the patient required to be local; otherwise NO_LOCAL_PID_FOUND is thrown and nothing is sent.
   */
  private void _checkLocalPat(EhrPatientClientDto pat, EhrBaseUser externalUser, STLSoap t) throws Exception {
    if (((AdtSourceEBPCfg) getCfg()).isFlagPatOnReceive()) {
      t.info("_checkLocalPat: flagPatOnReceive= true --> flagging Patient now");
      _flagPids(pat, externalUser, t);
    }
    if (!pat.isPatLocal()) {
      throw new EhrException(EhrExceptionCode.ADTSRC, "NO_LOCAL_PID_FOUND");
    }
  }

  /**
   * Resolves the local working domain for the user's organisation and the local XDS domain, and
   * lets EhrPatValidator.flagPatient mark the patient with the current MultiEBP settings.
   */
  private void _flagPids(EhrPatientClientDto pat, EhrBaseUser externalUser, STLSoap t) throws Exception {
    AdtSourceEBPCfg cfg = (AdtSourceEBPCfg) getCfg();
    Domain locWorkDom = cfg.ehrDomains.getLocalWorkingDomain(getUserOrganisationFromUser(externalUser));
    t.info("PixFeedHandler._flagPids: locWorkDom= " + locWorkDom);
    Domain locXdsDom = cfg.ehrDomains.getLocalXdsDomain();
    t.info("PixFeedHandler._flagPids: locXdsDom= " + locXdsDom);
    MultiEBP multiEBP = EhrApplication.getInstance().getMultiEBPCfg();
    new EhrPatValidator(locWorkDom, locXdsDom, multiEBP.getSubSetPatIdBehavior(), multiEBP.isAllowRemoteSubmit(), false).flagPatient(pat, t);
  }

  /**
   * Shared check for insert, update and delete: local-patient check first, then non-merge PID
   * validation of the same list, which may shrink it.
   */
  private void _checkPatient(EhrPatientClientDto pat, EhrBaseUser externalUser, STLSoap t) throws Exception {
    _checkLocalPat(pat, externalUser, t);
    _checkPIDs(pat.getPid(), false, externalUser, t);
  }


  // ----------------------------------------------------------
  // insert Internal:
  // ----------------------------------------------------------
  private static final String HANDLE_INSERT_INTERNAL = "insertPatientInternal";
  /**
   * Internal insert: built on SExecPlanSessionNoRqValidation rather than on the handler directly,
   * and forwards the caller's user, which _insertPatient uses for the local working domain and the
   * requery path.
   */
  private SHandlerExecRspRqUsrObj<EhrPatientRsp, EhrPatientRq, EhrBaseUser> _insertInternalExec = new SHandlerExecRspRqUsrObj<EhrPatientRsp, EhrPatientRq, EhrBaseUser>(
      new SExecPlanSessionNoRqValidation(this, HANDLE_INSERT_INTERNAL)) {

    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, EhrBaseUser user, STLSoap t) throws Exception {
      return _insertPatient(rq, user, null, t);
    }

    @Override
    protected EhrPatientRsp exec(EhrPatientRq rq, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _insertPatient(rq, user, connectionContext, t);
    }

  };

  public SHandlerExecRspRqUsrObj<EhrPatientRsp, EhrPatientRq, EhrBaseUser> getInsertInternalExec() {
    return _insertInternalExec;
  }

  // ----------------------------------------------------------
  // createLocalePIDInternal:
  // ----------------------------------------------------------
  private static final String HANDLE_CREALOCPID_INTERNAL = "createLocalePIDInternal";
  /**
   * Internal variant of createLocalePID; the supplied user decides which local working domain's id
   * is created.
   */
  private SHandlerExecRspUsrObj<EhrPatIdRsp, EhrBaseUser> _creaLocPidInternalExec = new SHandlerExecRspUsrObj<EhrPatIdRsp, EhrBaseUser>(
      new SExecPlanSessionNoRqValidation(this, HANDLE_CREALOCPID_INTERNAL)) {

    @Override
    protected EhrPatIdRsp exec(EhrBaseUser user, STLSoap t) throws Exception {
      return _createLocalePID(user, null, t);
    }

    @Override
    protected EhrPatIdRsp exec(EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _createLocalePID(user, connectionContext, t);
    }

  };

  public SHandlerExecRspUsrObj<EhrPatIdRsp, EhrBaseUser> getCreaLocPidInternalExec() {
    return _creaLocPidInternalExec;
  }

  // ----------------------------------------------------------
  // createLocXdsPIDInternal:
  // ----------------------------------------------------------
  private static final String HANDLE_CREALOCXDSPID_INTERNAL = "createLocXdsPIDInternal";
  /**
   * Internal variant of createLocXdsPID; the user only affects the local working domain, used for
   * the namespace and the configuration check.
   */
  private SHandlerExecRspUsrObj<EhrPatIdRsp, EhrBaseUser> _creaLocXdsPidInternalExec = new SHandlerExecRspUsrObj<EhrPatIdRsp, EhrBaseUser>(
      new SExecPlanSessionNoRqValidation(this, HANDLE_CREALOCXDSPID_INTERNAL)) {

    @Override
    protected EhrPatIdRsp exec(EhrBaseUser user, STLSoap t) throws Exception {
      return _createLocXdsPID(user, null, t);
    }

    @Override
    protected EhrPatIdRsp exec(EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _createLocXdsPID(user, connectionContext, t);
    }

  };

  public SHandlerExecRspUsrObj<EhrPatIdRsp, EhrBaseUser> getCreaLocXdsPidInternalExec() {
    return _creaLocXdsPidInternalExec;
  }

  // ----------------------------------------------------------
  // createPIDInternal:
  // ----------------------------------------------------------
  private static final String HANDLE_CREATE_PID_INTERNAL = "createPIDInternal";
  /**
   * Internal variant of createPID; the user is forwarded so _createPids resolves the local working
   * domain for that user's organisation.
   */
  private SHandlerExecRspRqUsrObj<EhrPatIdRsp, EhrAdtPidRq, EhrBaseUser> _creaPidInternalExec = new SHandlerExecRspRqUsrObj<EhrPatIdRsp, EhrAdtPidRq, EhrBaseUser>(
      new SExecPlanSessionNoRqValidation(this, HANDLE_CREATE_PID_INTERNAL)) {

    @Override
    protected EhrPatIdRsp exec(EhrAdtPidRq rq, EhrBaseUser user, STLSoap t) throws Exception {
      return _createPID(rq, user, null, t);
    }

    @Override
    protected EhrPatIdRsp exec(EhrAdtPidRq rq, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap t) throws Exception {
      return _createPID(rq, user, connectionContext, t);
    }

  };

  public SHandlerExecRspRqUsrObj<EhrPatIdRsp, EhrAdtPidRq, EhrBaseUser> getCreaPidInternalExec() {
    return _creaPidInternalExec;
  }

}
