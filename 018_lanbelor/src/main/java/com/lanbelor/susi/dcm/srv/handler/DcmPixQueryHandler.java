/*
 * Gates a DICOM transaction on a PIX identity lookup: the dataset's Patient ID is paired with the
 * domain mapped to the calling AE title and sent to a PIX client. The transaction is accepted only
 * if PIX knows the patient and returns at least one identifier in the configured XDS domain;
 * otherwise a DcmException aborts it. Both the found flag and the XDS ids are persisted through
 * the transaction's InfoFileUtil. A prior positive result stored there lets later calls skip the
 * query until requeryDuration has elapsed. classLoaded must run first, since it resolves the PIX
 * client, the domain list and the settings that executeImpl reads.
 */
package com.lanbelor.susi.dcm.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDCM;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.PatIDList;
import com.lanbelor.susi.dcm.srv.transaction.DCMTransactionInstance;
import com.lanbelor.susi.dcm.srv.util.DcmException;
import com.lanbelor.susi.dcm.srv.util.InfoFileUtil;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLPatID;

import java.util.List;

import org.dcm4che.data.Dataset;

public class DcmPixQueryHandler extends DcmHeaderBaseHandler
{
  private PixV3ClientResource pixClientResource = null;
  Domains domains = null;
  private String xdsDomainId;
  private boolean matchNamespace;
  /**
   * Duration string, PT3H unless configured, handed to InfoFileUtil.durationExceeded to decide
   * when a cached positive PIX result is stale.
   */
  private String requeryDuration;
  /**
   * Domain attribute listing the calling AE titles, comma-separated, that map to that domain.
   */
  private static final String DOMAIN_ATTR_AET = "aet";
  
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    xdsDomainId = handler().getAttrValNotNull("xdsDomainId");
    if(xdsDomainId.trim().length() == 0)
      throw new CodeSystemException("attribute 'xdsDomainId' may not be empty at: " + handler().buildCfgHierarchyInfo());
    pixClientResource = (PixV3ClientResource) handler().filter().resolveHierarchical(new COBIteratorFilterClass(PixV3ClientResource.class));
    domains = handler().filter().resolveDomains("Domains");
    // Any failure while checking the domain list, including an exception from list() itself, is
    // reported as the same configuration error.
    try
    {
      if(domains == null || domains.list().size() == 0)
        throw new CodeSystemException("resolveHierarchical 'Domains' not found at: " + handler().buildCfgHierarchyInfo());
    }
    catch(Exception e)
    {
      throw new CodeSystemException("resolveHierarchical 'Domains' not found at: " + handler().buildCfgHierarchyInfo());
    }
    // parseBoolean gives true only for "true" in any letter case; every other value disables
    // namespace matching.
    matchNamespace = Boolean.parseBoolean(handler().getAttrValNotNull("matchNamespace"));
    requeryDuration = handler().getAttrVal("requeryDuration", "PT3H");
  }
  
  @Override
  public void executeImpl(DCMTransactionInstance trans) throws Exception
  {
    STL stl = trans.stl();
    stl.startPart(this.getClass(), "queryPix");
    
    try
    {
      Dataset dataset = trans.data().getStreamDataset();
      trans.getInfoFileUtil().getPixQNode();
      boolean found = trans.getInfoFileUtil().pixQFoundPatient();
      boolean foundXdsIds = trans.getInfoFileUtil().pixQFoundXdsIds();
      long lastQTime = trans.getInfoFileUtil().getLastPixQTime();
      
  
      //nice2have - das ganze in ein service objekt in der infoDbFile kapseln!
      if(found && foundXdsIds)
      {
        if(!InfoFileUtil.durationExceeded(lastQTime, requeryDuration, stl))
        {
          stl.info("previous pixQ already found the patient and it's xdsPID's --> no new pixQ performed");
          return; //was gefunden - JETZT ist alles gut!
        }
      }
      
      // 1048608 is 0x00100020, the Patient ID tag.
      String dcmPatId = dataset.getString(1048608); // (0010,0020) PatientID
      
      //--- Reject if missing patient-id ---
      if(dcmPatId == null)
        throw new DcmException(SExceptionInfoDCM.NOVALUE_FOR_TAG_PATIENTID, handler().buildCfgHierarchyInfo(), 289);

      String callingAET = trans.data().assoc().getAssociation().getCallingAET();
      Domain queryDomain = getDomainForAET(callingAET);
      if(queryDomain == null)
        throw new DcmException(SExceptionInfoDCM.NO_DOMAIN_FOR_AET_FOUND, handler().buildCfgHierarchyInfo(), 289);
      String queryDomainID = queryDomain.domain();
      PatID queryPatId = new PatIdImpl(dcmPatId, queryDomainID, null);
      PixQueryRsp pixQRsp = queryPix(queryPatId, stl);
      
      found = pixQRsp.patientExists();
      // The found flag is persisted before the abort check, so a negative PIX result is recorded
      // too; it never satisfies the skip condition above.
      trans.getInfoFileUtil().persistPixQ(queryPatId, found, stl);
      
      if(!found)
      {
        stl.warn("patient not found in PIX --> ABORT dcm transaction");
        throw new DcmException(SExceptionInfoDCM.PAT_NOT_FOUND_IN_PIX, handler().buildCfgHierarchyInfo(), 45062);
      }
  
      stl.info("patient found in PIX --> checking xdsdPID's");
      String queryNS = queryDomain.nameSpace();
      stl.info("nameSpace used for xdsPid matching: '" + queryNS + "'");
      stl.info("domainId used for xdsPid matching: '" + xdsDomainId + "'");
      stl.info("matchNamespace: " + matchNamespace);
      List<PatID> xdsIds = filterForXdsIds(queryNS, pixQRsp);
      stl.debug("matching xdsPids: " + xdsIds);
      
      foundXdsIds = true;
      // Both null and an empty list count as no XDS ids, and that outcome is persisted before the
      // transaction is rejected.
      if(xdsIds == null || xdsIds.size() == 0)
        foundXdsIds = false;
      trans.getInfoFileUtil().persistXdsIds(xdsIds, foundXdsIds, stl);
      
      if(!foundXdsIds)
      {
        stl.info("patient found in PIX without xdsPID's --> ABORT dcm transaction");
        throw new DcmException(SExceptionInfoDCM.PAT_HAS_NO_XDSID, handler().buildCfgHierarchyInfo(), 45062);
      }
      stl.info("patient found in PIX with at least one xdsPID --> ACCEPT dcm transaction");
    }
    finally
    {
      stl.stopActPart();
    }
  }

  /**
   * Returns the first domain in list order whose aet entries contain the calling AE title exactly;
   * entries are not trimmed and matching is case-sensitive, so "A, B" matches "A" but not "B".
   */
  private Domain getDomainForAET(String aet) throws Exception
  {
    for(Domain domain : domains.list())
    {
      String domAETs = domain.getAttrVal(DOMAIN_ATTR_AET);
      if(domAETs != null && domAETs.length() > 0)
      {
        String[] aetArry = domAETs.split(",");
        for(String domAET : aetArry)
        {
          if(aet.equals(domAET))
            return domain;
        }
      }
    }
    
    return null;
  }

  private PixQueryRsp queryPix(PatID queryPatId, STL stl) throws Exception
  {
    String queryPatIdStrg = queryPatId.createHL7PatId();
    // avoidReInit is set only while the PIX client call and its logging run, then cleared by
    // setting it to null.
    stl.addProp("avoidReInit", true);
    PixQueryRsp pixQRsp = pixClientResource.queryForIdentfiers(queryPatId, null, stl, null);
    stl.addPatID(new STLPatID(queryPatIdStrg));
    stl.info("id used for pixQ: '" + queryPatIdStrg + "'");
    stl.addContent(STLLevel.DEBUG, new STLContentString(pixQRsp.toString(), "pixQueryResponse"));
    stl.addProp("avoidReInit", null);
    
    return pixQRsp;
  }

  /**
   * Namespace filtering applies only when matchNamespace is on and the query domain has a
   * namespace; otherwise every id in xdsDomainId is returned.
   */
  private List<PatID> filterForXdsIds(String queryNS, PatIDList pixQRsp) throws SException
  {
    List<PatID> xdsIds = null;
    if(matchNamespace && queryNS != null)
      xdsIds = pixQRsp.getIDForDomainAndNamespace(xdsDomainId, queryNS);
    else
      xdsIds = pixQRsp.getIDsPerDomain(xdsDomainId);
    return xdsIds;
  }
}
