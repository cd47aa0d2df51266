/*
 * Handles RTMDelete orders with a plain UUID compare: each patient document whose UUID equals the
 * order's doc id is marked for deletion along with its associations. Its submission set is deleted
 * directly when single, or when shared, only if no kept document refers to it. Everything is then
 * removed through ITI-62, with no deprecation check.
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

public class RTMDeleteHandler extends BaseDeleteHandler {
    
    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
    }

    @Override
    protected boolean shouldProcessOrder(CDMOrderDto order) throws SException {
        return OrderType.RTMDelete == OrderType.ofOrder(order);
    }

    @Override
    protected DocumentListBuilder determineDeleteItems(CDMOrderDto order, PatientContent patientContent, STLSoap stl) throws SException {
        OrderType type = OrderType.ofOrder(order);
        if (OrderType.RTMDelete != type) {
            throw SExceptionInfoCDMClient.UNEXPECTED_ORDER_TYPE.exception(handler().buildCfgHierarchyInfo() + " expected '" + OrderType.RTMDelete.name() + "' found '" + type.name() + "' ");
        }
        
        try {
            // The timestamp is passed but unused in this path. Children of a matched document are
            // cleared and skipped, while children of kept documents are still compared.
            final DocumentListBuilder dlb = new DocumentListBuilder(order.getDocid(), order.getTimestamp(), stl);
            // delete by simple document id compare
            dlb.determineDeleteItems(patientContent.getDocuments());
            
            // Setup Audit for this order
            AuditParameter auditParameter = new AuditParameter("CDD-RTMDelete", "CDD RTM Delete Daemon");
            auditParameter.setPatientId(order.getLpid());
            setAuditParameter(auditParameter);
            
            return dlb;
        } catch (Exception e) {
            // The wrapped cause distinguishes real failures, because the reported code is always
            // DELETE_ITEM_NOT_DEPRECATED.
            throw SExceptionInfoCDMClient.DELETE_ITEM_NOT_DEPRECATED.exception(handler().buildCfgHierarchyInfo() + " ReferencedID: " + order.getDocid(), e);
        }
    }

    @Override
    protected void xdsDelete(DocumentListBuilder dlb, STLSoap stl) throws Exception {
        stl.debug("RTMDelete: [ITI-62] Delete Document Set");
        xdsDeleteITI62(dlb, stl);
    }

}
