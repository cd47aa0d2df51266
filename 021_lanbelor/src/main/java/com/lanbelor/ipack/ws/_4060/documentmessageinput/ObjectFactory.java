package com.lanbelor.ipack.ws._4060.documentmessageinput;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.lanbelor.ipack.ws._4060.documentmessageinput package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _FindDocumentsByLocalPatientIdRequest_QNAME = new QName(
			"urn:cgm:ihe:ipack:ws:documentMessageInput:4060",
			"findDocumentsByLocalPatientIdRequest");
	private final static QName _FindDocumentsByRRIRequest_QNAME = new QName(
			"urn:cgm:ihe:ipack:ws:documentMessageInput:4060",
			"findDocumentsByRRIRequest");
	private final static QName _GetMetadataRequest_QNAME = new QName(
			"urn:cgm:ihe:ipack:ws:documentMessageInput:4060",
			"getMetadataRequest");
	private final static QName _GetDocumentHistoriesRequest_QNAME = new QName(
			"urn:cgm:ihe:ipack:ws:documentMessageInput:4060",
			"getDocumentHistoriesRequest");
	private final static QName _RetrieveDocumentRequest_QNAME = new QName(
			"urn:cgm:ihe:ipack:ws:documentMessageInput:4060",
			"retrieveDocumentRequest");
	private final static QName _StoreDocumentRequest_QNAME = new QName(
			"urn:cgm:ihe:ipack:ws:documentMessageInput:4060",
			"storeDocumentRequest");
	private final static QName _AppendDocumentRequest_QNAME = new QName(
			"urn:cgm:ihe:ipack:ws:documentMessageInput:4060",
			"appendDocumentRequest");
	private final static QName _ReplaceDocumentRequest_QNAME = new QName(
			"urn:cgm:ihe:ipack:ws:documentMessageInput:4060",
			"replaceDocumentRequest");
	private final static QName _CancelDocumentRequest_QNAME = new QName(
			"urn:cgm:ihe:ipack:ws:documentMessageInput:4060",
			"cancelDocumentRequest");
	private final static QName _CancelDocumentWithMetadataRequest_QNAME = new QName(
			"urn:cgm:ihe:ipack:ws:documentMessageInput:4060",
			"cancelDocumentWithMetadataRequest");

	/**
	 * Create an instance of {@link GetDocumentHistoriesRequest }
	 * 
	 */
	public GetDocumentHistoriesRequest createGetDocumentHistoriesRequest() {
		// These methods only call the no-arg constructor and add nothing to the object. Fields
		// start null, and lists are created on first read.
		return new GetDocumentHistoriesRequest();
	}

	/**
	 * Create an instance of {@link FindDocumentsByRRIRequest }
	 * 
	 */
	public FindDocumentsByRRIRequest createFindDocumentsByRRIRequest() {
		return new FindDocumentsByRRIRequest();
	}

	/**
	 * Create an instance of {@link FindDocumentsByLocalPatientIdRequest }
	 * 
	 */
	public FindDocumentsByLocalPatientIdRequest createFindDocumentsByLocalPatientIdRequest() {
		return new FindDocumentsByLocalPatientIdRequest();
	}

	/**
	 * Create an instance of {@link GetMetadataRequest }
	 * 
	 */
	public GetMetadataRequest createGetMetadataRequest() {
		return new GetMetadataRequest();
	}

	/**
	 * Create an instance of {@link RetrieveDocumentRequest }
	 * 
	 */
	public RetrieveDocumentRequest createRetrieveDocumentRequest() {
		return new RetrieveDocumentRequest();
	}

	/**
	 * Create an instance of {@link StoreDocumentRequest }
	 * 
	 */
	public StoreDocumentRequest createStoreDocumentRequest() {
		return new StoreDocumentRequest();
	}

	/**
	 * Create an instance of {@link AppendDocumentRequest }
	 * 
	 */
	public AppendDocumentRequest createAppendDocumentRequest() {
		return new AppendDocumentRequest();
	}

	/**
	 * Create an instance of {@link ReplaceDocumentRequest }
	 * 
	 */
	public ReplaceDocumentRequest createReplaceDocumentRequest() {
		return new ReplaceDocumentRequest();
	}

	/**
	 * Create an instance of {@link CancelDocumentRequest }
	 * 
	 */
	public CancelDocumentRequest createCancelDocumentRequest() {
		return new CancelDocumentRequest();
	}

	/**
	 * Create an instance of {@link CancelDocumentWithMetadataRequest }
	 * 
	 */
	public CancelDocumentWithMetadataRequest createCancelDocumentWithMetadataRequest() {
		return new CancelDocumentWithMetadataRequest();
	}

	/**
	 * Create an instance of
	 * {@link GetDocumentHistoriesRequest.PatientIds }
	 * 
	 */
	public GetDocumentHistoriesRequest.PatientIds createGetDocumentHistoriesRequestPatientIds() {
		// The nested PatientIds and DocumentSpecifiers types are anonymous (their XmlType name is
		// empty). They get factory methods but no QName or JAXBElement wrapper, since they appear
		// only inside their parent request.
		return new GetDocumentHistoriesRequest.PatientIds();
	}

	/**
	 * Create an instance of
	 * {@link GetDocumentHistoriesRequest.DocumentSpecifiers }
	 * 
	 */
	public GetDocumentHistoriesRequest.DocumentSpecifiers createGetDocumentHistoriesRequestDocumentSpecifiers() {
		return new GetDocumentHistoriesRequest.DocumentSpecifiers();
	}

	/**
	 * Create an instance of
	 * {@link FindDocumentsByRRIRequest.PatientIds }
	 * 
	 */
	public FindDocumentsByRRIRequest.PatientIds createFindDocumentsByRRIRequestPatientIds() {
		return new FindDocumentsByRRIRequest.PatientIds();
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement }{@code <}
	 * {@link FindDocumentsByLocalPatientIdRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", name = "findDocumentsByLocalPatientIdRequest")
	public JAXBElement<FindDocumentsByLocalPatientIdRequest> createFindDocumentsByLocalPatientIdRequest(
			FindDocumentsByLocalPatientIdRequest value) {
		// None of the request classes carries @XmlRootElement, so a Marshaller cannot write one on
		// its own. Wrapping it in a JAXBElement with this QName supplies the root element name,
		// and the null scope marks a global element.
		return new JAXBElement<FindDocumentsByLocalPatientIdRequest>(
				_FindDocumentsByLocalPatientIdRequest_QNAME,
				FindDocumentsByLocalPatientIdRequest.class, null, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement }{@code <}
	 * {@link FindDocumentsByRRIRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", name = "findDocumentsByRRIRequest")
	public JAXBElement<FindDocumentsByRRIRequest> createFindDocumentsByRRIRequest(
			FindDocumentsByRRIRequest value) {
		// When unmarshalling, a root element with this name is resolved through this declaration.
		// The result is therefore a JAXBElement, and the request object comes from getValue().
		return new JAXBElement<FindDocumentsByRRIRequest>(
				_FindDocumentsByRRIRequest_QNAME,
				FindDocumentsByRRIRequest.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link GetMetadataRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", name = "getMetadataRequest")
	public JAXBElement<GetMetadataRequest> createGetMetadataRequest(
			GetMetadataRequest value) {
		// This method shares its name with the no-arg factory method; the parameter selects this
		// wrapping overload.
		return new JAXBElement<GetMetadataRequest>(_GetMetadataRequest_QNAME,
				GetMetadataRequest.class, null, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement }{@code <}
	 * {@link GetDocumentHistoriesRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", name = "getDocumentHistoriesRequest")
	public JAXBElement<GetDocumentHistoriesRequest> createGetDocumentHistoriesRequest(
			GetDocumentHistoriesRequest value) {
		// The request is wrapped whether or not its optional patientIds, documentSpecifiers and
		// queryParams are set, since nothing here checks the content.
		return new JAXBElement<GetDocumentHistoriesRequest>(
				_GetDocumentHistoriesRequest_QNAME,
				GetDocumentHistoriesRequest.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link RetrieveDocumentRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", name = "retrieveDocumentRequest")
	public JAXBElement<RetrieveDocumentRequest> createRetrieveDocumentRequest(
			RetrieveDocumentRequest value) {
		return new JAXBElement<RetrieveDocumentRequest>(
				_RetrieveDocumentRequest_QNAME, RetrieveDocumentRequest.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link StoreDocumentRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", name = "storeDocumentRequest")
	public JAXBElement<StoreDocumentRequest> createStoreDocumentRequest(
			StoreDocumentRequest value) {
		return new JAXBElement<StoreDocumentRequest>(
				_StoreDocumentRequest_QNAME, StoreDocumentRequest.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link AppendDocumentRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", name = "appendDocumentRequest")
	public JAXBElement<AppendDocumentRequest> createAppendDocumentRequest(
			AppendDocumentRequest value) {
		return new JAXBElement<AppendDocumentRequest>(
				_AppendDocumentRequest_QNAME, AppendDocumentRequest.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ReplaceDocumentRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", name = "replaceDocumentRequest")
	public JAXBElement<ReplaceDocumentRequest> createReplaceDocumentRequest(
			ReplaceDocumentRequest value) {
		return new JAXBElement<ReplaceDocumentRequest>(
				_ReplaceDocumentRequest_QNAME, ReplaceDocumentRequest.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link CancelDocumentRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", name = "cancelDocumentRequest")
	public JAXBElement<CancelDocumentRequest> createCancelDocumentRequest(
			CancelDocumentRequest value) {
		return new JAXBElement<CancelDocumentRequest>(
				_CancelDocumentRequest_QNAME, CancelDocumentRequest.class,
				null, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement }{@code <}
	 * {@link CancelDocumentWithMetadataRequest }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:documentMessageInput:4060", name = "cancelDocumentWithMetadataRequest")
	public JAXBElement<CancelDocumentWithMetadataRequest> createCancelDocumentWithMetadataRequest(
			CancelDocumentWithMetadataRequest value) {
		// A new request element needs three things: a QName constant, a no-arg factory, and a
		// wrapping method whose @XmlElementDecl namespace and name repeat that constant.
		return new JAXBElement<CancelDocumentWithMetadataRequest>(
				_CancelDocumentWithMetadataRequest_QNAME,
				CancelDocumentWithMetadataRequest.class, null, value);
	}

}
