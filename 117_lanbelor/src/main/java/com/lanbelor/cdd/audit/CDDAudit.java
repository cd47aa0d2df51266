/*
 * Builds one audit record about a call to a destination endpoint and sends it. `send` stores the
 * `AuditParameter` in a field, then a fixed sequence of private setters fills the audit's data map
 * from it: message and transaction ids, source identification, local and destination host
 * addresses, participant objects and finally the outcome. After that, resource groups for
 * documents, submission sets, associations and the patient are added, and the audit is sent. The
 * setters all read the shared `auditParameter` field, so they only work after `send` has assigned
 * it. `main` sends a sample record through a test-only constructor.
 */
package com.lanbelor.cdd.audit;

import com.lanbelor.atna.client.AuditFac;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.susi.AuditInstance;
import com.lanbelor.audit.client.AuditResource;
import com.lanbelor.audit.client.AuditResourceImpl;
import com.lanbelor.audit.client.AuditResourceItemImpl;
import com.lanbelor.audit.client.AuditResourceListImpl;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.xds.COBClassModelXDS;
import com.melvitro.dto.susi.COBClassModelDTO;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

public class CDDAudit
{
   /**
    * Outcome text used when the parameter carries no error; written plain under
    * `ADM_A2R2_ERROR_MSG` and Base64-encoded under the participant result info.
    */
   private static final String SUCCESS_ERR_MSG = "[0] success";
   
   /**
    * Created once in a constructor and filled again by every `send` call on this instance.
    */
   private Audit audit = null;
   private STL stl = null;
   /**
    * Replaced on each `send`; the private setters read it instead of taking a parameter.
    */
   private AuditParameter auditParameter = null;
   
   /**
    * Runs the three init calls once when the class loads, before either constructor can run.
    */
   static
   {
      COBClassModelSoap.init();
      COBClassModelDTO.init();
      COBClassModelXDS.init();
   }
   
   /**
    * Sends a single sample audit at trace logging to standard out; the finally block commits the
    * collected log output and exits the JVM whether or not sending failed.
    */
   public static void main(String[] args)
   {
      STL stl = new STLSysOut(new STLShouldLog(STLLevel.TRACE));
      try
      {
         // The nine-argument constructor leaves `sourceId` and `sourceTypeDisplay` null, so the
         // source identification entries receive null in this sample.
         AuditParameter ap = new AuditParameter(new WSEImpl("http://registry.example:8081/SpiritXDSRegistry/REg1"), 
                        "PatID01^^^NS&DOM&ISO", "SubmissionSetId", "documentUniqueId", 
                        new IDGeneratorRandomUUID("uuid:").generate(), 
                        new IDGeneratorRandomUUID("uuid:").generate(), 
                        "gdaOID", "homeComId", null);
         
         // The key is passed to `AuditFac.create` to choose the audit definition.
         new CDDAudit("ITI-57_CDD", stl).send(ap);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         stl.commitCatched();
         System.exit(0);
      }
   }
   
   /**
    * Use for AuditFac
    */
   public CDDAudit(AuditInstance auditInstance, STL stl) throws SException
   {
      this.stl = stl;
      // The audit is bound to the given logger here, and `send` uses the same logger.
      this.audit = auditInstance.create(stl);
   }
   
   /**
    * Use only for test, don't use for production
    */
   private CDDAudit(String key, STL stl) throws SException
   {
      this.stl = stl;
      this.audit = AuditFac.create(key, stl);
   }
   
   /**
    * Data map entries are written before resources are added, and the send happens only after both
    * steps. An error on the parameter makes the outcome indicator "1", otherwise it is "0".
    */
   public void send(AuditParameter ap) throws Exception
   {
      this.auditParameter = ap;

      //Construct the Audit object
      setA2R2ADMs();
      setAutoResolvedADMs();
      setAuditSourceIdentificationADMs();
      setAuditActiveParticipantADMs();
      setAuditParticipantObjectADMs();
      
      //Event OutcomeIndicator must always be last ADM set, since it may override previous set ADMs!
      if(ap.getError() != null)
         this.audit.addToDataMap("ADM_EVENT_OUTCOME_INDICATOR", "1");  //major failure
      else
         this.audit.addToDataMap("ADM_EVENT_OUTCOME_INDICATOR", "0");  //success
         
      addA2R2Resources();
      
      //Send the audit
      this.audit.send(stl);
   }

