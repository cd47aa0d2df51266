package com.lanbelor.ipack.ws.document;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Interface for the provided Document Service.
 *
 */
@WebService(targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "DocumentServicePortType")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface DocumentServicePortType {

    /**
     * Retrieve a document by its id.
     *
     * @param retrieveDocumentInput
     * @return returns com.lanbelor.ipack.ws.document.RetrieveDocumentOutputCT
     */
    @WebMethod(operationName = "retrieveDocument", action = "http://www.cgm.com/types/com/cg/ihe/ws/retrieveDocument")
    @WebResult(name = "retrieveDocument_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", partName = "body")
    public RetrieveDocumentOutputCT retrieveDocument(
            @WebParam(partName = "body", name = "retrieveDocument_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema")
            RetrieveDocumentInputCT retrieveDocumentInput
    );

    /**
     * Store a document.
     *
     * @param storeDocumentInput
     * @return returns com.lanbelor.ipack.ws.document.StoreDocumentOutputCT
     */
    @WebMethod(operationName = "storeDocument", action = "http://www.cgm.com/types/com/cg/ihe/ws/storeDocument")
    @WebResult(name = "storeDocument_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", partName = "body")
    public StoreDocumentOutputCT storeDocument(
            @WebParam(partName = "body", name = "storeDocument_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema")
            StoreDocumentInputCT storeDocumentInput
    );

    /**
     * Replace a document by its id.
     *
     * @param replaceDocumentInput
     * @return returns com.lanbelor.ipack.ws.document.ReplaceDocumentOutputCT
     */
    @WebMethod(operationName = "replaceDocument", action = "http://www.cgm.com/types/com/cg/ihe/ws/replaceDocument")
    @WebResult(name = "replaceDocument_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", partName = "body")
    public ReplaceDocumentOutputCT replaceDocument(
            @WebParam(partName = "body", name = "replaceDocument_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema")
            ReplaceDocumentInputCT replaceDocumentInput
    );

    /**
     * Append content to a document by its id / version.
     *
     * @param appendDocumentInput
     * @return returns com.lanbelor.ipack.ws.document.AppendDocumentOutputCT
     */
    @WebMethod(operationName = "appendDocument", action = "http://www.cgm.com/types/com/cg/ihe/ws/appendDocument")
    @WebResult(name = "appendDocument_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", partName = "body")
    public AppendDocumentOutputCT appendDocument(
            @WebParam(partName = "body", name = "appendDocument_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema")
            AppendDocumentInputCT appendDocumentInput
    );

    /**
     * Cancel a document by its id.
     *
     * @param cancelDocumentInput
     * @return returns com.lanbelor.ipack.ws.document.CancelDocumentOutputCT
     */
    @WebMethod(operationName = "cancelDocument", action = "http://www.cgm.com/types/com/cg/ihe/ws/cancelDocument")
    @WebResult(name = "cancelDocument_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", partName = "body")
    public CancelDocumentOutputCT cancelDocument(
            @WebParam(partName = "body", name = "cancelDocument_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema")
            CancelDocumentInputCT cancelDocumentInput
    );

    /**
     * Find all documents for a local patient id.
     *
     * @param findDocumentsByLocalPatientIdInput
     * @return returns com.lanbelor.ipack.ws.document.FindDocumentsByLocalPatientIdOutputCT
     */
    @WebMethod(operationName = "findDocumentsByLocalPatientId", action = "http://www.cgm.com/types/com/cg/ihe/ws/findDocumentsByLocalPatientId")
    @WebResult(name = "findDocumentsByLocalPatientId_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", partName = "body")
    public FindDocumentsByLocalPatientIdOutputCT findDocumentsByLocalPatientId(
            @WebParam(partName = "body", name = "findDocumentsByLocalPatientId_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema")
            FindDocumentsByLocalPatientIdInputCT findDocumentsByLocalPatientIdInput
    );

    /**
     * Find all documents for an RRI patient id.
     *
     * @param findDocumentsByRRIInput
     * @return returns com.lanbelor.ipack.ws.document.FindDocumentsByRRIOutputCT
     */
    @WebMethod(operationName = "findDocumentsByRRI", action = "http://www.cgm.com/types/com/cg/ihe/ws/findDocumentsByRRI")
    @WebResult(name = "findDocumentsByRRI_Output", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", partName = "body")
    public FindDocumentsByRRIOutputCT findDocumentsByRRI(
            @WebParam(partName = "body", name = "findDocumentsByRRI_Input", targetNamespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema")
            FindDocumentsByRRIInputCT findDocumentsByRRIInput
    );
}
