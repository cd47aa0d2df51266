/*
 * Repairs the ELGA hash of XDS documents for cached CDM orders of type Repair. For each such order
 * it validates the order and its reference id and queries the patient's documents from the
 * registry. DocumentListBuilder picks the documents to update; each one then gets its hash
 * repaired and is sent as a non-versioning metadata update with a new submission set, and every
 * update attempt is audited. classLoaded must run first to read the reference id type and
 * attributes. execute then sets the registry WSE, home community id and per-order endpoint that
 * the private helpers read as shared instance state. Every order is confirmed as SUCCESS or
 * FAILED.
 */
package com.lanbelor.cdd.handler;

import com.lanbelor.cdd.audit.AuditParameter;
import com.lanbelor.cdm.OrderValidator;
import com.lanbelor.cdm.define.model.CDDStatus;
import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoCDM;
import com.lanbelor.exception.info.SExceptionInfoCDMClient;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.handler.XdsAddElgaRefIdList;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;
import com.lanbelor.xds.util.ElgaHashUtil;
import com.melvitro.dto.cdm.CDMOrderDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public class RepairHashHandler extends CDDBaseHandler {

   /**
    * Combined with the home community id to form both the name and the description of every
    * submission set sent by this handler.
    */
   private static String cddIDStringPrefix = "CDD-HashRepair for homeCommunity: ";

   private WSE registryWSE = null;
   /**
    * Rebuilt for each order with that patient's assertion; queryXds and updateDocumentSet both use
    * it, so it must be set before xdsRepair runs.
    */
   private XdsB12Endpoint xdsRegEP;
   private String hcIDReplacer = null;
   private String homeCommunityID = null;
   private String refIdIdentifierType = null;
   /**
    * Default of 6, overwritten in classLoaded by the handler attribute of the same name and passed
    * to the reference id list check of each document.
    */
   private int minRefIdTokenSize = 6;

   @Override
   public void classLoaded() throws CodeSystemException {
      super.classLoaded();

      // Read reference id identifier type and handler attributes.
      CodeObject cobRefIdIdentifierType = handler().filter().resolveHierarchical("refIdIdentifierType");
      // A missing reference id identifier type makes class loading fail, so execute never runs
      // without it.
      if (cobRefIdIdentifierType == null) {
         throw new CodeSystemException("NO refIdIdentifierType found for: " + handler().buildCfgHierarchyInfo());
      }
      this.refIdIdentifierType = cobRefIdIdentifierType.getValue();
      // Falls back to "urn:oid:" when the handler attribute is absent.
      this.hcIDReplacer = handler().getAttrVal("hcIDReplacer", "urn:oid:");
      this.minRefIdTokenSize = handler().getAttrValInt("minRefIdTokenSize", 6);
   }

   @Override
   public HandlerTerminationCondition execute(DaemonTransactionInstance trans) throws SException {
      // Read on every run from the local community, which the helper methods then read from these
      // fields.
      registryWSE = localCommunityNN().xdsRegistryWSE();
      homeCommunityID = localCommunityNN().communityID();

      // prepare data collectors
      STLSoap stl = (STLSoap)trans.stl();

      // get input data and check mandatory tooling
      @SuppressWarnings("unchecked")
      ArrayList<CDMOrderDto> orders = (ArrayList<CDMOrderDto>)trans.data().getCachedObject("CDMOrders");
      // A missing order list aborts the whole run instead of failing single orders.
      if (orders == null) {
         throw new SException(SExceptionInfo.UnexpectedError, "CDMOrders list is null in data.cachedObject", handler().buildCfgHierarchyInfo());
      }

      // work through all orders
      for (CDMOrderDto order : orders) {

         // only process orders of type Repair
         if (order.getTypeIntValue() == OrderType.Repair.value()) {
            // Each order gets its own log part, which the finally block closes even when
            // processing throws.
            stl.startPart(this.getClass(), "processOrder: " + order.getId());

            try {
               // validate order and data
               new OrderValidator(order).validate();
               // Validation comes before the endpoint is built, so an invalid order fails without
               // any registry call.
               XdsAddElgaRefIdList.validateRefId(order.getDocid(), refIdIdentifierType, homeCommunityID, hcIDReplacer, stl);

               // Setup endpoint with the patient's assertion.
               this.xdsRegEP = new XdsB12Endpoint(this.registryWSE, this.assertion4Patient(trans, order));

               // xds operations
               xdsRepair(order, trans, stl);

               // confirm
               stl.info("ConfirmOrder: id: " + order.getId() + " --> " + CDDStatus.SUCCESS.name());
               // Reached only when validation, query, hash repair and every document update
               // succeeded.
               confirmOrder(order.getId(), CDDStatus.SUCCESS, null, null, trans);

            }
            catch (Exception ex) {
               // Any exception is wrapped into an SException so that code and text can be read the
               // same way; the two defaults below are always overwritten by those values.
               Exception e = ex;
               String errorCode = "UNEXPECTED_ERROR";
               String errorText = "Unexpected error occured";

               // all exceptions should be SExceptions
               if (!(e instanceof SException)) {
                  e = new SException(SExceptionInfo.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
               }

               // get error details
               SExceptionInfoBase sei = ((SException)e).getInfo();
               errorCode = sei.getCode();
               errorText = sei.getText();

               // suppress the error callback, the order is confirmed here
               ((SException)e).suppressErrorCallBack(true);

               // log
               trans.stl().error(e);

               // confirm order
               confirmOrder(order.getId(), CDDStatus.FAILED, errorCode, errorText, trans);
            }
            finally {
               trans.stl().stopActPart();
            }
         }
      }

      // Returns CONTINUE even if orders failed, because failures are already reported through
      // confirmOrder.
      return HandlerTerminationCondition.CONTINUE;
   }

   /**
    * The order's docid serves both as the query filter and as the key DocumentListBuilder uses to
    * pick documents.
    */
   private void xdsRepair(CDMOrderDto order, SusiTransactionInstance trans, STLSoap stl) throws SException, CodeSystemException {
      String docid = order.getDocid();

      //
      // Create audit parameter objects.
      AuditParameter auditParameter = new AuditParameter("CDD-HRD", "CDD Hash Repair Daemon");
      auditParameter.setDestination(registryWSE);
      auditParameter.setTransactionId(stl.contextID());
      // One random message id per order; all document updates of that order share this audit
      // parameter object.
      auditParameter.setMessageId(new IDGeneratorRandomUUID().generate());
      auditParameter.setHomeCommunityId(homeCommunityID);
      auditParameter.setPatientId(order.getLpid());

      //
      // Query patients documents.
      XdsDocs docs = queryXds(order.getLpid(), docid, stl);
      // A null or empty query result fails the order with NO_PAT_CONTENT_FOUND.
      if (docs == null || docs.size() == 0) {
         throw SExceptionInfoCDMClient.NO_PAT_CONTENT_FOUND.exception(handler().buildCfgHierarchyInfo());
      }

      //
      // Create DocumentList for Update.
      DocumentListBuilder dlb = new DocumentListBuilder(order.getDocid(), order.getTimestamp(), stl);
      dlb.determineUpdateItems(docs);

      stl.info("Having '" + dlb.getDocs2Update().size() + "' of '" + dlb.getDocCntTotal() + "' docs to repair.");

      // Documents found but none selected for update fails the order with NO_DOC_FOR_REFID_FOUND.
      if (dlb.updateListEmpty()) {
         throw SExceptionInfoCDMClient.NO_DOC_FOR_REFID_FOUND.exception(handler().buildCfgHierarchyInfo());
      }

      //
      // Lets repair the hashes.
      this.repairHash(dlb, auditParameter, trans, stl);
   }

   /**
    * Keeps going after a failing document and throws only at the end. Example: with three
    * documents where the second fails, the first and third are still updated, but
    * REPAIR_HASH_FAILED is thrown and the order is confirmed FAILED.
    */
   private void repairHash(DocumentListBuilder dlb, AuditParameter auditParameter, SusiTransactionInstance trans, STLSoap stl) throws SException {
      boolean errorOccurred = false;
      for (XdsDoc doc : dlb.getDocs2Update()) {
         // The reference id list is checked before the hash is repaired, and the repaired doc then
         // supplies the flag and hash values sent in the update.
         try {
            //
            // make sure, the refId is correct
            XdsAddElgaRefIdList.checkreferenceIDList(doc, minRefIdTokenSize, homeCommunityID, refIdIdentifierType, hcIDReplacer, stl);

            // repair hash
            new ElgaHashUtil().repairElgaHash(doc, trans, false, refIdIdentifierType);

            // update document
            this.updateDocumentSet(doc, auditParameter, stl);
         }
         catch (Exception e) {
            stl.error("repairHash failed for docUUID '" + doc.getUUID(false) + "' with error: " + e.getMessage() + " at: " + handler().buildCfgHierarchyInfo(), e);
            errorOccurred = true;
         }
      }

      if (errorOccurred) {
         throw SExceptionInfoCDMClient.REPAIR_HASH_FAILED.exception(handler().buildCfgHierarchyInfo());
      }
   }

   /**
    * Sends only the elgaFlag and elgaHash slots of the document, so other metadata is not part of
    * this update.
    */
   private void updateDocumentSet(XdsDoc doc, AuditParameter auditParameter, STLSoap stl) throws Exception {
      // Get documentID.
      String docUUID = doc.getUUID(true);

      // Add document parameter.
      auditParameter.setError((Exception)null);
      // The audit parameter is reused across documents, so its error is cleared above and the
      // document id, GDA OID and submission set id are overwritten here for each document.
      auditParameter.setDocumentId(doc.getUniqueId(true));
      // Uses the OID of the first author institution; this throws if the document has none or any
      // institution cannot be parsed.
      auditParameter.setGdaOID(this.getOIDFromAuthorInstitutions(doc, stl).get(0));

      // Create document item.
      DocumentItem docItem = new DocumentItem(docUUID);
      docItem.addCustomSlot("urn:elga-bes:elgaFlag", (String)XdsDoc.T_ElgaFlag.getXValue(doc).value());
      docItem.addCustomSlot("urn:elga-bes:elgaHash", (String)XdsDoc.T_ElgaHash.getXValue(doc).value());
      if (stl.shouldLog().trace()) {
         stl.trace(new STLContentObjToString(doc, "DocumentItem to submit"));
      }

      // Create submission set.
      SubmissionSetMetadata subSetItem = this.createSubSet(doc, stl);
      auditParameter.setSubSetId(subSetItem.getUniqueID());
      if (stl.shouldLog().trace()) {
         stl.trace(new STLContentObjToString(subSetItem, "SubmissionSet to submit"));
      }

      // Create update document.
      Document updateRq = new MetadataUpdateCreator().createNonVersioningUpdate(docItem, subSetItem);

      // Update document set.
      try {
         // An error is recorded in the audit before being rethrown, and the audit is written in
         // finally, so both successful and failed updates are audited.
         new XdsUpdateRequest().updateDocumentSet(updateRq, xdsRegEP, stl);
      }
      catch (Exception e) {
         auditParameter.setError(e);
         throw e;
      }
      finally {
         this.createAudit(auditParameter, stl);
      }
   }

   private SubmissionSetMetadata createSubSet(XdsDoc doc, STLSoap stl) throws Exception {
      SubmissionSetMetadata subSetItem = new SubmissionSetMetadata();

      XdsValueClassification typeCode = XdsDoc.T_TypeCode.getXValue(doc);
      // The content type code is set only when the document has a type code.
      if (typeCode != null) {
         subSetItem.setContentTypeCode(new IHEClassification(typeCode.getNodeRepresentation(), typeCode.getValue(), typeCode.getSchemas()));
      }
      subSetItem.setPatientID((String)XdsDoc.T_PatId.getXValue(doc).value());
      subSetItem.setAuthor(this.getAuthorsFromDoc(doc));
      subSetItem.setSubmissionTime(Calendar.getInstance());
      // Each update gets a new submission set unique id, which updateDocumentSet also copies into
      // the audit.
      subSetItem.setUniqueID(subSetItem.createUniqueID());

      String cddIDString = cddIDStringPrefix + homeCommunityID;
      // Same first-institution OID as the GDA OID in the audit.
      subSetItem.setSourceID(this.getOIDFromAuthorInstitutions(doc, stl).get(0));
      subSetItem.setDescription(cddIDString);
      subSetItem.setName(cddIDString);

      return subSetItem;
   }

   /**
    * Returns null when the document has no institutions, telecoms or first person, otherwise a
    * one-element list; only the first author person is used, while institutions and telecoms are
    * passed whole.
    */
   private List<AuthorMetadata> getAuthorsFromDoc(XdsDoc doc) throws Exception {
      List<AuthorMetadata> authorMetadata = null;

      XdsValueStringList institutionsXValue = XdsDoc.T_AuthorInstitution.getXValue(doc);
      List<String> institutions = institutionsXValue != null ? institutionsXValue.value() : null;

      XdsValueStringList personsXValue = XdsDoc.T_AuthorPerson.getXValue(doc);
      List<String> persons = personsXValue != null ? personsXValue.value() : null;
      String person = null;
      if (persons != null && persons.size() != 0) {
         person = persons.get(0);
      }

      XdsValueStringList telecomsXValue = XdsDoc.T_AuthorTelecommunication.getXValue(doc);
      List<String> telecoms = telecomsXValue != null ? telecomsXValue.value() : null;

      if (institutions != null || telecoms != null || person != null) {
         AuthorMetadata am = new AuthorMetadata(institutions, person, telecoms);
         authorMetadata = new ArrayList<>();
         authorMetadata.add(am);
      }

      return authorMetadata;
   }

   /**
    * Queries all statuses for the patient, narrowed by elgaDocSetId. Any failure, including a
    * failed response check, is wrapped as XDSQ_ERROR, and the log part is closed in finally.
    */
   private XdsDocs queryXds(String pid, String elgaDocSetId, STLSoap stl) throws SException {
      stl.startPart(this.getClass(), "xdsQuery");

      stl.info("Query for documents with patientID: " + pid);
      XdsDocs docs = null;

      try {
         XdsQualifiedQuery query = new XdsQualifiedQuery(this.xdsRegEP, stl);
         SOAPMessage soap = query.getAllForPatientSoap(createIHEAuditParameter(pid), pid, Identifier.Status_All, Identifier.Status_All, Identifier.Status_All, Identifier.Status_All, null, null, null, null, elgaDocSetId);
         XdsQueryRspParser p = new XdsQueryRspParser(soap.getSOAPBody().getParentElement(), stl);
         // The response is checked before documents are read, so an error response never yields a
         // document list.
         p.checkQueryRsp(stl, handler().buildCfgHierarchyInfo());
         docs = p.getDocs();
         stl.info("found " + docs.size() + " documents");
      }
      catch (Exception e) {
         throw new SException(SExceptionInfoCDM.XDSQ_ERROR, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
      }
      finally {
         stl.stopActPart();
      }

      return docs;
   }

   /**
    * Returns one OID per author institution, in the same order, and fails the whole call if any
    * single entry gives no OID.
    */
   private List<String> getOIDFromAuthorInstitutions(XdsDoc doc, STL stl) throws Exception {
      // get Institutions
      XdsValueStringList institutionsXValue = XdsDoc.T_AuthorInstitution.getXValue(doc);
      if (institutionsXValue == null || institutionsXValue.value() == null || institutionsXValue.value().size() == 0) {
         stl.error("Could not find a OID!");
         throw new SException(SExceptionInfoCDM.NO_AUTHOR_IN_DOC_FOUND, "no authorMetadata found in Document", handler().buildCfgHierarchyInfo());
      }

      List<String> result = new ArrayList<>();
      for (String author : institutionsXValue.value()) {
         stl.debug("search in authorInstitution:" + author);

         String oid = null;
         // String.split drops trailing empty strings, so exactly 10 components appear only when
         // the tenth is non-empty; any other count leaves oid null.
         String[] comps = author.split("\\^");
         // Example: "Org^^^^^&1.2.3&ISO^^^^1.2.9" has 10 components; component 5 "&1.2.3&ISO"
         // loses its ampersands and "ISO", giving "1.2.3". With component 5 empty, as in
         // "Org^^^^^^^^^1.2.9", the last component "1.2.9" is used.
         if (comps.length == 10) {
            if (comps[5].isEmpty()) {
               // alternative mapping: OID in the last component
               oid = comps[9];
            } else {
               // normal format
               oid = comps[5].replaceAll("&", "").replace("ISO", "");
            }
         }
         // A null or empty OID, for example from a component 5 that held only "&&ISO", fails the
         // whole call with NO_OID_IN_AUTHOR_FOUND.
         if (oid == null || oid.isEmpty()) {
            stl.error("Could not find a OID!");
            throw new SException(SExceptionInfoCDM.NO_OID_IN_AUTHOR_FOUND, "unable to find the OID in authorInstitution", handler().buildCfgHierarchyInfo());
         }

         stl.debug("found OID:" + oid);
         result.add(oid);
      }

      return result;
   }
}
