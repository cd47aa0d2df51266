/*
 * JAXB registry for the document-message output types of the 4060 web service. The no-argument
 * methods hand JAXB, or a caller, empty instances of each response class and of their nested
 * holder classes. The one-argument overloads wrap a filled response in a JAXBElement named by one
 * of the static QName constants, so that it can be marshalled as a top-level element. Those
 * constants are the only state, and they are shared by the wrappers. Each wrapper's QName must
 * match the namespace and name in its @XmlElementDecl annotation, or the element written out would
 * differ from the element the context expects on read.
 */
package com.lanbelor.ipack.ws._4060.documentmessageoutput;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
    private static final QName _FindDocumentsByLocalPatientIdResponse_QNAME = new QName("urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", "findDocumentsByLocalPatientIdResponse");
    private static final QName _FindDocumentsByRRIResponse_QNAME = new QName("urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", "findDocumentsByRRIResponse");
    private static final QName _GetMetadataResponse_QNAME = new QName("urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", "getMetadataResponse");
    private static final QName _GetDocumentHistoriesResponse_QNAME = new QName("urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", "getDocumentHistoriesResponse");
    private static final QName _RetrieveDocumentResponse_QNAME = new QName("urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", "retrieveDocumentResponse");
    private static final QName _StoreDocumentResponse_QNAME = new QName("urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", "storeDocumentResponse");
    private static final QName _AppendDocumentResponse_QNAME = new QName("urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", "appendDocumentResponse");
    private static final QName _ReplaceDocumentResponse_QNAME = new QName("urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", "replaceDocumentResponse");
    private static final QName _CancelDocumentResponse_QNAME = new QName("urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", "cancelDocumentResponse");
    private static final QName _CancelDocumentWithMetadataResponse_QNAME = new QName("urn:cgm:ihe:ipack:ws:documentMessageOutput:4060", "cancelDocumentWithMetadataResponse");

    /**
     * JAXB creates the registry reflectively, so it needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }

    /**
     * The no-argument factories return fresh instances with every field unset, and callers fill
     * them through setters. They differ from the wrapper methods of the same name only in arity.
     */
    public DocumentHistory createDocumentHistory() {
        return new DocumentHistory();
    }

    public GetDocumentHistoriesResponse createGetDocumentHistoriesResponse() {
        return new GetDocumentHistoriesResponse();
    }

    public GetMetadataResponse createGetMetadataResponse() {
        return new GetMetadataResponse();
    }

    public FindDocumentsByRRIResponse createFindDocumentsByRRIResponse() {
        return new FindDocumentsByRRIResponse();
    }

    public FindDocumentsByLocalPatientIdResponse createFindDocumentsByLocalPatientIdResponse() {
        return new FindDocumentsByLocalPatientIdResponse();
    }

    public RetrieveDocumentResponse createRetrieveDocumentResponse() {
        return new RetrieveDocumentResponse();
    }

    public StoreDocumentResponse createStoreDocumentResponse() {
        return new StoreDocumentResponse();
    }

    public AppendDocumentResponse createAppendDocumentResponse() {
        return new AppendDocumentResponse();
    }

    public ReplaceDocumentResponse createReplaceDocumentResponse() {
        return new ReplaceDocumentResponse();
    }

    public CancelDocumentResponse createCancelDocumentResponse() {
        return new CancelDocumentResponse();
    }

    public CancelDocumentWithMetadataResponse createCancelDocumentWithMetadataResponse() {
        return new CancelDocumentWithMetadataResponse();
    }

    public DocumentHistoryEntry createDocumentHistoryEntry() {
        return new DocumentHistoryEntry();
    }

    /**
     * The factories for nested static holders such as Entries, Histories and Value register those
     * inner classes with the context. Without them the lists and values inside the responses could
     * not be bound.
     */
    public DocumentHistory.Entries createDocumentHistoryEntries() {
        return new DocumentHistory.Entries();
    }

    public GetDocumentHistoriesResponse.Histories createGetDocumentHistoriesResponseHistories() {
        return new GetDocumentHistoriesResponse.Histories();
    }

    public GetMetadataResponse.Value createGetMetadataResponseValue() {
        return new GetMetadataResponse.Value();
    }

    public FindDocumentsByRRIResponse.Value createFindDocumentsByRRIResponseValue() {
        return new FindDocumentsByRRIResponse.Value();
    }

    public FindDocumentsByLocalPatientIdResponse.Value createFindDocumentsByLocalPatientIdResponseValue() {
        return new FindDocumentsByLocalPatientIdResponse.Value();
    }

    @XmlElementDecl(
            namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060",
            name = "findDocumentsByLocalPatientIdResponse"
    )
    public JAXBElement<FindDocumentsByLocalPatientIdResponse> createFindDocumentsByLocalPatientIdResponse(FindDocumentsByLocalPatientIdResponse value) {
        // A null scope makes JAXBElement record the element as global rather than local to a
        // class. The value is passed through unchanged, so a null value yields an element with no
        // content.
        return new JAXBElement(_FindDocumentsByLocalPatientIdResponse_QNAME, FindDocumentsByLocalPatientIdResponse.class, null, value);
    }

    @XmlElementDecl(
            namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060",
            name = "findDocumentsByRRIResponse"
    )
    public JAXBElement<FindDocumentsByRRIResponse> createFindDocumentsByRRIResponse(FindDocumentsByRRIResponse value) {
        return new JAXBElement(_FindDocumentsByRRIResponse_QNAME, FindDocumentsByRRIResponse.class, null, value);
    }

    @XmlElementDecl(
            namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060",
            name = "getMetadataResponse"
    )
    public JAXBElement<GetMetadataResponse> createGetMetadataResponse(GetMetadataResponse value) {
        return new JAXBElement(_GetMetadataResponse_QNAME, GetMetadataResponse.class, null, value);
    }

    @XmlElementDecl(
            namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060",
            name = "getDocumentHistoriesResponse"
    )
    public JAXBElement<GetDocumentHistoriesResponse> createGetDocumentHistoriesResponse(GetDocumentHistoriesResponse value) {
        return new JAXBElement(_GetDocumentHistoriesResponse_QNAME, GetDocumentHistoriesResponse.class, null, value);
    }

    @XmlElementDecl(
            namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060",
            name = "retrieveDocumentResponse"
    )
    public JAXBElement<RetrieveDocumentResponse> createRetrieveDocumentResponse(RetrieveDocumentResponse value) {
        // RetrieveDocumentResponse can also be marshalled directly through its own
        // @XmlRootElement. Its default root name, the decapitalised class name in this namespace,
        // equals this QName, so both routes produce the same element.
        return new JAXBElement(_RetrieveDocumentResponse_QNAME, RetrieveDocumentResponse.class, null, value);
    }

    @XmlElementDecl(
            namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060",
            name = "storeDocumentResponse"
    )
    public JAXBElement<StoreDocumentResponse> createStoreDocumentResponse(StoreDocumentResponse value) {
        return new JAXBElement(_StoreDocumentResponse_QNAME, StoreDocumentResponse.class, null, value);
    }

    @XmlElementDecl(
            namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060",
            name = "appendDocumentResponse"
    )
    public JAXBElement<AppendDocumentResponse> createAppendDocumentResponse(AppendDocumentResponse value) {
        return new JAXBElement(_AppendDocumentResponse_QNAME, AppendDocumentResponse.class, null, value);
    }

    @XmlElementDecl(
            namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060",
            name = "replaceDocumentResponse"
    )
    public JAXBElement<ReplaceDocumentResponse> createReplaceDocumentResponse(ReplaceDocumentResponse value) {
        return new JAXBElement(_ReplaceDocumentResponse_QNAME, ReplaceDocumentResponse.class, null, value);
    }

    @XmlElementDecl(
            namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060",
            name = "cancelDocumentResponse"
    )
    public JAXBElement<CancelDocumentResponse> createCancelDocumentResponse(CancelDocumentResponse value) {
        return new JAXBElement(_CancelDocumentResponse_QNAME, CancelDocumentResponse.class, null, value);
    }

    @XmlElementDecl(
            namespace = "urn:cgm:ihe:ipack:ws:documentMessageOutput:4060",
            name = "cancelDocumentWithMetadataResponse"
    )
    public JAXBElement<CancelDocumentWithMetadataResponse> createCancelDocumentWithMetadataResponse(CancelDocumentWithMetadataResponse value) {
        // The last wrapper follows the same pattern as the others. Any new response element needs
        // a QName constant, an annotated wrapper and a no-argument factory added together.
        return new JAXBElement(_CancelDocumentWithMetadataResponse_QNAME, CancelDocumentWithMetadataResponse.class, null, value);
    }
}
