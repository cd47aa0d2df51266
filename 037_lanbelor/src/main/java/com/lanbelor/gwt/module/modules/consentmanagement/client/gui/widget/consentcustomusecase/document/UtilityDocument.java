/*
 * Client-side helpers that build XDS document queries for one patient and send them through the
 * XdsConsumer remote service. The entry points differ in the query they build. One is a get-all
 * query over approved and deprecated entries. The other is a document query filtered by event
 * codes and approved status. The convenience overloads all end in searchDocuments, which pairs the
 * query with the patient id and a FindDocuments purpose. The caller's callback is handed to
 * EhrPortalCallback, and the EhrXdsQRsp comes back asynchronously.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.document;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.shared.transfer.base.PoTType;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;

public class UtilityDocument {
    
    
    /**
     * The get-all query keeps approved and deprecated entries without history, and it is sent with
     * a null consumer, so the request's consumer is left unset.
     */
    public static void search(EhrPatientClientDto patient, AsyncCallback<EhrXdsQRsp> callback) {
        XdsQArgsGetAll queryGetAll = new XdsQArgsGetAll();
        queryGetAll.setDocumentStatus(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved",
                "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated" });
        queryGetAll.setIncludeHistory(false);
        
        searchDocuments(patient, queryGetAll, callback);
    }
    
    public static void searchWithEventCode(EhrPatientClientDto patient,
            IHEClassificationClientDto eventCode, AsyncCallback<EhrXdsQRsp> callback) {

        // A null consumer here means searchDocuments leaves the request's consumer unset.
        searchWithEventCode(patient, eventCode, null, callback);
    }
    
    public static void searchWithEventCode(EhrPatientClientDto patient,
            IHEClassificationClientDto eventCode, String xdsConsumer,
            AsyncCallback<EhrXdsQRsp> callback) {
        // A null eventCode becomes a one-element list holding null, not an empty list.
        ArrayList<IHEClassificationClientDto> eventCodes = new ArrayList<IHEClassificationClientDto>();
        eventCodes.add(eventCode);

        searchWithEventCodes(patient, eventCodes, xdsConsumer, callback);
    }
    
    public static void searchWithEventCodes(EhrPatientClientDto patient,
            ArrayList<IHEClassificationClientDto> eventCodes, AsyncCallback<EhrXdsQRsp> callback) {

        searchWithEventCodes(patient, eventCodes, null, callback);
    }
    
    public static void searchWithEventCodes(EhrPatientClientDto patient,
            ArrayList<IHEClassificationClientDto> eventCodes, String XdsConsumer,
            AsyncCallback<EhrXdsQRsp> callback) {
        // Only approved documents without history match; the consumer string is passed on
        // unchecked and applied only when non-empty.
        XdsQArgsDocument documentQueryArguments = new XdsQArgsDocument();
        documentQueryArguments.setEventCodes(eventCodes);
        documentQueryArguments.setDocumentStatus(new String[] { "Approved" });
        documentQueryArguments.setIncludeHistory(false);
        
        searchDocuments(patient, documentQueryArguments, XdsConsumer, callback);
    }
    
    /**
     * The code string becomes the node representation, the value copies across, and the coding
     * scheme becomes a one-element schema array. Null is returned when the code or its code string
     * is null; a null value or scheme is not checked.
     */
    public static IHEClassificationClientDto getIHEClassification(Code code) {
        if(code == null || code.getCode() == null) {
            return null;
        }
        
        IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
        iheClassification.setNodeRepresentation(code.getCode());
        iheClassification.setValue(code.getValue());
        iheClassification.setSchema(new String[]{code.getCodingScheme()});
        return iheClassification;
    }
   
    public static void searchDocuments(EhrPatientClientDto patient, XdsQArgs queryArguments,
            AsyncCallback<EhrXdsQRsp> callback) {
        
        searchDocuments(patient, queryArguments, null, callback);
    }
    
    /**
     * The consumer is taken from the destination. A null destination sets it to null explicitly,
     * and an empty consumer is set as is, unlike the String overload.
     */
    public static void searchDocuments(EhrPatientClientDto patient, XdsQArgs queryArguments,
            DocumentSearchDestination destination, int destinationIndex, AsyncCallback<EhrXdsQRsp> callback) {

        // A null query or patient sends nothing, and the callback is never called in those cases.
        if (queryArguments == null) {
            return;
        }

        if (patient != null) {
            String xdsConsumer = null;
            if (destination != null) {
                xdsConsumer = destination.getXdsConsumer();
            }

            EhrXdsQArgsReq request = new EhrXdsQArgsReq(patient.getPid(), queryArguments);
            request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
            request.setXdsConsumer(xdsConsumer);

            // The response arrives after this method returns, through the EhrPortalCallback built
            // around the caller's callback.
            EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrPortalCallback<EhrXdsQRsp>(
                    callback));
        }
    }
    
    public static void searchDocuments(EhrPatientClientDto patient, XdsQArgs queryArguments,
            String xdsConsumer, AsyncCallback<EhrXdsQRsp> callback) {
        
        if (queryArguments == null) {
            return;
        }

        if (patient != null) {

            EhrXdsQArgsReq request = new EhrXdsQArgsReq(patient.getPid(), queryArguments);
            request.setPurposeOfTransaction(new PurposeOfTransaction(PoTType.FindDocuments));
            // Only a non-empty consumer is set; a null or empty one leaves the request's default
            // in place.
            if (xdsConsumer != null && !xdsConsumer.isEmpty()) {
                request.setXdsConsumer(xdsConsumer);
            }

            EhrRS_XdsConsumer.Util.getInstance().queryPatientContent(request, new EhrPortalCallback<EhrXdsQRsp>(
                    callback));
        }

    }
}
