/*
 * Processes the cached list of CDM orders for one daemon transaction. Each order is validated, and
 * each order a subclass accepts has its patient's registry content queried and selected entries
 * deleted or flagged, with the outcome confirmed back to CDM as SUCCESS or FAILED. execute drives
 * the loop and delete runs query, selection and removal, while subclasses supply
 * shouldProcessOrder, determineDeleteItems and xdsDelete. The xdsRegEP field is rebuilt for every
 * order before delete runs and is then read by the query and by both removal variants.
 * auditParameter, set by a subclass during selection, decides whether audit data is filled and
 * sent.
 */
package com.lanbelor.cdd.handler;

import com.lanbelor.cdd.audit.AuditParameter;
import com.lanbelor.cdm.OrderValidator;
import com.lanbelor.cdm.define.model.CDDStatus;
import com.lanbelor.cdm.define.model.OrderType;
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
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;
import com.melvitro.dto.cdm.CDMOrderDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public abstract class BaseDeleteHandler extends CDDBaseHandler {

    /**
     * Registry endpoint for the order in progress; execute replaces it per order with that
     * patient's assertion, so delete and the removal variants must only run after it has been set.
     */
    private        XdsB12Endpoint xdsRegEP;
    /**
     * Selects the removal variant in subclasses; false until setVarA is called.
     */
    private        boolean        varA;
    /**
     * Stays null until a subclass calls setAuditParameter; while null, neither removal variant
     * fills audit fields or sends an audit.
     */
    private        AuditParameter auditParameter = null;

    public         XdsB12Endpoint getXdsRegEP(){
        return xdsRegEP;
    }

    public         void setXdsRegEP(XdsB12Endpoint    xdsRegEP){
        this.xdsRegEP = xdsRegEP;
    }

    public         void setVarA(boolean varA){
        this.varA = varA;
    }
    protected   boolean isVarA(){
        return varA;
    }


    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();

    }

    @Override
    public HandlerTerminationCondition execute(DaemonTransactionInstance trans) throws SException {

        // Looked up once per call; every order's endpoint combines this registry with its own
        // patient assertion.
        WSE registryWSE = localCommunityNN().xdsRegistryWSE();;
        STLSoap stl     = (STLSoap) trans.stl();

        // The cast assumes an ArrayList is stored under this key; a missing entry stops the whole
        // transaction with UnexpectedError instead of skipping orders.
        ArrayList<CDMOrderDto> orders = (ArrayList<CDMOrderDto>) trans.data().getCachedObject(CACHE_KEY_ORDERS);

        if (orders == null) {
            throw new SException(
                    SExceptionInfo.UnexpectedError
                    , "CDMOrders list is null in data.cachedObject"
                    , handler().buildCfgHierarchyInfo());
        }

        // An explicit Iterator lets failed validations be removed with it.remove() during the
        // loop; removing through the list itself would make the iterator fail on its next call.
        for (Iterator<CDMOrderDto> it = orders.iterator(); it.hasNext();) {
            CDMOrderDto           order     = it.next();
            OrderValidator        validator = new OrderValidator(order);
               // A validation failure confirms this order as FAILED and the loop continues. The
               // order leaves the list, so the handlers after this one don't confirm it again.
               try {
                   validator.validate();
               } catch (Exception e) {
                   SException se = (e instanceof SException) ? (SException) e
                           : new SException(SExceptionInfo.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
                   se.suppressErrorCallBack(true);
                   trans.stl().error(se);
                   confirmOrder(order.getId(),CDDStatus.FAILED,se.getInfo().getCode(),se.getInfo().getText(), trans);
                   it.remove();
                   continue;
               }

            // Orders the subclass rejects are neither confirmed nor removed here and stay in the
            // list unchanged.
            if(shouldProcessOrder(order)) {

                stl.startPart(this.getClass(),"processOrder");

                try {
                    // Built before delete so the query and the removal both carry this patient's
                    // assertion; with no token issuer configured the assertion argument is null.
                    xdsRegEP = new XdsB12Endpoint(registryWSE, assertion4Patient(trans, order));
                    delete (order, stl);

                    stl.info("ConfirmOrder: id: " + order.getId() + " --> " + CDDStatus.SUCCESS.name());
                    // Also reached when delete returned early because nothing matched, so an order
                    // with nothing to remove still counts as SUCCESS. If this confirmation throws,
                    // the catch below confirms the same order as FAILED.
                    confirmOrder(order.getId(),CDDStatus.SUCCESS,null,null, trans);

                } catch (Exception e) {

                    // These defaults are always overwritten, because every exception is turned
                    // into an SException first.
                    String errorCode = "UNEXPECTED_ERROR";
                    String errorText = "Unexpected error occured";

                    if (!(e instanceof SException)) {
                        e = new SException(
                                SExceptionInfo.UnexpectedError
                                , e.getMessage()
                                , handler().buildCfgHierarchyInfo()
                                , e);
                    }

                    SExceptionInfoBase sei = ((SException) e).getInfo();
                    errorCode = sei.getCode();
                    errorText = sei.getText();

                    ((SException) e).suppressErrorCallBack(true);
                    // The exception is logged and not rethrown, so after the FAILED confirmation
                    // the loop goes on with the next order; only a failing confirmOrder here
                    // leaves execute.
                    trans.stl().error(e);

                    confirmOrder(order.getId(),CDDStatus.FAILED,errorCode,errorText, trans);

                } finally {
                    // Closes the processOrder part on success and failure alike, keeping log parts
                    // balanced across orders.
                    trans.stl().stopActPart();
                }
            }
        }
        // Always CONTINUE; per-order outcomes are reported only through confirmations.
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Filter applied after validation; returning false leaves the order unconfirmed by this
     * handler.
     */
    protected abstract boolean    shouldProcessOrder(CDMOrderDto           order)                                     throws SException;

    /**
     * Called only when the query returned at least one document; a result with an empty delete
     * list ends the order without any registry change.
     */
    protected abstract DocumentListBuilder determineDeleteItems(CDMOrderDto order, PatientContent content, STLSoap stl) throws SException;

    /**
     * Any exception thrown here is wrapped by delete as CN_XDS_DELETE.
     */
    protected abstract void xdsDelete          (DocumentListBuilder dlb, STLSoap      stl)                             throws Exception;

    /**
     * Three steps, each in its own log part: query everything registered for the order's local
     * patient id, let the subclass pick what to remove, then remove it. Returning without an
     * exception lets execute confirm SUCCESS.
     */
    protected           void delete            (CDMOrderDto         order, STLSoap    stl)              throws SException {

        String           docid = order.getDocid();
        stl.info("Start to handle order with id: "   +order.getId()    +" of type '"   + OrderType.ofOrder(order)+", docId: "+ docid +" for LPID: "+order.getLpid());;

        DocumentListBuilder      dlb;

        stl.startPart(this.getClass(),"xdsQuery");
        PatientContent           content;
        try{
            content =  queryAll(xdsRegEP, order.getLpid(), stl);
        } catch(SException e){
            // Query errors are logged and rethrown unchanged, so the confirmation carries their
            // own code and text rather than CN_XDS_DELETE.
            stl.error ("Can not query XDS", e);
            throw e;
        } finally {
            stl.stopActPart();
        }

        // A null content is handled the same as a content with no documents.
        if (content == null || content.getDocuments().size() == 0) {
            //nothing to do. CDD will confirm order.
            return;
        }

        dlb = determineDeleteItems(order, content, stl);
        stl.info("Having '"+dlb.getDocs2Delete().size()+"' of '"+dlb.getDocCntTotal()+"' docs to delete.");

        if(dlb.deleteListEmpty()){
            //nothing to do.
            return;
        }

        try {
            stl.startPart(this.getClass(),"xdsDelete");
            xdsDelete(dlb, stl);
        } catch (Exception e) {
            // Wraps every removal failure, SExceptions included, so the FAILED confirmation
            // carries the CN_XDS_DELETE code.
            throw SExceptionInfoCDMClient.CN_XDS_DELETE.exception(handler().buildCfgHierarchyInfo(),e);
        } finally {
            stl.stopActPart();
        }
    }


    /**
     * Passes Identifier.Status_All for all three status arguments and an IHE audit parameter built
     * from the patient id; the endpoint is the per-order one handed in by delete.
     */
    private PatientContent queryAll   (            XdsB12Endpoint xdsRegEP, String patId, STLSoap       stl) throws SException {
        XdsQualifiedQuery       query         = new XdsQualifiedQuery(xdsRegEP, stl);
        return query.getAllForPatient (createIHEAuditParameter(patId), patId
                                      , Identifier.Status_All, Identifier.Status_All
                                      , Identifier.Status_All, null, null, false);
    }


    /**
     * Removes the selected documents, submission sets and associations in one delete request. With
     * an audit parameter set, it is first filled with routing data, a fresh message id and the
     * de-duplicated unique ids of each kind, and the audit is sent after the request whether it
     * succeeded or failed.
     */
    protected void                        xdsDeleteITI62 (DocumentListBuilder dlb, STLSoap           stl) throws Exception {
        MetadataUpdateCreator mduc = new MetadataUpdateCreator();

        ArrayList<DocumentItem>      delDocs = dlb.getDocs2Delete();
        stl.trace(new STLContentObjToString(delDocs, "Documents to delete"));

        ArrayList<SubmissionSetItem> delSubSets = dlb.getSubSets2Delete();
        stl.trace(new STLContentObjToString(delSubSets, "SubmissionSets to delete"));

        ArrayList<AssociationItem> delAssocs = dlb.getAssocs2Delete();
        stl.trace(new STLContentObjToString(delAssocs, "Associations to delete"));

        if(auditParameter!= null){
            auditParameter.setDestination(localCommunityNN().xdsRegistryWSE());
            auditParameter.setTransactionId(stl.contextID());
            // A new UUID per call, so each request is audited under its own message id.
            auditParameter.setMessageId(new IDGeneratorRandomUUID().generate());
            auditParameter.setHomeCommunityId(localCommunityNN().communityID());

            if (delDocs != null && !delDocs.isEmpty()) {

                List<String> documentUniqueIds = new ArrayList<>();

                for (DocumentItem document : delDocs) {
                    // List.contains drops repeats while keeping first-seen order; for example
                    // documents with ids X, Y, X give [X, Y].
                    if (!documentUniqueIds.contains(document.getUniqueID()))
                        documentUniqueIds.add(document.getUniqueID());

                    // The lookup either returns a non-empty OID or throws, so while GdaOID is
                    // empty the first document decides it; a throw ends the method before any
                    // request or audit is sent.
                    if (auditParameter.getGdaOID() == null ||  auditParameter.getGdaOID().isEmpty()) {

                        auditParameter.setGdaOID(getOIDFromAuthorInstitutions(document, stl));
                    }
                }

                auditParameter.setDocumentUniqueIDs(documentUniqueIds);
            }

            if (delSubSets != null && !delSubSets.isEmpty()) {

                List<String> submissionSetUniqueIds = new ArrayList<>();

                for (SubmissionSetItem submissionSet : delSubSets)
                    if (!submissionSetUniqueIds.contains(submissionSet.getUniqueID()))
                        submissionSetUniqueIds.add(submissionSet.getUniqueID());

                auditParameter.setSubmissionSetUniqueIDs(submissionSetUniqueIds);
            }

            if (delAssocs != null && !delAssocs.isEmpty()) {

                List<String> associationUniqueIds = new ArrayList<>();

                // Associations are de-duplicated by getId, not by a unique id.
                for (AssociationItem association : delAssocs)
                    if (!associationUniqueIds.contains(association.getId()))
                        associationUniqueIds.add(association.getId());

                auditParameter.setAssociationUniqueIDs(associationUniqueIds);
            }
        }

        try {
            // The three lists come straight from the builder; the second argument is passed as
            // null.
            Document deleteRq = mduc.createDeleteDocumentSet (delDocs, null, delSubSets, delAssocs );
            new XdsUpdateRequest().deleteDocumentSet (deleteRq, xdsRegEP, stl);

        } catch (Exception ex) {

            // Stored on the audit parameter before rethrowing so the audit sent in finally records
            // the failure.
            if (auditParameter != null)
                auditParameter.setError(ex);

            throw ex;
        } finally {
            if (auditParameter != null)
                createAudit(auditParameter, stl);
        }
    }

    /**
     * Flags instead of deleting: each selected document gets elgaFlag false and a comment slot,
     * its submission set gets a new time, new unique id, cleared UUID and the comment, and a
     * non-versioning update is sent. Documents go one at a time with one audit each; a failure
     * stops the loop, leaving earlier documents already updated.
     */
    protected void                        xdsDeleteITI57 (DocumentListBuilder dlb, STLSoap           stl) throws Exception {
        MetadataUpdateCreator mduc = new MetadataUpdateCreator();
        XdsUpdateRequest      xdsUpdater = new XdsUpdateRequest();

        ArrayList<DocumentItem>      delDocs = dlb.getDocs2Delete();
        for(DocumentItem  doc : delDocs) {
            stl.trace(new STLContentObjToString(doc, "Original Document to update"));

            String comment = "CDD: document deleted: elgaFlag = FALSE";

            // Slots are added to the DocumentItem held by the builder, so the builder's item
            // changes too.
            doc.addCustomSlot("urn:elga-bes:elgaFlag", "false");
            doc.addCustomSlot("urn:elga-bes:elgaHash", comment);

            // This plain Exception is wrapped by delete as CN_XDS_DELETE.
            if(doc.getSubmissionSet() == null)
                throw new Exception("SubmissionSetItem not allowed to be null in Variant C");

            SubmissionSetItem submissionSet = doc.getSubmissionSet();
            // The document's own submission set carries the update, with a new time and unique id
            // and its UUID cleared.
            submissionSet.setSubmissionTime(submissionSet.createDateTime());
            submissionSet.setUniqueID      (submissionSet.createUniqueID());
            submissionSet.setUUID          (null);
            submissionSet.setDescription   (comment);
            submissionSet.setName          (comment);

            stl.trace(new STLContentObjToString(doc, "Updated Document"));

            if(auditParameter!= null) {
                auditParameter.setDestination(localCommunityNN().xdsRegistryWSE());
                auditParameter.setTransactionId(stl.contextID());
                auditParameter.setMessageId(new IDGeneratorRandomUUID().generate());
                auditParameter.setHomeCommunityId(localCommunityNN().communityID());
                // Unlike the ITI-62 path, GdaOID is recomputed for every document; a missing OID
                // throws before this document's update and audit.
                auditParameter.setGdaOID(getOIDFromAuthorInstitutions(doc, stl));
            }

            try {
                Document updateRq = mduc.createNonVersioningUpdate(doc, submissionSet);
                xdsUpdater.updateDocumentSet(updateRq, xdsRegEP, stl);

            } catch (Exception ex) {
                if(auditParameter != null)
                    auditParameter.setError(ex);

                throw ex;

            } finally {
                if (auditParameter != null) {
                    // Set in finally so success and failure audits both name the document and the
                    // newly generated submission set id.
                    auditParameter.setDocumentId(doc.getUniqueID());
                    auditParameter.setSubSetId(submissionSet.getUniqueID());
                    createAudit(auditParameter, stl);
                }
            }
        }
    }

    /**
     * Subclasses call this during determineDeleteItems; the value stays in the field for later
     * orders until it is replaced.
     */
    protected void setAuditParameter(AuditParameter auditParameter){
        this.auditParameter = auditParameter;
    }

    /**
     * Reads only the first author's institutions and returns the first usable OID. Each value is
     * split on '^'; String.split drops trailing empty strings, so a value has 10 parts only if its
     * tenth is non-empty. The sixth part stripped of '&' and 'ISO' is used, or the tenth if the
     * sixth is empty: Org^^^^^&1.2.3&ISO^^^^9 gives 1.2.3, Org^^^^^^^^^4.5 gives 4.5. Throws
     * NO_AUTHOR_IN_DOC_FOUND without authors, NO_OID_IN_AUTHOR_FOUND when no value qualifies.
     */
    private String getOIDFromAuthorInstitutions(DocumentItem doc, STL stl) throws Exception{

        List<AuthorMetadata> authors = doc.getAuthor();
        if (authors == null || authors.isEmpty()) {
            stl.error("Could not find a OID!");
            throw new SException(SExceptionInfoCDM.NO_AUTHOR_IN_DOC_FOUND, "no authorMetadata found in Document", handler().buildCfgHierarchyInfo());
        }

        List<String> institutions = authors.get(0).getAuthorInstitution();
        String oid;

        for (String institution : institutions) {
            stl.debug("search in authorInstitution: " + institution);
            oid = null;
            String[] comps = institution.split("\\^");

            // Values with any other part count leave oid null and are skipped.
            if (comps.length == 10) {

                if (comps[5].isEmpty())
                    oid = comps[9];
                else
                    oid = comps[5].replaceAll("&", "").replace("ISO", "");
            }

            if (oid != null && !oid.isEmpty()) {
                stl.debug("found OID:" + oid);
                return oid;
            }
        }
        stl.error("Could not find a OID!");
        throw new SException(SExceptionInfoCDM.NO_OID_IN_AUTHOR_FOUND, "unable to find the OID in authorInstitution", handler().buildCfgHierarchyInfo());
    }
}
