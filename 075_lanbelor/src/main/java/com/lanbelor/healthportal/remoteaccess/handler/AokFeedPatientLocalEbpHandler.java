/*
 * Feeds the single patient found by an earlier PDQ query into the local EHR base through the ADT
 * source plugin, or skips the feed when that patient is already local and carries a CPID. execute
 * takes the patient list cached in the transaction data and checks the URL parameters lpid,
 * birthdate, given name, family name and mobile phone. It then copies the names and phone onto the
 * patient and drops the PIDs of configured domains. A non-local patient gets a newly created local
 * PID and is inserted, while a local one is updated. classLoaded must run first, since it fills
 * the configuration fields that execute and hasCPID read.
 */
package com.lanbelor.healthportal.remoteaccess.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginConnectionContextCreator;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPAccess;
import com.lanbelor.ehr.base.plugin.adtsource.AdtSourceEBPCreator;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoEHB;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.healthportal.remoteaccess.core.RemoteAccessUrlParameter;
import com.lanbelor.healthportal.remoteaccess.core.UtilRemoteAccess;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoap;
import com.melvitro.cldto.stl.STLContentClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import java.util.ArrayList;
import java.util.List;

import jakarta.servlet.http.HttpServletRequest;

public class AokFeedPatientLocalEbpHandler extends
    SusiHandlerExecutionCallBack<SusiHttpTransactionInstance>
{
  /**
   * Regex of the CPID domain
   */
  protected String domainIdCpidHandlerCfg = null;
  
  /**
   * Return the Url parameter name from where the birthdate should be gathered
   * from (if handler config is not null). Otherwise default name should be uses.
   */
  protected String urlParameterNameBirthdate = null;
  
  /**
   * Name from where the KVNR of the patient can be gathered from (if handler config is not null).
   * Otherwise default name should be uses. May be null if not available!
   */
  protected String urlParameterNameKvnr = null;
  
  /**
   * Comma separated list of patient id domain id's that should be removed before feeding.
   */
  protected String domainIdsRemoveBeforeFeedHandlerCfg = null;
  
  /**
   * Reads the handler attributes once; each stays null when its attribute is absent, so execute
   * falls back to the default URL parameter names or fails on the missing CPID domain.
   */
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    this.domainIdCpidHandlerCfg = handler().getAttrVal("domainIdCpid", null);
    this.urlParameterNameBirthdate = handler().getAttrVal(RemoteAccessUrlParameter.DOB, null);
    this.urlParameterNameKvnr = handler().getAttrVal(RemoteAccessUrlParameter.KVNR, null);
    // Kept as the raw string; execute splits it on commas without trimming, so "a, b" yields the
    // domain id " b" with a leading space.
    this.domainIdsRemoveBeforeFeedHandlerCfg = handler().getAttrVal("domainIdsRemoveBeforeFeed", null);
  }
  
  @Override
  public HandlerTerminationCondition execute(
      SusiHttpTransactionInstance trans) throws SException
  {
    trans.stl().info("PdqConsumerEbpQueryHandler execute");
    // Built once from the transaction data and passed to every plugin call below.
    EhrBasePluginConnectionContext connectionContext = 
        EhrBasePluginConnectionContextCreator.createEhrBasePluginConnectionContext(trans.data());
    
    trans.stl().info("domainIdCpidHandlerCfg: " + this.domainIdCpidHandlerCfg);
    
    // Read from the transaction cache under the key shared through UtilRemoteAccess; the cast
    // assumes the stored list holds EhrPatientClientDto elements.
    List<EhrPatientClientDto> patientResutlList = (List<EhrPatientClientDto>)trans.data().getCachedObject(UtilRemoteAccess.TRANSACTION_STORED_OBJECT_PDQ_RESULT_LIST);
    trans.stl().info("PatientResultList from TransactionData: " + patientResutlList);
    // Exactly one patient must be present: a missing or empty list and a list of two or more each
    // end the handler with a distinct exception before any URL parameter is read.
    if(patientResutlList == null || patientResutlList.size() == 0)
    {
      throw new SException(SExceptionInfoHl7V3Client.PatientNotFoundInPIXUsingPDQ, trans.actHandlerExecuted().buildCfgHierarchyInfo());
    }
    else if(patientResutlList.size() > 1) //more than one patient found
    {
      throw new SException(SExceptionInfoHl7V3Client.MultiplePatientsFoundInPIXUsingPDQ, trans.actHandlerExecuted().buildCfgHierarchyInfo());
    }
    
    // Checked after the patient count, so with a bad list the patient error is raised instead of
    // the missing-config error; the regex is needed later by hasCPID.
    if(this.domainIdCpidHandlerCfg == null || this.domainIdCpidHandlerCfg.isEmpty())
    {
      trans.stl().error("No CPIDDomainId from config available!");
      throw new SException(SExceptionInfo.UnableToAccessConfigEntry, trans.actHandlerExecuted().buildCfgHierarchyInfo());
    }
    
    EhrPatientClientDto patientToFeed = patientResutlList.get(0);
    trans.stl().addContent(STLLevel.INFO, new STLContentClientDto(patientToFeed, "PatientToFeed"));
    
    HttpServletRequest request = trans.data().httpRq();
    // Read only under the fixed name lpid and optional here. Example: "1.2.276|4711" gives
    // domainId "1.2.276" and localPatientId "4711", while "4711", "a|", "a|b|c", an empty value or
    // a missing one all give null for both.
    String lpid = UtilRemoteAccess.getUrlParameterSingeValue(trans, request, "localPid"
                                                              , null, RemoteAccessUrlParameter.LPID
                                                              , false);
    String[] pidFromParameter = UtilRemoteAccess.getAndCheckPatIdParameter(lpid, true, (STLSoap) trans.stl());
    String domainId = pidFromParameter[0];
    String localPatientId = pidFromParameter[1];
    trans.stl().info("domainId: " + domainId);
    trans.stl().info("localPatientId: " + localPatientId);
    // Called only for its check: the birthdate must be present under the configured or default
    // name, or a malformed URL exception ends the handler.
    UtilRemoteAccess.getUrlParameterSingeValue(trans, request, "birthdate"
                          , this.urlParameterNameBirthdate, RemoteAccessUrlParameter.DOB
                          , true);
    // Given and family names are mandatory, so both are non-empty past these calls; this matters
    // because they later overwrite the patient's names without further checks.
    String givenName = UtilRemoteAccess.getUrlParameterSingeValue(trans, request, "givenName"
                                                              , null, RemoteAccessUrlParameter.GIVEN_NAME
                                                              , true);
    String familyName = UtilRemoteAccess.getUrlParameterSingeValue(trans, request, "familyName"
                                                              , null, RemoteAccessUrlParameter.FAMILY_NAME
                                                              , true);
    String mobilePhone = UtilRemoteAccess.getUrlParameterSingeValue(trans, request, "mobilePhone"
                                                              , null, RemoteAccessUrlParameter.MOBILE_PHONE
                                                              , false);
    
    boolean updatePatient = false;
    boolean isPatientLocal = patientToFeed.isPatLocal();
    // Computed before any change to the patient, so the PID removal below does not affect this
    // decision.
    boolean hasPatientCpid = this.hasCPID(patientToFeed, this.domainIdCpidHandlerCfg);
    
    trans.stl().info("isPatientLocal: " + isPatientLocal);
    trans.stl().info("hasPatientCpid: " + hasPatientCpid);

    // Feeding is skipped only when the patient is already local and has a CPID. Example: local
    // with no CPID still feeds as an update, and a non-local patient always feeds as an insert.
    boolean doFeed = !isPatientLocal || !hasPatientCpid;
    
    trans.stl().info("doFeed: " + doFeed);
    
    if(doFeed)
    {
      // The EHR session is found by the id of the current HTTP session; a null result is reported
      // as a failed SAML login and nothing is fed.
      EhrSessionBase ehrSession = this.getEhrSession(request, trans.stl());
      if(ehrSession == null)
      {
        throw new SException(SExceptionInfoEHB.EhrBaseLoginWithSAMLAssertionFailed, trans.actHandlerExecuted().buildCfgHierarchyInfo());
      }
      
      try
      {
        // The cast assumes the plugin registered under this name is an AdtSourceEBPAccess.
        AdtSourceEBPAccess adtSourceEbp = (AdtSourceEBPAccess)ehrSession.getPluginAccess(AdtSourceEBPCreator.PLUGIN_NAME);
      
        String givenNameFromPatient = patientToFeed.getGivenName();
        String familyNameFromPatient = patientToFeed.getFamilyName();
        String mobilePhoneFromPatient = patientToFeed.getHomePhone();
        trans.stl().info("<Value>: <ValueFromPatient> || ValueFromParameter");
        trans.stl().info("GivenName: " + givenNameFromPatient + " || " + givenName);
        trans.stl().info("FamilyName: " + familyNameFromPatient + " || " + familyName);
        trans.stl().info("MobilePhone: " + mobilePhoneFromPatient + " || " + mobilePhone);
        // An update is flagged when a non-empty name parameter differs, ignoring case, from a
        // non-empty stored name, or when a non-empty phone differs from the stored home phone, a
        // null stored phone counting as different. Example: parameter "Meyer" against stored
        // "MEYER" does not flag, "Meier" does.
        if( (givenName != null && !givenName.isEmpty() && givenNameFromPatient != null && !givenNameFromPatient.isEmpty() && !givenName.equalsIgnoreCase(givenNameFromPatient))
            || (familyName != null && !familyName.isEmpty() && familyNameFromPatient != null && !familyNameFromPatient.isEmpty() && !familyName.equalsIgnoreCase(familyNameFromPatient))
            || (mobilePhone != null && !mobilePhone.isEmpty() && !mobilePhone.equalsIgnoreCase(mobilePhoneFromPatient)))
        {
          updatePatient = true;
        }
        trans.stl().info("updatePatient: " + updatePatient);
        
        
        // The overwrite must stay after the comparison above, or updatePatient would always be
        // false; the phone is replaced only when one was passed, otherwise the stored one is kept.
        patientToFeed.setGivenName(givenName);
        patientToFeed.setFamilyName(familyName);
        if(mobilePhone != null && !mobilePhone.isEmpty())
        {
          patientToFeed.setHomePhone(mobilePhone);
        }
        
        trans.stl().info("domainIdsRemoveBeforeFeedHandlerCfg: " + this.domainIdsRemoveBeforeFeedHandlerCfg);
        // For each configured domain only the first PIP PID of that domain is removed from the
        // patient's PID list, and this happens before the insert or update so the fed patient no
        // longer carries those ids.
        if(this.domainIdsRemoveBeforeFeedHandlerCfg != null)
        {
          String[] domainIdsRemoveBeforeFeed = this.domainIdsRemoveBeforeFeedHandlerCfg.split(",");
          if(domainIdsRemoveBeforeFeed != null && domainIdsRemoveBeforeFeed.length > 0 && patientToFeed.getPid() != null && !patientToFeed.getPid().isEmpty())
          {
            for (String currentDomainIdToRemove : domainIdsRemoveBeforeFeed)
            {
              trans.stl().info("currentDomainIdToRemove: " + currentDomainIdToRemove);
              EhrPIDClientDto foundPidToRemove;
              try
              {
                List<EhrPIDClientDto> found = patientToFeed.getPIPIDForDomain(currentDomainIdToRemove);
                if(found != null && found.size() > 0)
                {
                  foundPidToRemove = found.get(0);
                  trans.stl().addContent(STLLevel.INFO, new STLContentClientDto(foundPidToRemove, "Pid to remove"));
                  patientToFeed.getPid().remove(foundPidToRemove);
                }
              } catch (Exception e) //Could be an exception but has as less impact as possible
              {
                // A failure for one domain is printed and skipped, so the remaining domains and
                // the feed still run.
                e.printStackTrace();
              }
            }
          }
        }
        
        if(!isPatientLocal)
        {
          // Each plugin call runs inside its own log part; the finally block closes the part even
          // when the call or a check throws.
          trans.stl().startPart(this.getClass(), "Create LocalPid");
          EhrPIDClientDto createdLocalPid = null;
          try
          {
            //Create local patid
            EhrPatIdRsp rspCreatePidLocal = adtSourceEbp.createLocalPID(connectionContext, (STLSoap) trans.stl());
            // The plugin must return exactly one PID; zero, several or a null list all end in an
            // EhrException, which the outer catch turns into a generic processing SException.
            List<EhrPIDClientDto> createdLocalPids = rspCreatePidLocal.getResponseData();
            if(createdLocalPids != null && createdLocalPids.size() == 1)
              createdLocalPid = createdLocalPids.get(0);
            
            if(createdLocalPid == null)
            {
              throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem creating the LocalPid!");
            }
            
            // The created PID keeps its generated patient id unless the lpid parameter supplied a
            // non-blank one, which then replaces it.
            if(localPatientId != null && !localPatientId.trim().isEmpty())
            {
              createdLocalPid.setPatientID(localPatientId); 
            }
            
            trans.stl().addContent(STLLevel.INFO, new STLContentClientDto(createdLocalPid, "Created LocalPid"));
          } finally
          {
            trans.stl().stopActPart();
          }
          
          trans.stl().startPart(this.getClass(), "Feed patient local");
          try
          {
            ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>(0);
            pids.add(createdLocalPid);
            
            // The new local PID joins the patient's own PID list after the domain removal, and the
            // whole patient is sent to insertPatient.
            patientToFeed.getPid().add(createdLocalPid);
            
            EhrPatientRq rqMakeLocal = new EhrPatientRq();
            rqMakeLocal.setRequestData(patientToFeed);
            EhrPatientRsp rspMakeLocal = adtSourceEbp.insertPatient(rqMakeLocal, connectionContext, (STLSoap) trans.stl());
            
            ArrayList<EhrPatientClientDto> affectedPatients = rspMakeLocal.getResponseData();
            EhrPatientClientDto localPatient = null;
            
            trans.stl().info("Affected patient size: " + (affectedPatients == null ? "null" : affectedPatients.size()));
            // Zero or several affected patients log a warning and then fail the handler, since
            // localPatient stays null.
            if(affectedPatients != null && affectedPatients.size() == 1)
            {
              localPatient = affectedPatients.get(0);
            } else
            {
              trans.stl().warn("Expected to only have exactly one affected patient!");
            }
    
            if(localPatient == null)
            {
              throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem making the patient local!");
            }
            
            trans.stl().addContent(STLLevel.INFO, new STLContentClientDto(localPatient, "Local patient"));
            
          } finally
          {
            trans.stl().stopActPart();
          }
        } else if(!hasPatientCpid || updatePatient)
        {
          //Need to update the patient
          trans.stl().startPart(this.getClass(), "Update patient");
          try
          {
            // Reached only for a local patient, which within doFeed means no CPID matched; the
            // patient with its overwritten names and reduced PID list is sent to updatePatient.
            EhrPatientRq rqUpdatePatient = new EhrPatientRq();
            
            rqUpdatePatient.setRequestData(patientToFeed);
            
            EhrPatientRsp rspMakeLocal = adtSourceEbp.updatePatient(rqUpdatePatient, connectionContext, (STLSoap) trans.stl());
            
            ArrayList<EhrPatientClientDto> affectedPatients = rspMakeLocal.getResponseData();
            EhrPatientClientDto updatedPatient = null;
            
            trans.stl().info("Affected patient size: " + (affectedPatients == null ? "null" : affectedPatients.size()));
            // Same rule as the insert: anything but exactly one affected patient warns and then
            // throws.
            if(affectedPatients != null && affectedPatients.size() == 1)
            {
              updatedPatient = affectedPatients.get(0);
            } else
            {
              trans.stl().warn("Expected to only have exactly one affected patient!");
            }
    
            if(updatedPatient == null)
            {
              throw new EhrException(EhrExceptionCode.PLUGIN_EXECUTE, "There was a problem making the patient local!");
            }
            
            trans.stl().addContent(STLLevel.INFO, new STLContentClientDto(updatedPatient, "Updated patient"));
          } finally
          {
            trans.stl().stopActPart();
          }
        }
      } catch (EhrException e)
      {
        // Only EhrException is converted here; SException and runtime exceptions from the plugin
        // calls propagate unchanged.
        throw new SException(SExceptionInfoEHB.GenericProcessingException, trans.actHandlerExecuted().buildCfgHierarchyInfo());
      }
    }
      
      
    // Returned both after a feed and when the feed was skipped, so the handler chain continues
    // either way.
    return HandlerTerminationCondition.CONTINUE;
  }
  
  /**
   * Helper method to get the EHR session for a given request
   * @param request
   * @return
   * @throws SException
   */
  private EhrSessionBase getEhrSession(HttpServletRequest request, STL stl) throws SException
  {
    // request.getSession() creates an HTTP session when none exists, so a new session id finds no
    // EHR session and null is returned.
    String session = request.getSession().getId();
    EhrSessionBase ehr_session = EhrApplication.getInstance().getEhrSession(session);

    return ehr_session;
  }
  
  /**
   * Has the patient a CPID defined as PIP pid or xds pid (using regex match)?
   * @param patient
   * @param domainIdRegex
   * @return
   */
  protected boolean hasCPID(EhrPatientClientDto patient, String domainIdRegex)
  {
    try
    {
      List<EhrPIDClientDto> foundXdsPids = patient.getXDSPIDs();
      if(foundXdsPids != null && !foundXdsPids.isEmpty())
      {
        return true;
      }
      
      foundXdsPids = patient.getPid();
      for (EhrPIDClientDto currentPid : foundXdsPids)
      {
        if(currentPid != null && currentPid.getDomain() != null 
           && currentPid.getDomain().getAuthUniversalID() != null
           && currentPid.getDomain().getAuthUniversalID().matches(domainIdRegex) )
          return true;
      }
      
    } catch(Exception e)
    {
    }
    
    return false;
  }
}
