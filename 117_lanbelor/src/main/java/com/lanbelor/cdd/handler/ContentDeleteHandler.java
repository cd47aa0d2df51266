/*
 * Deletes registry content for Document and opt-out orders: it picks entries from the patient's
 * registry documents through DocumentListBuilder, attaches a fresh audit parameter per order, and
 * removes the entries by an ITI-62 delete or an ITI-57 flag update, as the configured variant
 * decides.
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

public class ContentDeleteHandler extends BaseDeleteHandler {

    @Override
    public void                  classLoaded() throws CodeSystemException{
        super.classLoaded();
        // The variante attribute is required and compared trimmed and case-insensitively; anything
        // other than A or C stops loading with CodeSystemException. A selects the ITI-62 delete, C
        // the ITI-57 update.
        String variante = handler().getAttrValNotNull("variante").trim();
        if (!(variante.equalsIgnoreCase("A") || variante.equalsIgnoreCase("C")))
            throw new CodeSystemException("attribute 'variante' my only have value 'A' or 'C'");

        setVarA(variante.equalsIgnoreCase("A"));
    }

    @Override
    protected boolean                   shouldProcessOrder(CDMOrderDto                      order) throws SException {
        // Accepts exactly four order types; all other orders are left unconfirmed by this handler.
        return (OrderType.Document == OrderType.ofOrder(order) ||
                OrderType.OptOut == OrderType.ofOrder(order ) ||
                        OrderType.OptOutEBef == OrderType.ofOrder(order) ||
                        OrderType.OptOutEMed == OrderType.ofOrder(order) );
    }

    @Override
    protected DocumentListBuilder determineDeleteItems(CDMOrderDto order, PatientContent content, STLSoap stl) throws SException {

        OrderType              type = OrderType.ofOrder(order);

        // Repeats the type filter, so a call with any other type fails with UNEXPECTED_ORDER_TYPE;
        // this throw is outside the try and is not rewrapped.
        if (OrderType.Document !=  type &&
            OrderType.OptOut   !=  type &&
            OrderType.OptOutEBef != type &&
            OrderType.OptOutEMed != type)
            throw SExceptionInfoCDMClient.UNEXPECTED_ORDER_TYPE.exception(
                    handler().buildCfgHierarchyInfo() + "' found '" + type.name() + "' ");

        try {
            // Selection runs over all queried documents, keyed on the order's document id and
            // timestamp.
            DocumentListBuilder dlb   = new DocumentListBuilder(order.getDocid(), order.getTimestamp(), stl);
            dlb.determineDeleteItemsELGA(content.getDocuments(), false);

            // A new audit parameter per order replaces the one from the previous order before
            // xdsDelete runs.
            AuditParameter auditParameter = new AuditParameter("CDD-Delete", "CDD Delete Daemon");
            auditParameter.setPatientId(order.getLpid());
            setAuditParameter(auditParameter);

            return dlb;

        } catch(Exception e) {
            // Any failure during selection is reported as DELETE_ITEM_NOT_DEPRECATED together with
            // the referenced document id.
            throw SExceptionInfoCDMClient.DELETE_ITEM_NOT_DEPRECATED.exception(handler().buildCfgHierarchyInfo() + " ReferencedID: " +order.getDocid(),e);
        }
    }

    @Override
    protected void                      xdsDelete (DocumentListBuilder dlb, STLSoap stl) throws Exception {
        if(isVarA()) {
            stl.debug("Variante A: [ITI-62] Delete Document Set");
            xdsDeleteITI62(dlb, stl);
        } else {
            stl.debug("Variante C: [ITI-57] Update Document Set");
            xdsDeleteITI57(dlb, stl);
        }
    }

}
