/*
 * Runs the ADT feed operations for patients and their identifiers: flag, insert, update, merge,
 * delete and create a patient, and generate new PIDs for configured domains. Each public operation
 * calls execBase on an anonymous executor field, whose exec overloads forward to an underscore
 * method, passing null where no connection context or user is given. Insert, update and delete
 * check the PIDs against the configured local working, local XDS, keep and add-and-removable
 * domains, then hand the patient to the abstract _sendMsg. Flag, insert, update and merge end with
 * a PDQ requery step. The PID creation operations only build ADD-flagged PID objects and send
 * nothing.
 */
package com.lanbelor.ehr.base.plugin.adtsource.handler;

import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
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
import com.lanbelor.ehr.base.plugin.adtsource.data.XdwPatientRequest;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPAccess;
import com.lanbelor.ehr.base.plugin.pdqconsumer.PdqConsumerEBPCreator;
import com.lanbelor.ehr.base.plugin.pdqconsumer.mapper.EhrPatValidator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.license.values.Component;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must implement _sendMsg, the sending of the ADT message; the shared validation, PID
 * generation and requery steps below read the plugin configuration through getCfg().
 */
public abstract class AdtSourceHandler extends EhrBasePluginHandler<AdtSourceEBPCfg>
{
  /**
   * Taken from the class literal, so the value is the simple name of this abstract class even when
   * a subclass instance runs.
   */
  public static final String HANDLER_NAME = AdtSourceHandler.class.getSimpleName();
  
  /**
   * Returns HANDLER_NAME, so every subclass reports the same name unless it overrides this method.
   */
  protected String getHandlerName()
  {
    return HANDLER_NAME;
  }
  
  /**
   * Ties this handler to the PIX license component.
   */
  protected Component getLicenseProfile()
  {
    return Component.PIX;
  }
  
