package com.lanbelor.ipack.ws._4060.document;

import com.lanbelor.ipack.ws._4060.documentmessageinput.AppendDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.CancelDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.CancelDocumentWithMetadataRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.FindDocumentsByLocalPatientIdRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.FindDocumentsByRRIRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.GetDocumentHistoriesRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.GetMetadataRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.ObjectFactory;
import com.lanbelor.ipack.ws._4060.documentmessageinput.ReplaceDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.RetrieveDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageinput.StoreDocumentRequest;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.AppendDocumentResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.CancelDocumentResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.CancelDocumentWithMetadataResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.FindDocumentsByLocalPatientIdResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.FindDocumentsByRRIResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.GetDocumentHistoriesResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.GetMetadataResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.ReplaceDocumentResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.RetrieveDocumentResponse;
import com.lanbelor.ipack.ws._4060.documentmessageoutput.StoreDocumentResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Document service interface
 * 
 */
@WebService(targetNamespace = "urn:cgm:ihe:ipack:ws:document:4060", name = "DocumentServicePortType")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso(value = {
	ObjectFactory.class,
	com.lanbelor.ipack.ws._4060.documentmessageoutput.ObjectFactory.class,
	com.lanbelor.ipack.ws._4060.servicemodel.ObjectFactory.class,
	com.lanbelor.ipack.ws._4060.querymodel.ObjectFactory.class,
	com.lanbelor.ipack.ws._4060.informationmodel.ObjectFactory.class
})
public interface DocumentServicePortType {

	/**
	 * Retrieves a document
	 * 
	 */
	@WebMethod(action="urn:com:cg:ihe:4060:DocumentService:retrieveDocument")
	@WebResult(name = "retrieveDocumentResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", partName = "body")
	public RetrieveDocumentResponse retrieveDocument(
		@WebParam(partName = "body", name = "retrieveDocumentRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060")
		RetrieveDocumentRequest retrieveDocumentRequest
	);

	/**
	 * Stores a document
	 * 
	 */
	@WebMethod(action="urn:com:cg:ihe:4060:DocumentService:storeDocument")
	@WebResult(name = "storeDocumentResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", partName = "body")
	public StoreDocumentResponse storeDocument(
		@WebParam(partName = "body", name = "storeDocumentRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060")
		StoreDocumentRequest storeDocumentRequest
	);

	/**
	 * Replaces a document by another one
	 * 
	 */
	@WebMethod(action="urn:com:cg:ihe:4060:DocumentService:replaceDocument")
	@WebResult(name = "replaceDocumentResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", partName = "body")
	public ReplaceDocumentResponse replaceDocument(
		@WebParam(partName = "body", name = "replaceDocumentRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060")
		ReplaceDocumentRequest replaceDocumentRequest
	);

	/**
	 * Appends a document
	 * 
	 */
	@WebMethod(action="urn:com:cg:ihe:4060:DocumentService:appendDocument")
	@WebResult(name = "appendDocumentResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", partName = "body")
	public AppendDocumentResponse appendDocument(
		@WebParam(partName = "body", name = "appendDocumentRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060")
		AppendDocumentRequest appendDocumentRequest
	);

	/**
	 * Cancels a document
	 * 
	 */
	@WebMethod(action="urn:com:cg:ihe:4060:DocumentService:cancelDocument")
	@WebResult(name = "cancelDocumentResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", partName = "body")
	public CancelDocumentResponse cancelDocument(
		@WebParam(partName = "body", name = "cancelDocumentRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060")
		CancelDocumentRequest cancelDocumentRequest
	);

	/**
	 * Cancels a document with metadata
	 * 
	 */
	@WebMethod(action="urn:com:cg:ihe:4060:DocumentService:cancelDocumentWithMetadata")
	@WebResult(name = "cancelDocumentWithMetadataResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", partName = "body")
	public CancelDocumentWithMetadataResponse cancelDocumentWithMetadata(
		@WebParam(partName = "body", name = "cancelDocumentWithMetadataRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060")
		CancelDocumentWithMetadataRequest cancelDocumentWithMetadataRequest
	);

	/**
	 * Finds documents on basis of the local patient ID
	 * 
	 */
	@WebMethod(action="urn:com:cg:ihe:4060:DocumentService:findDocumentsByLocalPatientId")
	@WebResult(name = "findDocumentsByLocalPatientIdResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", partName = "body")
	public FindDocumentsByLocalPatientIdResponse findDocumentsByLocalPatientId(
		@WebParam(partName = "body", name = "findDocumentsByLocalPatientIdRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060")
		FindDocumentsByLocalPatientIdRequest findDocumentsByLocalPatientIdRequest
	);

	/**
	 * Finds documents by RRI
	 * 
	 */
	@WebMethod(action="urn:com:cg:ihe:4060:DocumentService:findDocumentsByRRI")
	@WebResult(name = "findDocumentsByRRIResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", partName = "body")
	public FindDocumentsByRRIResponse findDocumentsByRRI(
		@WebParam(partName = "body", name = "findDocumentsByRRIRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060")
		FindDocumentsByRRIRequest findDocumentsByRRIRequest
	);

	/**
	 * Retrieves metadata of a document
	 * 
	 */
	@WebMethod(action="urn:com:cg:ihe:4060:DocumentService:getMetadata")
	@WebResult(name = "getMetadataResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", partName = "body")
	public GetMetadataResponse getMetadata(
		@WebParam(partName = "body", name = "getMetadataRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060")
		GetMetadataRequest getMetadataRequest
	);

	/**
	 * Gets the histories of a document
	 * 
	 */
	@WebMethod(action="urn:com:cg:ihe:4060:DocumentService:getDocumentHistories")
	@WebResult(name = "getDocumentHistoriesResponse", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", partName = "body")
	public GetDocumentHistoriesResponse getDocumentHistories(
		@WebParam(partName = "body", name = "getDocumentHistoriesRequest", targetNamespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060")
		GetDocumentHistoriesRequest getDocumentHistoriesRequest
	);

}