   /**
    * For documents and for submission sets, a single id takes precedence over the list. For
    * example, documentId "d1" with documentUniqueIDs [a, b] yields one item "d1" and the list is
    * ignored. The association list is added only when it is non-null. The patient resource is
    * always added, even when patientId is null.
    */
   private void addA2R2Resources()
   {
      if(auditParameter.getDocumentId() != null)  //If the documentIds are set (RegistryResponse) -> do not use auditParameter.docuemntIds, since it returns everything as a list!
      {
         AuditResource ar = new AuditResourceImpl("Document");
         ar.items().add(new AuditResourceItemImpl("documentUniqueId", auditParameter.getDocumentId()));
         this.audit.resources().add(ar);
      }
      else if(auditParameter.getDocumentUniqueIDs() != null)
      {
         AuditResource ar = new AuditResourceImpl("Document", new AuditResourceListImpl("documentUniqueId", auditParameter.getDocumentUniqueIDs()));
         this.audit.resources().add(ar);
      }
      
      if(auditParameter.getSubSetId() != null)  //If the submissionSetIds are set (RegistryResponse) -> do not use auditParameter.submissionSetUniqueIDs, since it returns everything as a list!
      {
         AuditResource ar = new AuditResourceImpl("Submission");
         ar.items().add(new AuditResourceItemImpl("SubmissionSetUniqueId", auditParameter.getSubSetId()));
         this.audit.resources().add(ar);
      }
      else if(auditParameter.getSubmissionSetUniqueIDs() != null)
      {
         AuditResource ar = new AuditResourceImpl("Submission", new AuditResourceListImpl("submissionSetUniqueId", auditParameter.getSubmissionSetUniqueIDs()));
         this.audit.resources().add(ar);
      }
      
      if(auditParameter.getAssociationUniqueIDs() != null)
      {
         AuditResource ar = new AuditResourceImpl("Association", new AuditResourceListImpl("associationUniqueId", auditParameter.getAssociationUniqueIDs()));
         this.audit.resources().add(ar);
      }
      
      AuditResource patientResource = new AuditResourceImpl("Patient");
      patientResource.items().add(new AuditResourceItemImpl("patientId", auditParameter.getPatientId()));
      this.audit.resources().add(patientResource);
   }

   /**
    * The source type code is fixed at "2"; the id, site and display text come straight from the
    * parameter and may be null.
    */
   private void setAuditSourceIdentificationADMs()
   {
      this.audit.addToDataMap("ADM_AUDIT_SOURCE_ID", auditParameter.getSourceId());
      
      //Site
      this.audit.addToDataMap("ADM_AUDIT_ENTERPRISE_SITE_ID", auditParameter.getHomeCommunityId());
      //Type (as per IHE - ATNA)
      this.audit.addToDataMap("ADM_AUDIT_SOURCE_TYPE_CODE", "2");  //1: Machine 2: Application
      this.audit.addToDataMap("ADM_AUDIT_SOURCE_TYPE_DISPLAY", auditParameter.getSourceTypeDisplay());
   }

   private void setAuditActiveParticipantADMs()
   {
      //ADMs always required for any Audit message!
      
      //Identify the source
      this.audit.addToDataMap("ADM_ACT_PART_SRC_ID", auditParameter.getGdaOID());  //GDA OID
      // Index 0 holds the IP address and index 1 the host name; the `"" +` turns them into
      // strings.
      String localHost[] = getLocalIP();  //This is the current host
      this.audit.addToDataMap("ADM_ACT_PART_SRC_NWK_IP", "" + localHost[0]);
      this.audit.addToDataMap("ADM_ACT_PART_SRC_NWK_HOSTNAME", "" + localHost[1]);
      
      //Identify the destination
      this.audit.addToDataMap("ADM_ACT_PART_DEST_ID", auditParameter.getDestination().url());  //WSE URL to connect to
      String destHost[] = getDestinationIP(auditParameter.getDestination());  //This is the destination host (as per WSE)
      this.audit.addToDataMap("ADM_ACT_PART_DEST_NWK_IP", "" + destHost[0]);
      this.audit.addToDataMap("ADM_ACT_PART_DEST_NWK_HOSTNAME", "" + destHost[1]);
   }
   
