package com.lanbelor.ipack.ws._4060.informationmodel;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * com.lanbelor.ipack.ws._4060.informationmodel package.
 *
 *
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Status_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060", "status");
    private final static QName _DocumentEntryType_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060",
            "documentEntryType");
    private final static QName _Tags_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060", "tags");
    private final static QName _Confidentiality_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060",
            "confidentiality");
    private final static QName _DocumentClass_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060",
            "documentClass");
    private final static QName _Event_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060", "event");
    private final static QName _Format_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060", "format");
    private final static QName _HealthcareFacilityType_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060",
            "healthcareFacilityType");
    private final static QName _PracticeSetting_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060",
            "practiceSetting");
    /**
     * The plain local name "type" belongs to a global element wrapping CodedValue. It is unrelated
     * to the "type" attribute of PatientId, which holds a PatientIdType.
     */
    private final static QName _Type_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060", "type");
    private final static QName _PatientId_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060", "patientId");
    private final static QName _LocalPatientId_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060",
            "localPatientId");
    private final static QName _ReferenceId_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060",
            "referenceId");
    private final static QName _DocumentId_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060",
            "documentId");
    private final static QName _DocumentMetadata_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060",
            "documentMetadata");
    private final static QName _DocumentContent_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060",
            "documentContent");
    /**
     * Element names and class names do not always match. "documentContent" wraps Content, while
     * "document" wraps Document.
     */
    private final static QName _Document_QNAME = new QName("urn:cgm:ihe:ipack:ws:informationModel:4060", "document");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * com.lanbelor.ipack.ws._4060.informationmodel
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link NewDocumentMetadata }
     *
     */
    public NewDocumentMetadata createNewDocumentMetadata() {
        // Each no-arg factory returns a new instance with nothing cached or shared. Every field
        // starts unset until a caller fills it.
        return new NewDocumentMetadata();
    }

    /**
     * Create an instance of {@link Patient }
     *
     */
    public Patient createPatient() {
        // Returns a Patient with no child holders. getPatientIds, getPersonNames and getAddresses
        // return null until a holder is set.
        return new Patient();
    }

    /**
     * Create an instance of {@link PatientIdentity }
     *
     */
    public PatientIdentity createPatientIdentity() {
        return new PatientIdentity();
    }

    /**
     * Create an instance of {@link Employee }
     *
     */
    public Employee createEmployee() {
        return new Employee();
    }

    /**
     * Create an instance of {@link Tags }
     *
     */
    public Tags createTags() {
        return new Tags();
    }

    /**
     * Create an instance of {@link CodedValue }
     *
     */
    public CodedValue createCodedValue() {
        return new CodedValue();
    }

    /**
     * Create an instance of {@link PatientId }
     *
     */
    public PatientId createPatientId() {
        return new PatientId();
    }

    /**
     * Create an instance of {@link LocalPatientId }
     *
     */
    public LocalPatientId createLocalPatientId() {
        return new LocalPatientId();
    }

    /**
     * Create an instance of {@link ReferenceId }
     *
     */
    public ReferenceId createReferenceId() {
        return new ReferenceId();
    }

    /**
     * Create an instance of {@link DocumentId }
     *
     */
    public DocumentId createDocumentId() {
        return new DocumentId();
    }

    /**
     * Create an instance of {@link DocumentMetadata }
     *
     */
    public DocumentMetadata createDocumentMetadata() {
        return new DocumentMetadata();
    }

    /**
     * Create an instance of {@link Content }
     *
     */
    public Content createContent() {
        return new Content();
    }

    /**
     * Create an instance of {@link Document }
     *
     */
    public Document createDocument() {
        return new Document();
    }

    /**
     * Create an instance of {@link Entry }
     *
     */
    public Entry createEntry() {
        return new Entry();
    }

    /**
     * Create an instance of {@link PersonIdentification }
     *
     */
    public PersonIdentification createPersonIdentification() {
        return new PersonIdentification();
    }

    /**
     * Create an instance of {@link PersonName }
     *
     */
    public PersonName createPersonName() {
        return new PersonName();
    }

    /**
     * Create an instance of {@link Institution }
     *
     */
    public Institution createInstitution() {
        return new Institution();
    }

    /**
     * Create an instance of {@link PatientName }
     *
     */
    public PatientName createPatientName() {
        return new PatientName();
    }

    /**
     * Create an instance of {@link PatientAddress }
     *
     */
    public PatientAddress createPatientAddress() {
        return new PatientAddress();
    }

    /**
     * Create an instance of {@link NewDocument }
     *
     */
    public NewDocument createNewDocument() {
        return new NewDocument();
    }

    /**
     * Create an instance of {@link NewDocumentMetadata.Events }
     *
     */
    public NewDocumentMetadata.Events createNewDocumentMetadataEvents() {
        // Nested classes get factory names built from the outer and inner class names. This keeps
        // the same-named holders of different parents apart.
        return new NewDocumentMetadata.Events();
    }

    /**
     * Create an instance of {@link NewDocumentMetadata.ReferenceIds }
     *
     */
    public NewDocumentMetadata.ReferenceIds createNewDocumentMetadataReferenceIds() {
        return new NewDocumentMetadata.ReferenceIds();
    }

    /**
     * Create an instance of {@link NewDocumentMetadata.ExtraMetadata }
     *
     */
    public NewDocumentMetadata.ExtraMetadata createNewDocumentMetadataExtraMetadata() {
        return new NewDocumentMetadata.ExtraMetadata();
    }

    /**
     * Create an instance of {@link Patient.PatientIds }
     *
     */
    public Patient.PatientIds createPatientPatientIds() {
        // Patient.PatientIds and PatientIdentity.PatientIds are distinct classes despite the same
        // simple name. Use the factory that matches the parent being filled.
        return new Patient.PatientIds();
    }

    /**
     * Create an instance of {@link Patient.PersonNames }
     *
     */
    public Patient.PersonNames createPatientPersonNames() {
        return new Patient.PersonNames();
    }

    /**
     * Create an instance of {@link Patient.Addresses }
     *
     */
    public Patient.Addresses createPatientAddresses() {
        return new Patient.Addresses();
    }

    /**
     * Create an instance of {@link PatientIdentity.PatientIds }
     *
     */
    public PatientIdentity.PatientIds createPatientIdentityPatientIds() {
        // Builds PatientIdentity's holder, not Patient's. An instance from this method cannot be
        // passed to Patient.setPatientIds.
        return new PatientIdentity.PatientIds();
    }

    /**
     * Create an instance of {@link PatientIdentity.PersonNames }
     *
     */
    public PatientIdentity.PersonNames createPatientIdentityPersonNames() {
        return new PatientIdentity.PersonNames();
    }

    /**
     * Create an instance of {@link Employee.Roles }
     *
     */
    public Employee.Roles createEmployeeRoles() {
        return new Employee.Roles();
    }

    /**
     * Create an instance of {@link Employee.Specialities }
     *
     */
    public Employee.Specialities createEmployeeSpecialities() {
        return new Employee.Specialities();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentState
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "status")
    public JAXBElement<DocumentState> createStatus(DocumentState value) {
        // The null scope marks a global element, not one local to a containing type. The QName is
        // the only thing that decides the element name written out.
        return new JAXBElement<>(_Status_QNAME, DocumentState.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link DocumentEntryType }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "documentEntryType")
    public JAXBElement<DocumentEntryType> createDocumentEntryType(DocumentEntryType value) {
        // Same pattern: the declared type passed here must be the class of the value, or
        // marshalling uses the wrong type information.
        return new JAXBElement<>(_DocumentEntryType_QNAME, DocumentEntryType.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Tags }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "tags")
    public JAXBElement<Tags> createTags(Tags value) {
        // Overloads the no-arg createTags. That one returns a bare Tags, while this one wraps a
        // given Tags as the global "tags" element.
        return new JAXBElement<>(_Tags_QNAME, Tags.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CodedValue
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "confidentiality")
    public JAXBElement<CodedValue> createConfidentiality(CodedValue value) {
        // Seven global elements all wrap CodedValue and differ only in their QName. On the wire,
        // the element name alone tells confidentiality, documentClass, event, format,
        // healthcareFacilityType, practiceSetting and type apart.
        return new JAXBElement<>(_Confidentiality_QNAME, CodedValue.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CodedValue
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "documentClass")
    public JAXBElement<CodedValue> createDocumentClass(CodedValue value) {
        // Passing a CodedValue to the wrong one of these methods compiles without complaint but
        // writes it under the wrong element name.
        return new JAXBElement<>(_DocumentClass_QNAME, CodedValue.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CodedValue
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "event")
    public JAXBElement<CodedValue> createEvent(CodedValue value) {
        return new JAXBElement<>(_Event_QNAME, CodedValue.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CodedValue
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "format")
    public JAXBElement<CodedValue> createFormat(CodedValue value) {
        return new JAXBElement<>(_Format_QNAME, CodedValue.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CodedValue
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "healthcareFacilityType")
    public JAXBElement<CodedValue> createHealthcareFacilityType(CodedValue value) {
        return new JAXBElement<>(_HealthcareFacilityType_QNAME, CodedValue.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CodedValue
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "practiceSetting")
    public JAXBElement<CodedValue> createPracticeSetting(CodedValue value) {
        return new JAXBElement<>(_PracticeSetting_QNAME, CodedValue.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CodedValue
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "type")
    public JAXBElement<CodedValue> createType(CodedValue value) {
        return new JAXBElement<>(_Type_QNAME, CodedValue.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PatientId
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "patientId")
    public JAXBElement<PatientId> createPatientId(PatientId value) {
        // Overloads the no-arg createPatientId. Use this one when a standalone "patientId" element
        // is needed rather than an entry in a holder list.
        return new JAXBElement<>(_PatientId_QNAME, PatientId.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link LocalPatientId
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "localPatientId")
    public JAXBElement<LocalPatientId> createLocalPatientId(LocalPatientId value) {
        // LocalPatientId has its own element name and class. Wrapping it through createPatientId
        // would not compile, because the declared types differ.
        return new JAXBElement<>(_LocalPatientId_QNAME, LocalPatientId.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ReferenceId
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "referenceId")
    public JAXBElement<ReferenceId> createReferenceId(ReferenceId value) {
        return new JAXBElement<>(_ReferenceId_QNAME, ReferenceId.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DocumentId
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "documentId")
    public JAXBElement<DocumentId> createDocumentId(DocumentId value) {
        return new JAXBElement<>(_DocumentId_QNAME, DocumentId.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link DocumentMetadata }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "documentMetadata")
    public JAXBElement<DocumentMetadata> createDocumentMetadata(DocumentMetadata value) {
        // Overloads the no-arg createDocumentMetadata. NewDocumentMetadata has no element declared
        // here, so only DocumentMetadata can be wrapped as "documentMetadata".
        return new JAXBElement<>(_DocumentMetadata_QNAME, DocumentMetadata.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Content
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "documentContent")
    public JAXBElement<Content> createDocumentContent(Content value) {
        // The method is named after the element "documentContent", not the Content class.
        // createContent() is the bare-object counterpart.
        return new JAXBElement<>(_DocumentContent_QNAME, Content.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Document
     * }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:cgm:ihe:ipack:ws:informationModel:4060", name = "document")
    public JAXBElement<Document> createDocument(Document value) {
        // Overloads the no-arg createDocument. Only this form yields a root-ready element carrying
        // the "document" name.
        return new JAXBElement<>(_Document_QNAME, Document.class, null, value);
    }
}
