package com.lanbelor.mxde.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.mxde.base.MXDEBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.handler.XdsSubmitRqHandler;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;

/**
 * This overrides default XdsSubmitRq handling for Update transactions.  This sample handler implements mapping to FHIR
 * resources upon change of document availability status.
 */
public class UpdateHandler extends XdsSubmitRqHandler {

    public UpdateHandler() {
    }

    @Override
    public void classLoaded() throws CodeSystemException{
        super.classLoaded();
    }
    /**
     * This overrides default behavior for an XDS SubmitRequest, which MUST be an Update transaction or exception thrown.
     * Two different workflows are identified:
     * 1.  Update metadata - This would be updates of document entry level data or folder/submissionset update.
     *      (This sample handler does not handle this)
     * 2. Source attempting to change the document status via an Association - this sample supports this
     *      2.1 Change Status to Approved - this sample does not handle this
     *      2.2 Change Status to Deprecated -  Handles the FHIR resources of the deprecated document
     */
    @Override
    protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {
        // Every exception in this block is logged at ERROR and turned into STOP_TRANSACTION
        // instead of propagating. The finally block always closes the log part.
        try {
            // verify xds Update Doc handler first
            if (!trans.isUpdateAction()) {
                // This exception is caught by the method's own catch block, so a request that is
                // not an update ends as STOP_TRANSACTION and is not thrown to the caller.
                throw new SException(SExceptionInfoXDS.UpdateDocumentException, trans.actHandlerExecuted().buildCfgHierarchyInfo(), "Not an UpdateDocumentSet XDS Transaction!");
            }

            trans.stl().startPart(this.getClass(), "execute");

            XdsSubmitRqParser rqParser = trans.submitRequestParser();

            String targetUuid = null;
            String xdsPatientId = null;
            /*
            The UpdateHandler is used to handle two separate workflows:
                (1) Update metadata/document
                (2) Update a document status: (2a) Approved document, (2b) Deprecated document
             */
            if (rqParser.getDocs().isEmpty()) {
                trans.stl().debug("Update availability status workflow");

                //get the new status from the xds message and the target uuid
                String newStatus = ((XdsAssoc) rqParser.getAssocWithType("urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus", null, null).get(0)).getValue(XdsAssoc.T_NEW_STATUS).toString();
                // Only the first UpdateAvailabilityStatus association is used. If the request has
                // none, the lookup fails and the catch below stops the transaction.
                targetUuid = ((XdsAssoc) rqParser.getAssocWithType("urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus", null, null).get(0)).targetID();
                // The patient id comes from the first submission set. Here it is used only as the
                // audit parameter of the registry query.
                xdsPatientId = ((XdsSubSet) rqParser.getSubSets().get(0)).getValue(XdsSubSet.T_PatId).toString();

                trans.stl().debug("new status = " + newStatus);

                trans.stl().debug("Query document to see if FHIR workflow is supported");
                // The registry is queried by the target uuid. An empty result means the registry
                // does not know the target, so the transaction is stopped.
                List<DocumentItem> rsp = getDocumentQuery(trans, xdsPatientId, targetUuid);
                if(rsp.isEmpty())
                    return HandlerTerminationCondition.STOP_TRANSACTION;

                // This is a substring match on the format code. Documents that are not CDA skip
                // all FHIR handling and continue with default processing.
                if(!rsp.get(0).getFormatCode().getNodeRepresentation().contains("CDA")) {
                    trans.stl().debug("FormatCode nodeRep does not contain 'CDA' - Continuing...");
                    return HandlerTerminationCondition.CONTINUE;
                }

                // Statuses are compared as exact strings, so any other spelling falls through to
                // the exception below.
                if (newStatus.equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
                    MXDEBase mxdeBase = new MXDEBase(trans, trans.stl());
                        mxdeBase.handleXdsUpdateForDeprecate(null, targetUuid);
                }
                else if (newStatus.equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")) {
                    //TODO - not sure there is a mapping that applies here? when approving does this unset the intention so the fhir resources could be updated?
                    trans.stl().warn("Approved workflow not implemented for FHIR publish. Needs figuring out!");
                    trans.stl().warn("After approving, try appending to the document, this should then republish the fhir resources - if not, new feature required");
                }
                else {
                    // The catch block turns this into STOP_TRANSACTION, so an unknown status
                    // blocks the update.
                    throw new SException(SExceptionInfoXDS.UpdateDocumentException, "Unknown association status set", trans.actHandlerExecuted().buildCfgHierarchyInfo());
                }
            }
            else {
                // When documents are present, the request is treated as a metadata update and
                // passes through unchanged with CONTINUE.
                trans.stl().info("is metadata update workflow");
                trans.stl().info("nothing to do yet");
            }
        } catch (Exception e) {
            trans.stl().addException(STLLevel.ERROR, new STLException(e));
            return HandlerTerminationCondition.STOP_TRANSACTION;
        } finally {
            trans.stl().stopActPart();
        }

        // Reached after a deprecation, after an approval (warnings only) and after a metadata
        // update.
        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Queries the registry for exactly one entry uuid. The patient id is used only in the audit
     * parameter.
     */
    private List<DocumentItem> getDocumentQuery(XdsTransactionInstance trans, String xdsPatientId, String uuid) throws SException, CodeSystemException {
        // Create an Audit Parameter object
        XdsAuditParameter auditParameter = new XdsAuditParameter("SpiritHSB", "SpiritHSB", "SpiritHSB", xdsPatientId);
        // Create an endpoint pointing to the XDS registry
        XdsB12Endpoint soapEndpoint = new XdsB12Endpoint(this.getXdsHsbWSE(trans.actHandlerExecuted()), null);

        // Create handler object
        XdsQualifiedQuery query = new XdsQualifiedQuery(soapEndpoint, trans.stl());

        return query.getDocuments(auditParameter, new String[] { uuid }, null, null);
    }

    private List<DocumentItem> getDocumentAndAssociationsQuery(XdsTransactionInstance trans, String xdsPatientId, String uuid) throws SException, CodeSystemException {
        // Create an Audit Parameter object
        XdsAuditParameter auditParameter = new XdsAuditParameter("SpiritHSB", "SpiritHSB", "SpiritHSB", xdsPatientId);
        // Create an endpoint pointing to the XDS registry
        XdsB12Endpoint soapEndpoint = new XdsB12Endpoint(this.getXdsHsbWSE(trans.actHandlerExecuted()), null);

        // Create handler object
        XdsQualifiedQuery query = new XdsQualifiedQuery(soapEndpoint, trans.stl());

        return query.getDocumentsAndAssociations(auditParameter, new String[] { uuid }, null, null);
    }

    private DocumentResponse retrieveDocument(XdsTransactionInstance trans, DocumentItem docItem) throws SException, CodeSystemException {
        XdsB12Endpoint soapEndpoint = new XdsB12Endpoint(this.getXdsHsbWSE(trans.actHandlerExecuted()), null);

        // Create handler object
        XdsQualifiedQuery query = new XdsQualifiedQuery(soapEndpoint, trans.stl());

        // Retrieve
        DocumentResponse rsp = query.retrieveDocument(docItem);
        return rsp;
    }

    /** Return the WSE for pointing to the HSB XDS Registry */
    private WSE getXdsHsbWSE(SusiHandler handler) throws SException, CodeSystemException {
        // Uses the first WSE found through the handler's configuration filter. Having none is a
        // configuration error.
        WSE reg = (WSE) handler.filter().findObject(new COBIteratorFilterClass(WSE.class), false, true);
        if (reg == null) {
            throw new SException(SExceptionInfoSoap.WSEIsNull, "Registry WSE is null", handler.buildCfgHierarchyInfo());
        }
        return reg;
    }

}