   /**
    * Unlike the A2R2 entries, the message id and result info are Base64-encoded here. The
    * submission set id is skipped when it is null, but the document and transaction ids are
    * written even when they are null.
    */
   private void setAuditParticipantObjectADMs() throws Exception
   {
      this.audit.addToDataMap("ADM_PARTICIPANT_OBJ_ID_PATIENT_ID", auditParameter.getPatientId());
      if(auditParameter.getSubSetId() != null)
         this.audit.addToDataMap("ADM_PARTICIPANT_OBJ_ID_SUBSET_ID", auditParameter.getSubSetId());
      this.audit.addToDataMap("ADM_PARTICIPANT_OBJ_ID_DOCUMENT_ID", auditParameter.getDocumentId());
      this.audit.addToDataMap("ADM_PARTICIPANT_OBJ_ID_TRANSACTION_ID", auditParameter.getTransactionId());  //Repository UUID
      this.audit.addToDataMap("ADM_PARTICIPANT_OBJ_ID_MESSAGE_ID", Base64Util.encodeB64(auditParameter.getMessageId()));  //Client UUID
      if(auditParameter.getError() != null)
         this.audit.addToDataMap("ADM_PARTICIPANT_OBJ_ID_RESULT_INFO", Base64Util.encodeB64(auditParameter.getError().getMessage()));  //does not make sense to set/parse the exception-type, since information is truncated...
      else
         this.audit.addToDataMap("ADM_PARTICIPANT_OBJ_ID_RESULT_INFO", Base64Util.encodeB64(SUCCESS_ERR_MSG));
   }
   
   /**
    * The same message id, transaction id and outcome text are written here without encoding; the
    * error entry holds the exception's message.
    */
   private void setA2R2ADMs() throws Exception
   {
      this.audit.addToDataMap("ADM_A2R2_MSGID", auditParameter.getMessageId());  //Client UUID
      this.audit.addToDataMap("ADM_A2R2_TRID", auditParameter.getTransactionId());  //REpo response UUID (if any)
      if(auditParameter.getError() != null)
         this.audit.addToDataMap("ADM_A2R2_ERROR_MSG", auditParameter.getError().getMessage());
      else
         this.audit.addToDataMap("ADM_A2R2_ERROR_MSG", SUCCESS_ERR_MSG);
   }
   
   
   /**
    * Calls `getLocalIP()` again, so each `send` performs one more local host lookup.
    */
   private void setAutoResolvedADMs()
   {
      //Just a few for demo purpose... ;)
      this.audit.addToDataMap("ADM_SYS_PROP_user.name", "os_user");  //automatically resolved from the system properties!
      this.audit.addToDataMap("ADM_SYS_PROP_os.name", "os_name");
      this.audit.addToDataMap("ADM_SYS_NET_local_ip", "" + getLocalIP()[0]);
   }
   
   /**
    * A failed local host lookup is rethrown unchecked and propagates out of `send` before the
    * audit is sent.
    */
   private String[] getLocalIP()
   {
      InetAddress inetAddress = null;
      try
      {
         inetAddress = InetAddress.getLocalHost();
      }
      catch (UnknownHostException e)
      {
         //The very likely reason for this, is an invalid host = entry!
         throw new RuntimeException(e);
      }
      
      String[] result = {inetAddress.getHostAddress(), inetAddress.getHostName()};
      return result;

   }
   
   private String[] getDestinationIP(WSE destination)
   {
      InetAddress inetAddress = null;
      try
      {
         inetAddress = InetAddress.getByName(destination.URL().toURI().getHost());
      }
      catch (UnknownHostException | MalformedURLException
            | URISyntaxException e)
      {
         //The very likely reason for this, is an invalid host = entry!
         throw new RuntimeException(e);
      }
      
      String[] result = {inetAddress.getHostAddress(), inetAddress.getHostName()};
      return result;
   }
}