  // -------------------------------------------------------------------------------------------------
  // flagPatient 
  // -------------------------------------------------------------------------------------------------
  public EhrPatientRsp flagPatient( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException  
  {
    return flagPatient.execBase( request, connectionContext, log );
  }
  
  /**
   * Executor for flagPatient: the overload without a connection context forwards null in its
   * place. Every executor field below likewise has one overload without and one with a connection
   * context.
   */
  private SHandlerExecRspRq< EhrPatientRsp, EhrPatientRq > flagPatient = new SHandlerExecRspRq<>( this, "flagPatient" )
  {
    @Override
    protected EhrPatientRsp exec( EhrPatientRq request, STLSoap log ) throws Exception
    {
      return _flagPatient( request, null, log );
    }
    
    @Override
    protected EhrPatientRsp exec( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _flagPatient( request, connectionContext, log );
    }
  };
  
  /**
   * Flags the PIDs using the local working domain of the default (null) user and goes straight to
   * the requery. Unlike insert or update, no local-patient or PID checks run and no ADT message is
   * sent. The requery is made without a PDQ consumer name.
   */
  protected EhrPatientRsp _flagPatient( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
  {
    EhrPatientClientDto pat = request.getRequestData();
    _flagPids( pat, null, log );
    EhrPatientRsp rsp = _pdqRequery( pat, null, null, connectionContext, log );
    return rsp;
  }

  
  // -------------------------------------------------------------------------------------------------
  // insertPatient 
  // -------------------------------------------------------------------------------------------------
  public EhrPatientRsp insertPatient( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException
  {
    return insertPatient.execBase( request, connectionContext, log );
  }
  
  private SHandlerExecRspRq< EhrPatientRsp, EhrPatientRq > insertPatient = new SHandlerExecRspRq<>( this, "insertPatient" )
  {
    @Override
    protected EhrPatientRsp exec( EhrPatientRq request, STLSoap log ) throws Exception
    {
      return _insertPatient( request, null, null, log );
    }

    @Override
    protected EhrPatientRsp exec( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _insertPatient( request, null, connectionContext, log );
    }
  };
  
  /**
   * Only insert passes an external user through: its organisation selects the local working domain
   * used in the checks, and a non-null user switches the requery to the internal PDQ query. The
   * checks run before the A28 message, so a failing check (no local PID, empty ID, disallowed add
   * or remove) throws before _sendMsg is reached.
   */
  protected EhrPatientRsp _insertPatient( EhrPatientRq request, EhrBaseUser externalUser, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
  {
    EhrPatientClientDto pat = request.getRequestData();
    _checkPatient( pat, externalUser, log );
    _sendMsg( pat, ADTMessageType.A28_ADDPATIENTINFO, request.getReasonCode(), request.getPixClient(), log );
    return _pdqRequery( pat, request.getPdqConsumer(), externalUser, connectionContext, log ); 
  }

  
  
  // -------------------------------------------------------------------------------------------------
  // updatePatient 
  // -------------------------------------------------------------------------------------------------
  public EhrPatientRsp updatePatient( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException
  {
    return updatePatient.execBase( request, connectionContext, log );
  }
  
  private SHandlerExecRspRq< EhrPatientRsp, EhrPatientRq > updatePatient = new SHandlerExecRspRq<>( this, "updatePatient" )
  {
    @Override
    protected EhrPatientRsp exec( EhrPatientRq request, STLSoap log ) throws Exception
    {
      return _updatePatient( request, null, log );
    }
    
    @Override
    protected EhrPatientRsp exec( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _updatePatient( request, connectionContext, log );
    }
  };
  
  /**
   * Same sequence as insert but with A31. It always uses the default user, both for the domain
   * lookup and for the non-internal PDQ query.
   */
  protected EhrPatientRsp _updatePatient( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
  {
    EhrPatientClientDto pat = request.getRequestData();
    _checkPatient( pat, null, log );
    _sendMsg( pat, ADTMessageType.A31_UPDATEPATIENTINFO, request.getReasonCode(), request.getPixClient(), log );
    return _pdqRequery( pat, request.getPdqConsumer(), null, connectionContext, log );
  }

  
  // -------------------------------------------------------------------------------------------------
  // mergePatient 
  // -------------------------------------------------------------------------------------------------
  public EhrPatientRsp mergePatient( EhrMergePatientRq mergeRequest, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException 
  {
    return mergePatient.execBase( mergeRequest, connectionContext, log );
  }
  
  private SHandlerExecRspRq< EhrPatientRsp, EhrMergePatientRq > mergePatient = new SHandlerExecRspRq<>( this, "mergePatient" )
  {
    @Override
    protected EhrPatientRsp exec( EhrMergePatientRq request, STLSoap log ) throws Exception
    {
      return _mergePatient( request, null, log );
    }
    
    @Override
    protected EhrPatientRsp exec( EhrMergePatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _mergePatient( request, connectionContext, log );
    }
  };
  
  /**
   * Two paths. An A43 link change sends the survivor with the donor attached as its ext object,
   * with no checks and no reason code. Otherwise both patients are checked in merge mode and an
   * A40 carrying the request's reason code is sent. Neither path gives _sendMsg a PIX client, and
   * in both the survivor is requeried afterwards.
   */
  protected EhrPatientRsp _mergePatient( EhrMergePatientRq mergeRequest, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
  {
    EhrPatientClientDto survivorPat = mergeRequest.getSurvivorPat();
    EhrPatientClientDto donorPat = mergeRequest.getDonorPat();
    if ( mergeRequest.isA43xpidLinkChange() )
    {
      survivorPat.setExtObj( donorPat );
      _sendMsg( survivorPat, ADTMessageType.A43_XPID_LINK_CHANGE, null, null, log );
    }
    else
    {
      log.info( "PixFeedHandler._mergePatient: checking survivor Patient" );
      // PIDs without the localPI flag are dropped after _checkLocalPatient has flagged the
      // patient, if flagging on receive is configured. The checks then run in merge mode, so any
      // ADD or REMOVE flag aborts the merge.
      _checkLocalPatient( survivorPat, null, log );
      removeNotLocalPIDs( survivorPat, log );
      _checkPIDs( survivorPat.getPid(), true, null, log );
      log.info( "PixFeedHandler._mergePatient: checking donor Patient" );
      _checkLocalPatient( donorPat, null, log );
      removeNotLocalPIDs( donorPat, log );
      _checkPIDs( donorPat.getPid(), true, null, log );
      // The donor is attached only after both patients passed their checks, so a failed check
      // returns before setExtObj is called on the survivor.
      survivorPat.setExtObj( donorPat );
      _sendMsg( survivorPat, ADTMessageType.A40_MERGE, mergeRequest.getReasonCode(), null, log );
    }
    return _pdqRequery( survivorPat, null, null, connectionContext, log );
  }

  
  // -------------------------------------------------------------------------------------------------
  // deletePatient 
  // -------------------------------------------------------------------------------------------------
  public EhrPatientRsp deletePatient( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException
  {
    return deletePatient.execBase( request, connectionContext, log );
  }
  
  private SHandlerExecRspRq< EhrPatientRsp, EhrPatientRq > deletePatient = new SHandlerExecRspRq<>( this, "deletePatient" )
  {
    @Override
    protected EhrPatientRsp exec( EhrPatientRq request, STLSoap log ) throws Exception
    {
      return _deletePatient( request, null, log );
    }
    
    @Override
    protected EhrPatientRsp exec( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _deletePatient( request, connectionContext, log );
    }
  };
  
  /**
   * Delete sends A23 after the usual checks but does no requery; whatever the configuration, it
   * returns an empty response.
   */
  protected EhrPatientRsp _deletePatient( EhrPatientRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
  {
    EhrPatientClientDto pat = request.getRequestData();
    _checkPatient( pat, null, log );
    _sendMsg( pat, ADTMessageType.A23_DELETEPATIENTRECORD, request.getReasonCode(), request.getPixClient(), log );
    return new EhrPatientRsp(); 
  }

  
  // -------------------------------------------------------------------------------------------------
  // createPIDs 
  // -------------------------------------------------------------------------------------------------
  public EhrPatIdRsp createPIDs( EhrAdtPidRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException
  {
    return createPIDs.execBase( request, connectionContext, log );
  }

  /**
   * Both overloads ignore the connection context and pass a null user, so PIDs are created for the
   * default user's local working domain.
   */
  private SHandlerExecRspRq< EhrPatIdRsp, EhrAdtPidRq > createPIDs = new SHandlerExecRspRq<>( this, "createPIDs" )
  {
    @Override
    protected EhrPatIdRsp exec( EhrAdtPidRq request, STLSoap log ) throws Exception
    {
      return _createPids( request.getPidReqDoms(), null, log );
    }
    
    @Override
    protected EhrPatIdRsp exec( EhrAdtPidRq request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _createPids( request.getPidReqDoms(), null, log );
    }
  };
  
  /**
   * Builds one PID per requested domain id, keeping only domains that are add-and-removable or
   * equal to the caller's local working domain; other ids are logged and skipped. Example: pidDoms
   * = {local working domain, an add/remove domain, an unknown domain} yields two PIDs, and an
   * empty array yields an empty response. A patient ID is generated only for the local working
   * domain PID, and only when generation is configured; the other PIDs carry domain data but no
   * ID.
   */
  protected EhrPatIdRsp _createPids( String[] pidDoms, EhrBaseUser externalUser, STLSoap log ) throws Exception
  {
    AdtSourceEBPCfg cfg = getCfg();
    // Both domain values are resolved once before the loop. The local working domain is looked up
    // from the external user's organisation, and the public entry points pass a null user.
    Domains addRemDoms = cfg.ehrDomains.getAddAndRemoveableDomains();
    Domain localWorkingDomain = cfg.ehrDomains.getLocalWorkingDomain( getUserOrganisationFromUser( externalUser ) );
    log.info( "PixFeedHandler._createPids: localWorkingDomaim= " + localWorkingDomain );
    Domain localXdsDomain = cfg.ehrDomains.getLocalXdsDomain();
    log.info( "PixFeedHandler._createPids: localXdsDomain= " + localXdsDomain );
    ArrayList< EhrPIDClientDto > list = new ArrayList<>();
    for ( String pidDom : pidDoms )
    {
      log.info( "PixFeedHandler._createPids: for domainId: " + EhrBaseCodeSystemTool.getDiplayStrgForDom( pidDom ) );
      boolean isInAddRemDoms = addRemDoms.domainExists( pidDom );
      log.info( "PixFeedHandler._createPids: isInsertAddAndRemoveableDomains: " + isInAddRemDoms );
      boolean islocWorkDom = pidDom.equals( localWorkingDomain.domain() );
      log.info( "PixFeedHandler._createPids: islocalWorkingDomain: " + islocWorkDom );
      if ( !isInAddRemDoms && !islocWorkDom )
      {
        log.warn( "PixFeedHandler._createPids: Domain '" + EhrBaseCodeSystemTool.getDiplayStrgForDom( pidDom ) 
                + "' is not found in addAndRemoveableDomains and is not the locWorkDom --> ignored!!" );
        continue;
      }
      EhrPIDClientDto pid = new EhrPIDClientDto();
      EhrDomainClientDto dom = new EhrDomainClientDto();
      pid.setDomain( dom );
      pid.setPatientIDType( new EhrBaseCodeSystemTool().getPatientIdTypeOfDomain( pidDom ) );
      // Each of the three authority fields is filled only when its own config switch is on, so a
      // PID can come out without a namespace, universal id or id type.
      if ( cfg.isAddNameSpaceToPID() )
      {
        dom.setAuthNamespaceID( EhrBaseCodeSystemTool.getNameSpaceForDom( pidDom ) );
      }
      if ( cfg.isAddDomainIdToPID() )
      {
        dom.setAuthUniversalID( pidDom );
      }
      if ( cfg.isAddDomIdTypeToPID() )
      {
        dom.setAuthUniversalIDType( EhrBaseCodeSystemTool.getDomTypeOfDomain( pidDom ) );
      }
      // A missing or blank prefix is a hard error. It aborts the whole request even if earlier
      // domains in the array already produced PIDs, and none of those are returned.
      if ( islocWorkDom && cfg.isGeneratePatId() )
      {
        String idPrefix = EhrBaseCodeSystemTool.getPatientIdPrefix( pidDom );
        log.info("PixFeedHandler._createPids: domain '" + pidDom + "' has idPrefix '" + idPrefix + "'");
        if ( idPrefix == null || idPrefix.trim().length() == 0 )
        {
          throw new EhrException( EhrExceptionCode.ADTSRC, "Missconfiguration: patientIDType is null or empty for the requested domain" );
        }
        pid.setPatientID( Hl7PatIDCreator.createNewPatID( idPrefix, log ) );
      }
      
      MultiEBP multiEBP = EhrApplication.getInstance().getMultiEBPCfg();
      // flagEhrPidType sets the type flags on this single PID with the same validator settings
      // that _flagPids uses. The ADD flag is set only after it.
      new EhrPatValidator( localWorkingDomain, localXdsDomain, multiEBP.getSubSetPatIdBehavior(), multiEBP.isAllowRemoteSubmit(), false ).flagEhrPidType( pid, log );
      log.info( "PixFeedHandler._createPids: marked PID as added" );
      pid.setFlagADTADD();
      log.addContent( STLLevel.TRACE, new STLContentClientDto( pid, "created PID"));
      list.add( pid );
    }
    return new EhrPatIdRsp( list );
  }


  // -------------------------------------------------------------------------------------------------
  // createLocalPID
  // -------------------------------------------------------------------------------------------------
  public EhrPatIdRsp createLocalPID( EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException
  {
    return createLocalPID.execBase( connectionContext, log );
  }


  private SHandlerExecRsp< EhrPatIdRsp > createLocalPID = new SHandlerExecRsp<>( this, "createLocalPID" )
  { 
    @Override
    protected EhrPatIdRsp exec( STLSoap log ) throws Exception
    {
      return _createLocalPID( null, null, log );
    }
    
    @Override
    protected EhrPatIdRsp exec( EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _createLocalPID( null, connectionContext, log );
    }
  };

  /**
   * Wraps the user's local working domain in a one-element array for _createPids, which compares
   * it against its own lookup of the local working domain for the same user. An ID is generated
   * only if generation is configured.
   */
  protected EhrPatIdRsp _createLocalPID( EhrBaseUser externalUser, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
  {
    Domain localWorkingDomain = getCfg().ehrDomains.getLocalWorkingDomain( getUserOrganisationFromUser( externalUser ) );
    log.info( "PixFeedHandler._createLocalPID: localWorkingDomain= " + localWorkingDomain );
    String[] pidDoms = { localWorkingDomain.domain() };
    return _createPids( pidDoms, externalUser, log );
  }


  // -------------------------------------------------------------------------------------------------
  // createLocalXdsPID
  // -------------------------------------------------------------------------------------------------

  public EhrPatIdRsp createLocalXdsPID( EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException
  {
    return createLocalXdsPID.execBase( connectionContext, log );
  }

  private SHandlerExecRsp< EhrPatIdRsp > createLocalXdsPID = new SHandlerExecRsp<>( this, "createLocalXdsPID" )
  { 
    @Override
    protected EhrPatIdRsp exec( STLSoap log ) throws Exception
    {
      return _createLocalXdsPID( null, null, log );
    }
    
    @Override
    protected EhrPatIdRsp exec( EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _createLocalXdsPID( null, connectionContext, log );
    }
  };

  /**
   * Creates exactly one PID in the local XDS domain and always generates its ID, without the
   * generate-ID switch that _createPids checks. The namespace depends on subSetPatIdBehavior: with
   * 1 it is the local working domain's namespace, otherwise the XDS domain's own. Universal id and
   * id type always come from the XDS domain.
   */
  protected EhrPatIdRsp _createLocalXdsPID( EhrBaseUser externalUser, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
  {
    AdtSourceEBPCfg cfg = getCfg();
    Domain localWorkingDomain = cfg.ehrDomains.getLocalWorkingDomain( getUserOrganisationFromUser( externalUser ) );
    log.info( "PixFeedHandler._createLocalXdsPID: localWorkingDomain= " + localWorkingDomain );
    Domain localXdsDomain = cfg.ehrDomains.getLocalXdsDomain();
    log.info( "PixFeedHandler._createLocalXdsPID: localXdsDomain= " + localXdsDomain );
    MultiEBP multiEBPCfg = EhrApplication.getInstance().getMultiEBPCfg();
    int subSetPatIdBehavior = multiEBPCfg.getSubSetPatIdBehavior();
    boolean allowRemoteSubmit = multiEBPCfg.isAllowRemoteSubmit();
    log.info( "PixFeedHandler._createLocalXdsPID: subSetPatIdBehavior= " + subSetPatIdBehavior );
    log.info( "PixFeedHandler._createLocalXdsPID: allowRemoteSubmit= " + allowRemoteSubmit );

    // subSetPatIdBehavior 1 = LOCXDSPID
    if ( localWorkingDomain.equals( localXdsDomain ) && subSetPatIdBehavior == 1 )
    {
      // Reached when the two local domains are equal and the behavior is 1; a PID built in that
      // case would take its namespace and its universal id from the same domain.
      throw new EhrException( EhrExceptionCode.ADTSRC, "Missconfiguration: localWorkingDomain == localXdsDomain && subSetPatIdBehavior=LOCXDSPID!-> use ANYXDSPID or check addNameSpaceToPatId at domainCreation in ADT-SOURCE-CFG" );
    }
    EhrPIDClientDto pid = new EhrPIDClientDto();
    EhrDomainClientDto dom = new EhrDomainClientDto();
    pid.setDomain( dom );
    pid.setPatientIDType( localXdsDomain.patientIDType() );
    if ( subSetPatIdBehavior == 1 )
    {
      dom.setAuthNamespaceID( localWorkingDomain.nameSpace() );
    }
    else
    {
      dom.setAuthNamespaceID( localXdsDomain.nameSpace() );
    }
    dom.setAuthUniversalID( localXdsDomain.domain() );
    dom.setAuthUniversalIDType( localXdsDomain.domainType() );
    String idPrefix = localXdsDomain.patientIDPrefix();
    log.info("PixFeedHandler._createLocalXdsPID: domain '" + localXdsDomain + "' has idPrefix '" + idPrefix + "'");
    // Unlike _createPatient, a null or blank prefix stops the request here, before any PID is
    // returned.
    if ( idPrefix == null || idPrefix.trim().length() == 0 )
    {
      throw new EhrException( EhrExceptionCode.ADTSRC, "Missconfiguration: patientIDType is null or empty for the requested domain" );
    }
    pid.setPatientID( Hl7PatIDCreator.createNewPatID( idPrefix, log ) );
    
    // Passes the behavior and allowRemoteSubmit values already read above, so the validator works
    // with the same settings that chose the namespace.
    new EhrPatValidator( localWorkingDomain, localXdsDomain, subSetPatIdBehavior, allowRemoteSubmit, false ).flagEhrPidType( pid, log );
    log.info( "PixFeedHandler._createLocalXdsPID: marked PID as added" );
    pid.setFlagADTADD();
    log.addContent( STLLevel.TRACE, new STLContentClientDto( pid, "created PID") );
    ArrayList< EhrPIDClientDto > list = new ArrayList<>(); 
    list.add( pid );
    EhrPatIdRsp rsp = new EhrPatIdRsp( list );
    return rsp;
  }


  // -------------------------------------------------------------------------------------------------
  // createPatient 
  // -------------------------------------------------------------------------------------------------
  public EhrPatientRsp createPatient( XdwPatientRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException 
  {
    return createPatient.execBase( request, connectionContext, log );
  }

  /**
   * Built on an explicit SExecPlanSessionNoRqValidation plan registered as "createPid", where the
   * executors from flagPatient through createLocalXdsPID are built on the handler itself.
   */
  private SHandlerExecRspRq< EhrPatientRsp, XdwPatientRequest > createPatient = new SHandlerExecRspRq< EhrPatientRsp, XdwPatientRequest >( new SExecPlanSessionNoRqValidation( this, "createPid" ) )
  {
    @Override
    protected EhrPatientRsp exec( XdwPatientRequest request, STLSoap log ) throws Exception
    {
      return _createPatient( request, null, log );
    }
    
    @Override
    protected EhrPatientRsp exec( XdwPatientRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _createPatient( request, connectionContext, log );
    }
  };
  
  /**
   * Creates a patient from the request data: it fills in IDs for any PID that has none, sends A28
   * and requeries. It then links the source patient to the new one with A24, unless the requeried
   * patient already shares an identifier with the source. The requery calls the PID overload
   * directly, so it runs whether or not pdqRequeryAfterFeed is set. The response returned is the
   * last requery that returned.
   */
  private EhrPatientRsp _createPatient( XdwPatientRequest request, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
  {
    // Create a new Patient
    EhrPatientClientDto sourcePatient = request.getSourcePatient();
    EhrPatientClientDto newPatient = request.getRequestData();
    // The PDQ consumer is taken from the new patient itself, not from the request as in insert and
    // update.
    String pdqConsumer = newPatient.getPdqConsumer();
    EhrPIDClientDto pidForRequery = null;

    List<EhrPIDClientDto> newPatientPids = newPatient.getPid();
    for ( EhrPIDClientDto newPatientPid : newPatientPids )
    {
      EhrDomainClientDto domain = newPatientPid.getDomain();
      // Only PIDs whose ID is null or empty are filled. Their ID type and domain type are looked
      // up from the PID's universal id, overwriting any values sent in, and the namespace is left
      // as it was. PIDs that already have an ID pass on unchanged, and this method runs no domain
      // or PID checks.
      if ( newPatientPid.getPatientID() == null || newPatientPid.getPatientID().isEmpty() )
      {
        newPatientPid.setPatientIDType( new EhrBaseCodeSystemTool().getPatientIdTypeOfDomain( domain.getAuthUniversalID() ) );
        domain.setAuthUniversalIDType( EhrBaseCodeSystemTool.getDomTypeOfDomain( domain.getAuthUniversalID() ) );
        String idPrefix = EhrBaseCodeSystemTool.getPatientIdPrefix(domain.getAuthUniversalID());
        log.info("AdtSourceHandler._createPatient: domain '" + domain.getAuthUniversalID() + "' has idPrefix '" + idPrefix + "'");
        // A null prefix falls back to an empty prefix instead of failing as in _createPids; a
        // blank but non-null prefix is passed on as it is.
        if (idPrefix == null)
        {
          newPatientPid.setPatientID(Hl7PatIDCreator.createNewPatID("", log));
        }
        else
        {
          newPatientPid.setPatientID(Hl7PatIDCreator.createNewPatID(idPrefix, log));
        }

        newPatientPid.setFlagADTADD();
        log.addContent(STLLevel.TRACE, new STLContentClientDto(newPatientPid, "created PID"));

        // The last generated PID is the one requeried. If every PID already had an ID, the last
        // PID of the patient is requeried instead.
        pidForRequery = newPatientPid;
      }
    }
    // Example: with PIDs [A with an ID, B without, C without], C is requeried; with [A, B] both
    // having IDs, B is requeried. With no PIDs at all, pidForRequery stays null.
    if ( pidForRequery == null && !newPatientPids.isEmpty() )
    {
      pidForRequery = newPatientPids.get( newPatientPids.size() - 1 );
    }
    // Sent with no reason code; the PIX client comes from the request.
    _sendMsg(newPatient, ADTMessageType.A28_ADDPATIENTINFO, null, request.getPixClient(), log);

    EhrPatientRsp patientResponse = _pdqRequery(pidForRequery, pdqConsumer, null, connectionContext, log);
    // Only the first patient in the requery response is used, both for the link check below and
    // for the A24 message.
    newPatient = patientResponse.getResponseData().get(0);
    log.addContent(STLLevel.TRACE, new STLContentClientDto(newPatient, "re-query inserted patient"));

    // Check if we need to link the patient
    boolean isLinkedPatient = false;

    log.info("AdtSourceHandler._createPatient check if patient is linked " + newPatient);
    List<EhrPIDClientDto> allNewPatientIDs = newPatient.getPid();
    List<EhrPIDClientDto> allSourcePatientIDs = sourcePatient.getPid();
    // The patients count as linked when any source PID and any requeried PID share a non-null
    // patient ID and a non-null universal domain id; namespaces are not compared. Example: source
    // {17 @ D} and new {17 @ D} gives linked and no A24, while {17 @ D} against {17 @ E} gives not
    // linked.
    for (EhrPIDClientDto sourcePatientID : allSourcePatientIDs)
    {
      log.info("AdtSourceHandler._createPatient id match " + sourcePatientID.getPatientID());
      EhrDomainClientDto sourcePatientIDDomain = sourcePatientID.getDomain();
      String sourceDomainID = sourcePatientIDDomain.getAuthUniversalID();
      sourcePatientIDDomain.getAuthNamespaceID();
      for (EhrPIDClientDto newPatientID : allNewPatientIDs)
      {
        // Check for same identifier
        if ((sourcePatientID.getPatientID() != null && newPatientID.getPatientID() != null) && sourcePatientID.getPatientID().equals(newPatientID.getPatientID()))
        {
          EhrDomainClientDto newPatientIDDomain = newPatientID.getDomain();
          String newDomainID = newPatientIDDomain.getAuthUniversalID();
          newPatientIDDomain.getAuthNamespaceID();
          if ((sourceDomainID != null && newDomainID != null) && sourceDomainID.equals(newDomainID))
          {
            log.info("AdtSourceHandler._createPatient domain match " + sourceDomainID);
            isLinkedPatient = true;
          }
        }
      }
    }
    log.info("AdtSourceHandler._createPatient isLinkedPatient " + isLinkedPatient);
    if (!isLinkedPatient)
    {
      try
      {
        log.info("AdtSourceHandler._createPatient link patients");
        // The source patient carries the requeried new patient as its ext object for the A24
        // message, in the same way merge attaches the donor to the survivor.
        sourcePatient.setExtObj(newPatient);
        _sendMsg(sourcePatient, ADTMessageType.A24_LINK_PATIENT, null, null, log);

        patientResponse = _pdqRequery(pidForRequery, pdqConsumer, null, connectionContext, log);
        newPatient = patientResponse.getResponseData().get(0);
        log.addContent(STLLevel.TRACE, new STLContentClientDto(newPatient, "re-query linked patient"));
      }
      catch (Exception e)
      {
        // Linking failures are printed and logged but not rethrown, so the caller still gets a
        // response: the first requery's result, or the second one if that requery returned before
        // the failure.
        e.printStackTrace();
        log.error(e);
      }
    }

    return patientResponse;
  }


  
  // -------------------------------------------------------------------------------------------------
  // Send the ADT message
  // -------------------------------------------------------------------------------------------------
  protected abstract void _sendMsg( EhrPatientClientDto pat, ADTMessageType messageType, String reasonCode, String pixClient, STLSoap log ) throws Exception;
  
  
  // ------------------------------------------------------------------------------------------------------
  // Internal methods (with external user)
  // ------------------------------------------------------------------------------------------------------
  
  public EhrPatIdRsp createLocalPIDInternal( EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException
  {
    return createLocalPIDInternal.execBase( user, connectionContext, log );
  }

  /**
   * The internal entry points take an explicit EhrBaseUser, whose organisation selects the local
   * working domain, and are built on SExecPlanSessionNoRqValidation plans. This one forwards the
   * user to _createLocalPID.
   */
  private SHandlerExecRspUsrObj< EhrPatIdRsp, EhrBaseUser > createLocalPIDInternal = new SHandlerExecRspUsrObj< EhrPatIdRsp, EhrBaseUser >( new SExecPlanSessionNoRqValidation( this, "createLocalPIDInternal" ) )
  { 
    @Override
    protected EhrPatIdRsp exec( EhrBaseUser user, STLSoap log ) throws Exception
    {
      return _createLocalPID( user, null, log );
    }
    
    @Override
    protected EhrPatIdRsp exec( EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _createLocalPID( user, connectionContext, log );
    }
  };

  public EhrPatIdRsp createLocalXdsPIDInternal( EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException
  {
    return createLocalXdsPIDInternal.execBase( user, connectionContext, log );
  }

  /**
   * Forwards the user to _createLocalXdsPID, where it selects the local working domain that the
   * guard and the namespace depend on.
   */
  private SHandlerExecRspUsrObj< EhrPatIdRsp, EhrBaseUser > createLocalXdsPIDInternal = new SHandlerExecRspUsrObj< EhrPatIdRsp, EhrBaseUser >( new SExecPlanSessionNoRqValidation( this, "createLocalXdsPIDInternal" ) )
  { 
    @Override
    protected EhrPatIdRsp exec( EhrBaseUser user, STLSoap log ) throws Exception
    {
      return _createLocalXdsPID( user, null, log );
    }
    
    @Override
    protected EhrPatIdRsp exec( EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _createLocalXdsPID( user, connectionContext, log );
    }
  };

  public EhrPatIdRsp createPIDInternal( EhrAdtPidRq request, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException
  {
    return createPIDInternal.execBase( request, user, connectionContext, log );
  }

  /**
   * As with createPIDs, the connection context is not forwarded; only the user passed to
   * _createPids differs.
   */
  private SHandlerExecRspRqUsrObj< EhrPatIdRsp, EhrAdtPidRq, EhrBaseUser > createPIDInternal = new SHandlerExecRspRqUsrObj< EhrPatIdRsp, EhrAdtPidRq, EhrBaseUser >( new SExecPlanSessionNoRqValidation( this, "createPIDInternal" ) )
  {
    @Override
    protected EhrPatIdRsp exec( EhrAdtPidRq request, EhrBaseUser user, STLSoap log ) throws Exception
    {
      return _createPids( request.getPidReqDoms(), user, log );
    }
    
    @Override
    protected EhrPatIdRsp exec( EhrAdtPidRq request, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _createPids( request.getPidReqDoms(), user, log );
    }
  };

  public EhrPatientRsp insertPatientInternal( EhrPatientRq request, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws EhrException
  {
    return insertPatientInternal.execBase( request, user, connectionContext, log );
  }
  
  /**
   * The only internal patient operation: the user reaches both the checks and the internal PDQ
   * query.
   */
  private SHandlerExecRspRqUsrObj< EhrPatientRsp, EhrPatientRq, EhrBaseUser > insertPatientInternal = new SHandlerExecRspRqUsrObj< EhrPatientRsp, EhrPatientRq, EhrBaseUser >( new SExecPlanSessionNoRqValidation( this, "insertPatientInternal" ) )
  {
    @Override
    protected EhrPatientRsp exec( EhrPatientRq request, EhrBaseUser user, STLSoap log ) throws Exception
    {
      return _insertPatient( request, user, null, log );
    }
    
    @Override
    protected EhrPatientRsp exec( EhrPatientRq request, EhrBaseUser user, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
    {
      return _insertPatient( request, user, connectionContext, log );
    }
  };


  // ------------------------------------------------------------------------------------------------------
  // Private methods
  // ------------------------------------------------------------------------------------------------------

  private void _flagPids( EhrPatientClientDto pat, EhrBaseUser externalUser, STLSoap log ) throws Exception
  {
    // Flags the patient through EhrPatValidator.flagPatient, built with the user's local working
    // domain, the local XDS domain and the multi-plugin subset and remote-submit settings.
    AdtSourceEBPCfg cfg = getCfg();
    Domain localWorkingDomain = cfg.ehrDomains.getLocalWorkingDomain( getUserOrganisationFromUser( externalUser ) );
    log.info( "PixFeedHandler._flagPids: locWorkDom= " + localWorkingDomain );
    Domain localXdsDomain = cfg.ehrDomains.getLocalXdsDomain();
    log.info( "PixFeedHandler._flagPids: locXdsDom= " + localXdsDomain );
    MultiEBP multiEBP = EhrApplication.getInstance().getMultiEBPCfg();

    new EhrPatValidator( localWorkingDomain, localXdsDomain, multiEBP.getSubSetPatIdBehavior(), multiEBP.isAllowRemoteSubmit(), false ).flagPatient( pat, log );
  }
  
  /**
   * When pdqRequeryAfterFeed is on, returns the PDQ result. Otherwise it returns a response that
   * holds only the patient as passed in, so callers get response data either way.
   */
  private EhrPatientRsp _pdqRequery( EhrPatientClientDto requeryPat, String pdqConsumer, EhrBaseUser externalUser, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
  {
    boolean pdqRequeryAfterFeed = getCfg().isPdqRequeryAfterFeed();
    log.info( "PixFeedHandler._pdqRequery: pdqRequeryAfterFeed: " + pdqRequeryAfterFeed );
    if ( pdqRequeryAfterFeed )
    {
      // The requery uses only the patient's local PI PID, so the result comes from what PDQ
      // returns for that identifier, not from the submitted patient.
      EhrPIDClientDto requeryPID = requeryPat.getLocalPIPID();
      return _pdqRequery( requeryPID, pdqConsumer, externalUser, connectionContext, log );
    }
    else
    {
      ArrayList< EhrPatientClientDto > result = new ArrayList<>();
      result.add( requeryPat );
      EhrPatientRsp rsp = new EhrPatientRsp();
      rsp.setResponseData( result );
      return rsp;
    }
  }
  
  /**
   * Builds a query patient that holds just this one PID and sends it to the PDQ consumer plugin
   * taken from the session. A non-null user selects queryPatientsInternal, so that user goes along
   * with the query.
   */
  private EhrPatientRsp _pdqRequery( EhrPIDClientDto requeryPID, String pdqConsumer, EhrBaseUser externalUser, EhrBasePluginConnectionContext connectionContext, STLSoap log ) throws Exception
  {
    EhrPatientClientDto requeryPat = new EhrPatientClientDto();
    requeryPat.addPid( requeryPID );
    log.addContent( STLLevel.DEBUG, new STLContentClientDto( requeryPat, "Requery Patient") );
    EhrPatientRq request = new EhrPatientRq( requeryPat );
    request.setPdqConsumer( pdqConsumer );
    EhrPatientRsp rsp = new EhrPatientRsp();
    if ( externalUser != null )
    {
      rsp = ( (PdqConsumerEBPAccess) getSession().getPluginAccess( PdqConsumerEBPCreator.PLUGIN_NAME ) ).queryPatientsInternal( request, externalUser, connectionContext, log );
    }
    else
    {
      rsp = ( (PdqConsumerEBPAccess) getSession().getPluginAccess( PdqConsumerEBPCreator.PLUGIN_NAME ) ).queryPatients( request, connectionContext, log );
    }
    return rsp;
  }
  
  private void _checkLocalPatient( EhrPatientClientDto pat, EhrBaseUser externalUser, STLSoap log ) throws Exception
  {
    // When configured, flagging runs before the locality test so the test sees freshly set flags.
    // With flagging off, the flags already on the incoming patient decide whether
    // NO_LOCAL_PID_FOUND is thrown.
    boolean flagPatOnReceive = getCfg().isFlagPatOnReceive();
    if ( flagPatOnReceive )
    {
      log.info( "_checkLocalPat: flagPatOnReceive= true --> flagging Patient now" );
      _flagPids( pat, externalUser, log );
    }
    if ( !pat.isPatLocal() )
    {
      throw new EhrException( EhrExceptionCode.ADTSRC, "NO_LOCAL_PID_FOUND" );
    }
  }

  private void _checkPatient( EhrPatientClientDto pat, EhrBaseUser externalUser, STLSoap log ) throws Exception
  {
    // Standard non-merge check used by insert, update and delete.
    _checkLocalPatient( pat, externalUser, log );
    _checkPIDs( pat.getPid(), false, externalUser, log );
  }
  
  private void _checkPIDs( ArrayList< EhrPIDClientDto > pids, boolean isMerge, EhrBaseUser externalUser, STLSoap log ) throws Exception
  {
    AdtSourceEBPCfg cfg = getCfg();
    
    // Set after each kept local working domain PID in non-merge mode, so that an ADD-flagged local
    // working PID following an earlier one can be rejected.
    boolean locWorkDomPIDFound = false;
    for ( int i = 0; i < pids.size(); i++ )
    {
      final EhrPIDClientDto pid = pids.get( i );
      log.addContent( STLLevel.DEBUG, new STLContentClientDto( pid, "Patient Identifier") );
      
      // Analyze the pidDom and pidNS
      String pidDom = pid.getDomain().getAuthUniversalID();
      String pidNS = pid.getDomain().getAuthNamespaceID();
      // A missing domain or namespace is resolved from the other through the code system tool.
      // Example: pidDom null and pidNS "NS1" resolves pidDom from "NS1"; if the tool finds
      // nothing, the null check below throws.
      if ( pidDom == null && pidNS == null )
      {
        throw new EhrException( EhrExceptionCode.ADTSRC, "pidDom AND pidNS is null" );
      }
      else if ( pidDom == null && pidNS != null )
      {
        log.info( "PixFeedHandler._checkPIDs: pidDom == null but pidNS != null -> try to resolve pidDom with pidNS= " + pidNS );
        pidDom = EhrBaseCodeSystemTool.getDomIdForNameSpace( pidNS );
        log.info( "PixFeedHandler._checkPIDs: resolved pidDom= " + pidDom );
      }
      else if ( pidDom != null && pidNS == null )
      {
        log.info( "PixFeedHandler._checkPIDs: pidNS == null but pidDom != null -> try to resolve pidNS with pidDom= " + pidDom );
        pidNS = EhrBaseCodeSystemTool.getNameSpaceForDom( pidDom );
        log.info( "PixFeedHandler._checkPIDs: resolved pidNS= " + pidNS );
      }
      if ( pidDom == null || pidNS == null )
      {
        throw new EhrException( EhrExceptionCode.ADTSRC, "could not resove pidDom and/or pidNS" );
      }

      // These config lookups are repeated for every PID; as elsewhere, the local working domain
      // comes from the user's organisation.
      Domains keepdoms = cfg.ehrDomains.getFeedKeepDomains();
      Domains addRemDoms = cfg.ehrDomains.getAddAndRemoveableDomains();
      Domain localWorkingDomain = cfg.ehrDomains.getLocalWorkingDomain( getUserOrganisationFromUser( externalUser ) );
      log.info( "PixFeedHandler._checkPIDs: localWorkingDomain= " + localWorkingDomain );
      Domain localXdsDomain = cfg.ehrDomains.getLocalXdsDomain();
      log.info( "PixFeedHandler._checkPIDs: localXdsDomain= " + localXdsDomain );
      
      boolean isInAddRemDoms = addRemDoms.domainExists( pidDom );
      log.info( "PixFeedHandler._checkPIDs: isInsertAddRemoveableDomain: " + isInAddRemDoms );
      boolean isLocalWorkingDomaim = pidDom.equals( localWorkingDomain.domain() );
      log.info( "PixFeedHandler._checkPIDs: isLocalWorkingDomaim: " + isLocalWorkingDomaim );
      // A local XDS PID needs both the XDS domain id and the local working domain's namespace. A
      // PID in the XDS domain with any other namespace falls through to the keep-domain test.
      boolean isLocalXdsDomain = pidDom.equals( localXdsDomain.domain() ) && pidNS.equals( localWorkingDomain.nameSpace() );
      log.info( "PixFeedHandler._checkPIDs: isLocalXdsDomain: " + isLocalXdsDomain );

      // Check if PID is NOT in configured keep domains --> remove PID
      if ( isLocalWorkingDomaim )
      {
        log.info( "PixFeedHandler._checkPIDs: found localPI-PID --> PID kept!" );
      }
      else if ( isLocalXdsDomain )
      {
        log.info( "PixFeedHandler._checkPIDs: found locXDS-PID --> PID kept!" );
      }
      else
      {
        if ( !keepdoms.domainExists( pidDom ) )
        {
          log.info( "PixFeedHandler._checkPIDs: pidDom NOT found in keepDoms --> PID removed!" );
          // The PID is removed before the empty-ID test, so a PID outside the kept domains is
          // dropped even if its ID is empty, not rejected. The i-- keeps the next PID, now shifted
          // into slot i, from being skipped.
          pids.remove( i );
          i--;
          continue;
        }
        log.info( "PixFeedHandler._checkPIDs: pidDom found in keepDoms --> PID kept!" );
      }
      
      // Check if patID is not empty
      if ( pid.getPatientID() == null || pid.getPatientID().trim().length() == 0 )
      {
        log.error( "PixFeedHandler._checkPIDs: PatientID is empty" );
        throw new EhrException( EhrExceptionCode.ADTSRC, "PATIENTID_IS_EMPTY" );
      }
      
      if ( isMerge )
      {
        // In merge mode any ADD or REMOVE flag on a kept PID aborts, and the once-only bookkeeping
        // for local working PIDs is not updated.
        if ( pid.isFlagADTREMOVESet() || pid.isFlagADTADDSet() )
        {
          throw new EhrException( EhrExceptionCode.ADTSRC, "ADD_AND_REMOVE_NOT_ALLOWED_DURING_MERGE" );
        }
      }
      else
      {
        // Check if only add OR remove is set
        if ( pid.isFlagADTREMOVESet() && pid.isFlagADTADDSet() )
        {
          throw new EhrException( EhrExceptionCode.ADTSRC, "ADD_AND_REMOVE_NOT_ALLOWED" );
        }
        
        // REMOVE PID
        if ( pid.isFlagADTREMOVESet() )
        {
          // check if PID is in RemoveableDomains
          log.info( "PixFeedHandler._checkPIDs: PID marked as REMOVED" );
          // An allowed remove clears the patient ID to "" after the non-empty check has passed, so
          // the PID leaves this check with the REMOVE flag and an empty ID.
          if ( isInAddRemDoms )
          {
            log.info( "PixFeedHandler._checkPIDs: pidDom found in addRemDoms --> remove allowed!" );
            pid.setPatientID( "" );
          }
          else
          {
            log.error( "PixFeedHandler._checkPIDs: pidDom NOT found in addRemDoms --> remove NOT allowed!" );
            throw new EhrException( EhrExceptionCode.ADTSRC, "REMOVE_NOT_ALLOWED" );
          }
        }

        // ADD PID
        if ( pid.isFlagADTADDSet() )
        {
          log.info( "PixFeedHandler._checkPIDs: PID marked as ADDED" );
          if ( isLocalWorkingDomaim )
          {
            // Example: [LWD id 1, LWD id 2 flagged ADD] fails here, while [LWD id 1 flagged ADD,
            // LWD id 2] passes, because the flag is tested only against PIDs earlier in the list.
            if ( locWorkDomPIDFound )
            {
              throw new EhrException( EhrExceptionCode.ADTSRC, "ADDING_SECOND_LOCWORKDOM_PID_NOT_ALLOWED" );
            }
            log.info( "PixFeedHandler._checkPIDs: pidDom == isLocalWorkingDomaim --> add always allowed!" );
          }
          else if ( isLocalXdsDomain )
          {
            log.info( "PixFeedHandler._checkPIDs: pidDom == isLocalXdsDomain --> add always allowed!" );
          }
          else if ( !isInAddRemDoms )
          {
            log.error( "PixFeedHandler._checkPIDs: pidDom NOT found in addRemDoms --> add NOT allowed!" );
            throw new EhrException( EhrExceptionCode.ADTSRC, "DOM_NOT_FOUND_IN_ADDREMDOMS" );
          }
          else
          {
            log.info( "PixFeedHandler._checkPIDs: pidDom found in addRemDoms --> add allowed!" );
          }
        }
        // Every kept local working domain PID counts, flagged or not, including one that was just
        // allowed a REMOVE.
        if ( isLocalWorkingDomaim )
        {
          locWorkDomPIDFound = true; 
        }
      }
    }
  }
  
  private void removeNotLocalPIDs( EhrPatientClientDto pat, STLSoap log )
  {
    // Drops every PID without the localPI flag from the list returned by getPid. Example: flags
    // [false, false, true] remove the first, i goes back to 0 and the shifted second is removed
    // too, leaving one PID.
    ArrayList< EhrPIDClientDto > pids = pat.getPid();
    for ( int i = 0; i < pids.size(); i++ )
    {
      if ( !pids.get( i ).isFlagLocalPISet() )
      {
        log.info( "removeNotLocalPIDs: remove PID '" + pids.get( i ).getPatient() 
          + "' from Domain :" + pids.get( i ).getDomain().getAuthUniversalID() + ", because it's not localPID" );
        pids.remove( i );
        i--;
      }
    }
  }

  protected void _handleNameTypeCode( EhrPatientClientDto pat )
  {
    // Always use name type code "L"; the second name defaults to "B" if it has no type code
    pat.setNameTypeCode( HL7_NameTypeCode.L.name() );
    
    // An existing second type code is always kept. Empty strings count as present here, since only
    // null is tested.
    if ( pat.getSecondNameTypeCode() == null && 
            ( pat.getSecondFamilyName() != null || pat.getSecondGivenName() != null || pat.getSecondMiddleName() != null ) )
    {
      pat.setSecondNameTypeCode( HL7_NameTypeCode.B.name() );
    }
  }

}
