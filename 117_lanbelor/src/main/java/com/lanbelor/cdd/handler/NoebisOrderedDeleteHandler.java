/*
 * Handles NOEBISOrderedDelete orders with the same selection as GDA deletes: a document matches
 * when its reference id list contains the order's doc id, or, without a doc id, when it was
 * created no later than the order timestamp. Unlike GDA, documents need not be deprecated. Matched
 * documents, their associations and their submission sets are removed through ITI-62.
 */
package com.lanbelor.cdd.handler;

import com.lanbelor.cdd.audit.AuditParameter;
import com.lanbelor.cdm.define.model.OrderType;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoCDMClient;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.melvitro.dto.cdm.CDMOrderDto;

public class NoebisOrderedDeleteHandler extends BaseDeleteHandler {
    
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
    }

    @Override
    protected boolean shouldProcessOrder(CDMOrderDto order) throws SException {
        return OrderType.NOEBISOrderedDelete == OrderType.ofOrder(order);
    }

    @Override
    protected DocumentListBuilder determineDeleteItems(CDMOrderDto order, PatientContent patientContent, STLSoap stl) throws SException {
        OrderType type = OrderType.ofOrder(order);
        if (OrderType.NOEBISOrderedDelete != type) {
            throw SExceptionInfoCDMClient.UNEXPECTED_ORDER_TYPE.exception(handler().buildCfgHierarchyInfo() + " expected '" + OrderType.NOEBISOrderedDelete.name() + "' found '" + type.name() + "' ");
        }
        
        try {
            // The timestamp is used only when the doc id is null. A creationTime equal to the
            // timestamp still counts as matched. An entry without creationTime is deleted only for
            // the one object type fixed in isBefore.
            final DocumentListBuilder dlb = new DocumentListBuilder(order.getDocid(), order.getTimestamp(), stl);
            // ELGA/GDA logic without deprecation check
            dlb.determineDeleteItemsELGA(patientContent.getDocuments(), false);
            
            // Setup Audit for this order
            AuditParameter auditParameter = new AuditParameter("CDD-NOEBISOrderedDelete", "CDD NOEBIS Ordered Delete Daemon");
            auditParameter.setPatientId(order.getLpid());
            setAuditParameter(auditParameter);
            
            return dlb;
        } catch (Exception e) {
            // With the deprecation check off, the exception mapped here comes from other failures,
            // still reported as DELETE_ITEM_NOT_DEPRECATED.
            throw SExceptionInfoCDMClient.DELETE_ITEM_NOT_DEPRECATED.exception(handler().buildCfgHierarchyInfo() + " ReferencedID: " + order.getDocid(), e);
        }
    }

    @Override
    protected void xdsDelete(DocumentListBuilder dlb, STLSoap stl) throws Exception {
        stl.debug("NOEBISOrderedDelete: [ITI-62] Delete Document Set");
        xdsDeleteITI62(dlb, stl);
    }

}
