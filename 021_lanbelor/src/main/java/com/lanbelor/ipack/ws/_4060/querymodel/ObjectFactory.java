package com.lanbelor.ipack.ws._4060.querymodel;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * 
 *             Holds JAXB factory instances for all classes in this namespace
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _Query_QNAME = new QName("urn:cgm:ihe:ipack:ws:queryModel:4060", "query");
    /**
     * The element is named queryParams but wraps DocumentQueryParams, so the element name and the
     * Java type differ. Renaming either side alone breaks the mapping between them.
     */
    private static final QName _QueryParams_QNAME = new QName("urn:cgm:ihe:ipack:ws:queryModel:4060", "queryParams");
    private static final QName _DocumentSubscriptionParams_QNAME = new QName("urn:cgm:ihe:ipack:ws:queryModel:4060", "documentSubscriptionParams");
    private static final QName _FolderSubscriptionParams_QNAME = new QName("urn:cgm:ihe:ipack:ws:queryModel:4060", "folderSubscriptionParams");

    /**
     * Create a new ObjectFactory that can be populate
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FolderSubscriptionParams }
     * 
     */
    public FolderSubscriptionParams createFolderSubscriptionParams() {
        // Each no-argument factory returns a fresh instance with every field null and every list
        // not yet created. JAXB may call these registry methods when it builds objects during
        // unmarshalling.
        return new FolderSubscriptionParams();
    }

    /**
     * Create an instance of {@link DocumentSubscriptionParams }
     * 
     */
    public DocumentSubscriptionParams createDocumentSubscriptionParams() {
        return new DocumentSubscriptionParams();
    }

    /**
     * Create an instance of {@link DocumentQueryParams }
     * 
     */
    public DocumentQueryParams createDocumentQueryParams() {
        return new DocumentQueryParams();
    }

    /**
     * Create an instance of {@link Query }
     * 
     */
    public Query createQuery() {
        return new Query();
    }

    /**
     * Create an instance of {@link AuthorPerson }
     * 
     */
    public AuthorPerson createAuthorPerson() {
        return new AuthorPerson();
    }

    /**
     * Create an instance of {@link AuthorInstitution }
     * 
     */
    public AuthorInstitution createAuthorInstitution() {
        return new AuthorInstitution();
    }

    /**
     * Create an instance of {@link AuthorQuery }
     * 
     */
    public AuthorQuery createAuthorQuery() {
        return new AuthorQuery();
    }

    /**
     * Create an instance of {@link HistoryQueryParams }
     * 
     */
    public HistoryQueryParams createHistoryQueryParams() {
        return new HistoryQueryParams();
    }

    /**
     * Create an instance of {@link FolderSubscriptionParams.CodeList }
     * 
     */
    public FolderSubscriptionParams.CodeList createFolderSubscriptionParamsCodeList() {
        // A nested type's factory name joins the outer and inner class names. For example,
        // FolderSubscriptionParams.CodeList becomes createFolderSubscriptionParamsCodeList.
        return new FolderSubscriptionParams.CodeList();
    }

    /**
     * Create an instance of {@link DocumentSubscriptionParams.Statuses }
     * 
     */
    public DocumentSubscriptionParams.Statuses createDocumentSubscriptionParamsStatuses() {
        // DocumentSubscriptionParams and DocumentQueryParams each declare their own nested
        // Statuses, Types, Classes and so on. These are distinct classes that share a simple name,
        // so an instance of one cannot be assigned where the other is expected.
        return new DocumentSubscriptionParams.Statuses();
    }

    /**
     * Create an instance of {@link DocumentSubscriptionParams.Types }
     * 
     */
    public DocumentSubscriptionParams.Types createDocumentSubscriptionParamsTypes() {
        return new DocumentSubscriptionParams.Types();
    }

    /**
     * Create an instance of {@link DocumentSubscriptionParams.Classes }
     * 
     */
    public DocumentSubscriptionParams.Classes createDocumentSubscriptionParamsClasses() {
        return new DocumentSubscriptionParams.Classes();
    }

    /**
     * Create an instance of {@link DocumentSubscriptionParams.ReferenceIds }
     * 
     */
    public DocumentSubscriptionParams.ReferenceIds createDocumentSubscriptionParamsReferenceIds() {
        return new DocumentSubscriptionParams.ReferenceIds();
    }

    /**
     * Create an instance of {@link DocumentSubscriptionParams.Confidentialities }
     * 
     */
    public DocumentSubscriptionParams.Confidentialities createDocumentSubscriptionParamsConfidentialities() {
        return new DocumentSubscriptionParams.Confidentialities();
    }

    /**
     * Create an instance of {@link DocumentSubscriptionParams.Formats }
     * 
     */
    public DocumentSubscriptionParams.Formats createDocumentSubscriptionParamsFormats() {
        return new DocumentSubscriptionParams.Formats();
    }

    /**
     * Create an instance of {@link DocumentSubscriptionParams.PracticeSettings }
     * 
     */
    public DocumentSubscriptionParams.PracticeSettings createDocumentSubscriptionParamsPracticeSettings() {
        return new DocumentSubscriptionParams.PracticeSettings();
    }

    /**
     * Create an instance of {@link DocumentSubscriptionParams.EventCodes }
     * 
     */
    public DocumentSubscriptionParams.EventCodes createDocumentSubscriptionParamsEventCodes() {
        return new DocumentSubscriptionParams.EventCodes();
    }

    /**
     * Create an instance of {@link DocumentSubscriptionParams.Authors }
     * 
     */
    public DocumentSubscriptionParams.Authors createDocumentSubscriptionParamsAuthors() {
        return new DocumentSubscriptionParams.Authors();
    }

    /**
     * Create an instance of {@link DocumentQueryParams.Statuses }
     * 
     */
    public DocumentQueryParams.Statuses createDocumentQueryParamsStatuses() {
        return new DocumentQueryParams.Statuses();
    }

    /**
     * Create an instance of {@link DocumentQueryParams.EntryTypes }
     * 
     */
    public DocumentQueryParams.EntryTypes createDocumentQueryParamsEntryTypes() {
        return new DocumentQueryParams.EntryTypes();
    }

    /**
     * Create an instance of {@link DocumentQueryParams.Types }
     * 
     */
    public DocumentQueryParams.Types createDocumentQueryParamsTypes() {
        return new DocumentQueryParams.Types();
    }

    /**
     * Create an instance of {@link DocumentQueryParams.Classes }
     * 
     */
    public DocumentQueryParams.Classes createDocumentQueryParamsClasses() {
        return new DocumentQueryParams.Classes();
    }

    /**
     * Create an instance of {@link DocumentQueryParams.ReferenceIds }
     * 
     */
    public DocumentQueryParams.ReferenceIds createDocumentQueryParamsReferenceIds() {
        return new DocumentQueryParams.ReferenceIds();
    }

    /**
     * Create an instance of {@link DocumentQueryParams.Confidentialities }
     * 
     */
    public DocumentQueryParams.Confidentialities createDocumentQueryParamsConfidentialities() {
        return new DocumentQueryParams.Confidentialities();
    }

    /**
     * Create an instance of {@link DocumentQueryParams.Formats }
     * 
     */
    public DocumentQueryParams.Formats createDocumentQueryParamsFormats() {
        return new DocumentQueryParams.Formats();
    }

    /**
     * Create an instance of {@link DocumentQueryParams.PracticeSettings }
     * 
     */
    public DocumentQueryParams.PracticeSettings createDocumentQueryParamsPracticeSettings() {
        return new DocumentQueryParams.PracticeSettings();
    }

    /**
     * Create an instance of {@link DocumentQueryParams.EventCodes }
     * 
     */
    public DocumentQueryParams.EventCodes createDocumentQueryParamsEventCodes() {
        return new DocumentQueryParams.EventCodes();
    }

    /**
     * Create an instance of {@link DocumentQueryParams.Authors }
     * 
     */
    public DocumentQueryParams.Authors createDocumentQueryParamsAuthors() {
        return new DocumentQueryParams.Authors();
    }

    /**
     * Create an instance of {@link Query.PatientIds }
     * 
     */
    public Query.PatientIds createQueryPatientIds() {
        return new Query.PatientIds();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Query }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:queryModel:4060", name = "query")
    public JAXBElement<Query> createQuery(Query value) {
        // Query as shown has no @XmlRootElement, so writing it as a document root needs this
        // wrapper, which names it "query". A null scope marks a global element declaration rather
        // than a local one.
        return new JAXBElement<Query>(_Query_QNAME, Query.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentQueryParams }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:queryModel:4060", name = "queryParams")
    public JAXBElement<DocumentQueryParams> createQueryParams(DocumentQueryParams value) {
        // createQueryParams takes a DocumentQueryParams. The argument-free
        // createDocumentQueryParams is a separate method and returns an unwrapped instance.
        return new JAXBElement<DocumentQueryParams>(_QueryParams_QNAME, DocumentQueryParams.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentSubscriptionParams }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:queryModel:4060", name = "documentSubscriptionParams")
    public JAXBElement<DocumentSubscriptionParams> createDocumentSubscriptionParams(DocumentSubscriptionParams value) {
        // createDocumentSubscriptionParams is overloaded. The version with an argument wraps an
        // existing object as a root element, and the version without one only builds a new object.
        return new JAXBElement<DocumentSubscriptionParams>(_DocumentSubscriptionParams_QNAME, DocumentSubscriptionParams.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FolderSubscriptionParams }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:queryModel:4060", name = "folderSubscriptionParams")
    public JAXBElement<FolderSubscriptionParams> createFolderSubscriptionParams(FolderSubscriptionParams value) {
        // A folder subscription gets its own global element name. A document that declares
        // folderSubscriptionParams therefore unmarshals to FolderSubscriptionParams, never to the
        // document subscription type.
        return new JAXBElement<FolderSubscriptionParams>(_FolderSubscriptionParams_QNAME, FolderSubscriptionParams.class, null, value);
    }

}
