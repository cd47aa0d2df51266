package com.lanbelor.ipack.ws.document;

import com.lanbelor.ipack.ws.common.AdapterResponseCT;
import com.lanbelor.ipack.ws.common.AdapterResponseMessageCT;
import com.lanbelor.ipack.ws.common.OidCT;
import com.lanbelor.ipack.ws.session.PingInputCT;
import com.lanbelor.ipack.ws.session.PingOutputCT;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.lanbelor.ipack.ws.document package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _AppendDocumentOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"appendDocument_Output");
	private final static QName _ReplaceDocumentInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"replaceDocument_Input");
	/**
	 * Patient elements use the patient-schema namespace and document elements the document-schema
	 * namespace, yet all of them are registered in this one factory. A binding context built from
	 * this package therefore recognises both sets of root elements. The local names differ across
	 * the two namespaces, so which constant applies is decided by the full pair, not the local
	 * name alone.
	 */
	private final static QName _CreateOrUpdatePatientOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"createOrUpdatePatient_Output");
	private final static QName _UpdatePatientOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"updatePatient_Output");
	private final static QName _FindIdentifiersByLocalPatientIdOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"findIdentifiersByLocalPatientId_Output");
	private final static QName _CancelDocumentOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"cancelDocument_Output");
	private final static QName _FindPatientsInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"findPatients_Input");
	private final static QName _FindDocumentsByRRIInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"findDocumentsByRRI_Input");
	private final static QName _FindIdentifiersByLocalPatientIdInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"findIdentifiersByLocalPatientId_Input");
	private final static QName _CreateOrUpdatePatientInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"createOrUpdatePatient_Input");
	private final static QName _FindDocumentsByRRIOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"findDocumentsByRRI_Output");
	/**
	 * The ping elements live in the base namespace without a schema suffix, unlike every other
	 * constant here. Their types come from the session package, and they are still wired through
	 * this factory, so both ends of the ping exchange can be wrapped from here.
	 */
	private final static QName _PingInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws", "ping_Input");
	private final static QName _FindPatientsBySSNrOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"findPatientsBySSNr_Output");
	private final static QName _UpdatePatientInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"updatePatient_Input");
	private final static QName _RetrieveDocumentInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"retrieveDocument_Input");
	private final static QName _StoreDocumentOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"storeDocument_Output");
	private final static QName _MergePatientsInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"mergePatients_Input");
	private final static QName _FindDocumentsByLocalPatientIdInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"findDocumentsByLocalPatientId_Input");
	private final static QName _MergePatientsOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"mergePatients_Output");
	private final static QName _StoreDocumentInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"storeDocument_Input");
	private final static QName _AppendDocumentInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"appendDocument_Input");
	private final static QName _FindPatientsByIdOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"findPatientsById_Output");
	private final static QName _FindPatientsByIdInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"findPatientsById_Input");
	private final static QName _RetrieveDocumentOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"retrieveDocument_Output");
	private final static QName _CreatePatientOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"createPatient_Output");
	private final static QName _FindPatientsBySSNrInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"findPatientsBySSNr_Input");
	private final static QName _CreatePatientInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"createPatient_Input");
	private final static QName _FindDocumentsByLocalPatientIdOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"findDocumentsByLocalPatientId_Output");
	private final static QName _ReplaceDocumentOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"replaceDocument_Output");
	private final static QName _CancelDocumentInput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/documentSchema",
			"cancelDocument_Input");
	/**
	 * This shares the base namespace with _PingInput_QNAME. It must keep matching the ping_Output
	 * declaration on createPingOutput, or a ping reply is written under a name that no longer maps
	 * back to PingOutputCT.
	 */
	private final static QName _PingOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws", "ping_Output");
	private final static QName _FindPatientsOutput_QNAME = new QName(
			"http://www.cgm.com/types/com/cg/ihe/ws/patientSchema",
			"findPatients_Output");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of 
	 * schema derived classes for package: com.lanbelor.ipack.ws.document
	 * 
	 */
	public ObjectFactory() {
		
	}

	/**
	 * Create an instance of {@link RetrieveDocumentInputCT }
	 * 
	 */
	public RetrieveDocumentInputCT createRetrieveDocumentInputCT() {
		// Each no-argument create method returns a new, unshared instance on every call and never
		// returns null. Callers fill in the fields after construction. These methods are how the
		// binding finds a way to build each content class registered for this package. Removing
		// one leaves that class without a factory entry here.
		return new RetrieveDocumentInputCT();
	}

	/**
	 * Create an instance of {@link CancelDocumentInputCT }
	 * 
	 */
	public CancelDocumentInputCT createCancelDocumentInputCT() {
		return new CancelDocumentInputCT();
	}

	/**
	 * Create an instance of {@link ReplaceDocumentOutputCT }
	 * 
	 */
	public ReplaceDocumentOutputCT createReplaceDocumentOutputCT() {
		return new ReplaceDocumentOutputCT();
	}

	/**
	 * Create an instance of {@link RetrieveDocumentOutputCT }
	 * 
	 */
	public RetrieveDocumentOutputCT createRetrieveDocumentOutputCT() {
		return new RetrieveDocumentOutputCT();
	}

	/**
	 * Create an instance of {@link FindDocumentsByLocalPatientIdOutputCT }
	 * 
	 */
	public FindDocumentsByLocalPatientIdOutputCT createFindDocumentsByLocalPatientIdOutputCT() {
		return new FindDocumentsByLocalPatientIdOutputCT();
	}

	/**
	 * Create an instance of {@link CancelDocumentOutputCT }
	 * 
	 */
	public CancelDocumentOutputCT createCancelDocumentOutputCT() {
		return new CancelDocumentOutputCT();
	}

	/**
	 * Create an instance of {@link FindDocumentsByRRIInputCT }
	 * 
	 */
	public FindDocumentsByRRIInputCT createFindDocumentsByRRIInputCT() {
		return new FindDocumentsByRRIInputCT();
	}

	/**
	 * Create an instance of {@link FindDocumentsByRRIOutputCT }
	 * 
	 */
	public FindDocumentsByRRIOutputCT createFindDocumentsByRRIOutputCT() {
		return new FindDocumentsByRRIOutputCT();
	}

	/**
	 * Create an instance of {@link StoreDocumentInputCT }
	 * 
	 */
	public StoreDocumentInputCT createStoreDocumentInputCT() {
		return new StoreDocumentInputCT();
	}

	/**
	 * Create an instance of {@link AppendDocumentInputCT }
	 * 
	 */
	public AppendDocumentInputCT createAppendDocumentInputCT() {
		return new AppendDocumentInputCT();
	}

	/**
	 * Create an instance of {@link FindDocumentsByLocalPatientIdInputCT }
	 * 
	 */
	public FindDocumentsByLocalPatientIdInputCT createFindDocumentsByLocalPatientIdInputCT() {
		return new FindDocumentsByLocalPatientIdInputCT();
	}

	/**
	 * Create an instance of {@link AppendDocumentOutputCT }
	 * 
	 */
	public AppendDocumentOutputCT createAppendDocumentOutputCT() {
		return new AppendDocumentOutputCT();
	}

	/**
	 * Create an instance of {@link ReplaceDocumentInputCT }
	 * 
	 */
	public ReplaceDocumentInputCT createReplaceDocumentInputCT() {
		return new ReplaceDocumentInputCT();
	}

	/**
	 * Create an instance of {@link StoreDocumentOutputCT }
	 * 
	 */
	public StoreDocumentOutputCT createStoreDocumentOutputCT() {
		return new StoreDocumentOutputCT();
	}

	/**
	 * Create an instance of {@link DocumentMetadataCT }
	 * 
	 */
	public DocumentMetadataCT createDocumentMetadataCT() {
		// From DocumentMetadataCT onward come building-block types that no @XmlElementDecl in this
		// factory wraps. Here they can only be marshalled as part of a containing type or by
		// wrapping them in a JAXBElement by hand.
		return new DocumentMetadataCT();
	}

	/**
	 * Create an instance of {@link UniqueIdCT }
	 * 
	 */
	public UniqueIdCT createUniqueIdCT() {
		return new UniqueIdCT();
	}

	/**
	 * Create an instance of {@link GetDocumentResultCT }
	 * 
	 */
	public GetDocumentResultCT createGetDocumentResultCT() {
		return new GetDocumentResultCT();
	}

	/**
	 * Create an instance of {@link RetrieveDocumentsResultCT }
	 * 
	 */
	public RetrieveDocumentsResultCT createRetrieveDocumentsResultCT() {
		return new RetrieveDocumentsResultCT();
	}

	/**
	 * Create an instance of {@link DocumentIdCT }
	 * 
	 */
	public DocumentIdCT createDocumentIdCT() {
		return new DocumentIdCT();
	}

	/**
	 * Create an instance of {@link ReferenceIdCT }
	 * 
	 */
	public ReferenceIdCT createReferenceIdCT() {
		return new ReferenceIdCT();
	}

	/**
	 * Create an instance of {@link DocumentCT }
	 * 
	 */
	public DocumentCT createDocumentCT() {
		return new DocumentCT();
	}

	/**
	 * Create an instance of {@link DocumentStoreCT }
	 * 
	 */
	public DocumentStoreCT createDocumentStoreCT() {
		return new DocumentStoreCT();
	}

	/**
	 * Create an instance of {@link GetDocumentsResultCT }
	 * 
	 */
	public GetDocumentsResultCT createGetDocumentsResultCT() {
		return new GetDocumentsResultCT();
	}

	/**
	 * Create an instance of {@link ContentCT }
	 * 
	 */
	public ContentCT createContentCT() {
		return new ContentCT();
	}

	/**
	 * Create an instance of {@link EmployeeCT }
	 * 
	 */
	public EmployeeCT createEmployeeCT() {
		return new EmployeeCT();
	}

	/**
	 * Create an instance of {@link FindDocumentsResultCT }
	 * 
	 */
	public FindDocumentsResultCT createFindDocumentsResultCT() {
		return new FindDocumentsResultCT();
	}

	/**
	 * Create an instance of {@link RetrieveDocumentResultCT }
	 * 
	 */
	public RetrieveDocumentResultCT createRetrieveDocumentResultCT() {
		return new RetrieveDocumentResultCT();
	}

	/**
	 * Create an instance of {@link CodedValueCT }
	 * 
	 */
	public CodedValueCT createCodedValueCT() {
		return new CodedValueCT();
	}

	/**
	 * Create an instance of {@link FindDocumentResultCT }
	 * 
	 */
	public FindDocumentResultCT createFindDocumentResultCT() {
		return new FindDocumentResultCT();
	}

	/**
	 * Create an instance of {@link FindPatientsOutputCT }
	 * 
	 */
	public FindPatientsOutputCT createFindPatientsOutputCT() {
		// The patient operation types, from here down to PersonNameCT, are created by this
		// document-package factory as well. Code that holds only this factory can therefore build
		// requests and replies for both the document and the patient operations.
		return new FindPatientsOutputCT();
	}

	/**
	 * Create an instance of {@link FindPatientsInputCT }
	 * 
	 */
	public FindPatientsInputCT createFindPatientsInputCT() {
		return new FindPatientsInputCT();
	}

	/**
	 * Create an instance of {@link FindIdentifiersByLocalPatientIdInputCT }
	 * 
	 */
	public FindIdentifiersByLocalPatientIdInputCT createFindIdentifiersByLocalPatientIdInputCT() {
		return new FindIdentifiersByLocalPatientIdInputCT();
	}

	/**
	 * Create an instance of {@link CreateOrUpdatePatientInputCT }
	 * 
	 */
	public CreateOrUpdatePatientInputCT createCreateOrUpdatePatientInputCT() {
		return new CreateOrUpdatePatientInputCT();
	}

	/**
	 * Create an instance of {@link CreatePatientOutputCT }
	 * 
	 */
	public CreatePatientOutputCT createCreatePatientOutputCT() {
		return new CreatePatientOutputCT();
	}

	/**
	 * Create an instance of {@link FindPatientsBySSNrInputCT }
	 * 
	 */
	public FindPatientsBySSNrInputCT createFindPatientsBySSNrInputCT() {
		return new FindPatientsBySSNrInputCT();
	}

	/**
	 * Create an instance of {@link FindPatientsBySSNrOutputCT }
	 * 
	 */
	public FindPatientsBySSNrOutputCT createFindPatientsBySSNrOutputCT() {
		return new FindPatientsBySSNrOutputCT();
	}

	/**
	 * Create an instance of {@link CreatePatientInputCT }
	 * 
	 */
	public CreatePatientInputCT createCreatePatientInputCT() {
		return new CreatePatientInputCT();
	}

	/**
	 * Create an instance of {@link UpdatePatientInputCT }
	 * 
	 */
	public UpdatePatientInputCT createUpdatePatientInputCT() {
		return new UpdatePatientInputCT();
	}

	/**
	 * Create an instance of {@link UpdatePatientOutputCT }
	 * 
	 */
	public UpdatePatientOutputCT createUpdatePatientOutputCT() {
		return new UpdatePatientOutputCT();
	}

	/**
	 * Create an instance of {@link MergePatientsOutputCT }
	 * 
	 */
	public MergePatientsOutputCT createMergePatientsOutputCT() {
		return new MergePatientsOutputCT();
	}

	/**
	 * Create an instance of {@link FindPatientsByIdOutputCT }
	 * 
	 */
	public FindPatientsByIdOutputCT createFindPatientsByIdOutputCT() {
		return new FindPatientsByIdOutputCT();
	}

	/**
	 * Create an instance of {@link FindIdentifiersByLocalPatientIdOutputCT }
	 * 
	 */
	public FindIdentifiersByLocalPatientIdOutputCT createFindIdentifiersByLocalPatientIdOutputCT() {
		return new FindIdentifiersByLocalPatientIdOutputCT();
	}

	/**
	 * Create an instance of {@link FindPatientsByIdInputCT }
	 * 
	 */
	public FindPatientsByIdInputCT createFindPatientsByIdInputCT() {
		return new FindPatientsByIdInputCT();
	}

	/**
	 * Create an instance of {@link MergePatientsInputCT }
	 * 
	 */
	public MergePatientsInputCT createMergePatientsInputCT() {
		return new MergePatientsInputCT();
	}

	/**
	 * Create an instance of {@link CreateOrUpdatePatientOutputCT }
	 * 
	 */
	public CreateOrUpdatePatientOutputCT createCreateOrUpdatePatientOutputCT() {
		return new CreateOrUpdatePatientOutputCT();
	}

	/**
	 * Create an instance of {@link AddressCT }
	 * 
	 */
	public AddressCT createAddressCT() {
		return new AddressCT();
	}

	/**
	 * Create an instance of {@link IdentifierCT }
	 * 
	 */
	public IdentifierCT createIdentifierCT() {
		return new IdentifierCT();
	}

	/**
	 * Create an instance of {@link PatientCT }
	 * 
	 */
	public PatientCT createPatientCT() {
		return new PatientCT();
	}

	/**
	 * Create an instance of {@link UpdatePatientResultCT }
	 * 
	 */
	public UpdatePatientResultCT createUpdatePatientResultCT() {
		return new UpdatePatientResultCT();
	}

	/**
	 * Create an instance of {@link PatientIdCT }
	 * 
	 */
	public PatientIdCT createPatientIdCT() {
		return new PatientIdCT();
	}

	/**
	 * Create an instance of {@link FindIdentifiersResultCT }
	 * 
	 */
	public FindIdentifiersResultCT createFindIdentifiersResultCT() {
		return new FindIdentifiersResultCT();
	}

	/**
	 * Create an instance of {@link FindPatientsResultCT }
	 * 
	 */
	public FindPatientsResultCT createFindPatientsResultCT() {
		return new FindPatientsResultCT();
	}

	/**
	 * Create an instance of {@link PersonNameCT }
	 * 
	 */
	public PersonNameCT createPersonNameCT() {
		return new PersonNameCT();
	}

	/**
	 * Create an instance of {@link AdapterResponseCT }
	 * 
	 */
	public AdapterResponseCT createAdapterResponseCT() {
		// AdapterResponseCT, AdapterResponseMessageCT and OidCT belong to the common package but
		// are also created here. This lets code holding only this factory build the shared
		// response types and OidCT alongside the operation types.
		return new AdapterResponseCT();
	}

	/**
	 * Create an instance of {@link AdapterResponseMessageCT }
	 * 
	 */
	public AdapterResponseMessageCT createAdapterResponseMessageCT() {
		return new AdapterResponseMessageCT();
	}

	/**
	 * Create an instance of {@link OidCT }
	 * 
	 */
	public OidCT createOidCT() {
		return new OidCT();
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link AppendDocumentOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "appendDocument_Output")
	public JAXBElement<AppendDocumentOutputCT> createAppendDocumentOutput(
			AppendDocumentOutputCT value) {
		// The QName passed here sets the element name the marshaller writes, while the
		// @XmlElementDecl above tells the binding which element maps back to this method on
		// unmarshal. Both come from the same namespace and local name, so changing one without the
		// other makes a round trip write one element and expect another. The null scope marks this
		// as a global element rather than one local to a containing type. The declared type is
		// AppendDocumentOutputCT.class, so a value of a subclass is written with an xsi:type
		// attribute. A null value is accepted and gives an element whose isNil() reports true.
		// Every other JAXBElement method below follows this same pattern with its own constant and
		// class.
		return new JAXBElement<AppendDocumentOutputCT>(
				_AppendDocumentOutput_QNAME, AppendDocumentOutputCT.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link ReplaceDocumentInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "replaceDocument_Input")
	public JAXBElement<ReplaceDocumentInputCT> createReplaceDocumentInput(
			ReplaceDocumentInputCT value) {
		return new JAXBElement<ReplaceDocumentInputCT>(
				_ReplaceDocumentInput_QNAME, ReplaceDocumentInputCT.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link CreateOrUpdatePatientOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "createOrUpdatePatient_Output")
	public JAXBElement<CreateOrUpdatePatientOutputCT> createCreateOrUpdatePatientOutput(
			CreateOrUpdatePatientOutputCT value) {
		return new JAXBElement<CreateOrUpdatePatientOutputCT>(
				_CreateOrUpdatePatientOutput_QNAME,
				CreateOrUpdatePatientOutputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link UpdatePatientOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "updatePatient_Output")
	public JAXBElement<UpdatePatientOutputCT> createUpdatePatientOutput(
			UpdatePatientOutputCT value) {
		return new JAXBElement<UpdatePatientOutputCT>(
				_UpdatePatientOutput_QNAME, UpdatePatientOutputCT.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindIdentifiersByLocalPatientIdOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "findIdentifiersByLocalPatientId_Output")
	public JAXBElement<FindIdentifiersByLocalPatientIdOutputCT> createFindIdentifiersByLocalPatientIdOutput(
			FindIdentifiersByLocalPatientIdOutputCT value) {
		return new JAXBElement<FindIdentifiersByLocalPatientIdOutputCT>(
				_FindIdentifiersByLocalPatientIdOutput_QNAME,
				FindIdentifiersByLocalPatientIdOutputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link CancelDocumentOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "cancelDocument_Output")
	public JAXBElement<CancelDocumentOutputCT> createCancelDocumentOutput(
			CancelDocumentOutputCT value) {
		return new JAXBElement<CancelDocumentOutputCT>(
				_CancelDocumentOutput_QNAME, CancelDocumentOutputCT.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindPatientsInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "findPatients_Input")
	public JAXBElement<FindPatientsInputCT> createFindPatientsInput(
			FindPatientsInputCT value) {
		// Unlike most methods here, this one fits the constant on the constructor's first line. It
		// is otherwise the same call: a global scope of null, the declared class
		// FindPatientsInputCT, and the caller's value wrapped as given.
		return new JAXBElement<FindPatientsInputCT>(_FindPatientsInput_QNAME,
				FindPatientsInputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindDocumentsByRRIInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "findDocumentsByRRI_Input")
	public JAXBElement<FindDocumentsByRRIInputCT> createFindDocumentsByRRIInput(
			FindDocumentsByRRIInputCT value) {
		return new JAXBElement<FindDocumentsByRRIInputCT>(
				_FindDocumentsByRRIInput_QNAME,
				FindDocumentsByRRIInputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindIdentifiersByLocalPatientIdInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "findIdentifiersByLocalPatientId_Input")
	public JAXBElement<FindIdentifiersByLocalPatientIdInputCT> createFindIdentifiersByLocalPatientIdInput(
			FindIdentifiersByLocalPatientIdInputCT value) {
		return new JAXBElement<FindIdentifiersByLocalPatientIdInputCT>(
				_FindIdentifiersByLocalPatientIdInput_QNAME,
				FindIdentifiersByLocalPatientIdInputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link CreateOrUpdatePatientInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "createOrUpdatePatient_Input")
	public JAXBElement<CreateOrUpdatePatientInputCT> createCreateOrUpdatePatientInput(
			CreateOrUpdatePatientInputCT value) {
		return new JAXBElement<CreateOrUpdatePatientInputCT>(
				_CreateOrUpdatePatientInput_QNAME,
				CreateOrUpdatePatientInputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindDocumentsByRRIOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "findDocumentsByRRI_Output")
	public JAXBElement<FindDocumentsByRRIOutputCT> createFindDocumentsByRRIOutput(
			FindDocumentsByRRIOutputCT value) {
		return new JAXBElement<FindDocumentsByRRIOutputCT>(
				_FindDocumentsByRRIOutput_QNAME,
				FindDocumentsByRRIOutputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link PingInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws", name = "ping_Input")
	public JAXBElement<PingInputCT> createPingInput(PingInputCT value) {
		// Take a PingInputCT value v as an example. The result is named ping_Input in the base
		// namespace, has PingInputCT as its declared type, and reports isNil() false. Passing null
		// instead still returns an element, with isNil() true.
		return new JAXBElement<PingInputCT>(_PingInput_QNAME, PingInputCT.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindPatientsBySSNrOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "findPatientsBySSNr_Output")
	public JAXBElement<FindPatientsBySSNrOutputCT> createFindPatientsBySSNrOutput(
			FindPatientsBySSNrOutputCT value) {
		return new JAXBElement<FindPatientsBySSNrOutputCT>(
				_FindPatientsBySSNrOutput_QNAME,
				FindPatientsBySSNrOutputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link UpdatePatientInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "updatePatient_Input")
	public JAXBElement<UpdatePatientInputCT> createUpdatePatientInput(
			UpdatePatientInputCT value) {
		return new JAXBElement<UpdatePatientInputCT>(_UpdatePatientInput_QNAME,
				UpdatePatientInputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link RetrieveDocumentInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "retrieveDocument_Input")
	public JAXBElement<RetrieveDocumentInputCT> createRetrieveDocumentInput(
			RetrieveDocumentInputCT value) {
		return new JAXBElement<RetrieveDocumentInputCT>(
				_RetrieveDocumentInput_QNAME, RetrieveDocumentInputCT.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link StoreDocumentOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "storeDocument_Output")
	public JAXBElement<StoreDocumentOutputCT> createStoreDocumentOutput(
			StoreDocumentOutputCT value) {
		return new JAXBElement<StoreDocumentOutputCT>(
				_StoreDocumentOutput_QNAME, StoreDocumentOutputCT.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link MergePatientsInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "mergePatients_Input")
	public JAXBElement<MergePatientsInputCT> createMergePatientsInput(
			MergePatientsInputCT value) {
		return new JAXBElement<MergePatientsInputCT>(_MergePatientsInput_QNAME,
				MergePatientsInputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindDocumentsByLocalPatientIdInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "findDocumentsByLocalPatientId_Input")
	public JAXBElement<FindDocumentsByLocalPatientIdInputCT> createFindDocumentsByLocalPatientIdInput(
			FindDocumentsByLocalPatientIdInputCT value) {
		return new JAXBElement<FindDocumentsByLocalPatientIdInputCT>(
				_FindDocumentsByLocalPatientIdInput_QNAME,
				FindDocumentsByLocalPatientIdInputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link MergePatientsOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "mergePatients_Output")
	public JAXBElement<MergePatientsOutputCT> createMergePatientsOutput(
			MergePatientsOutputCT value) {
		return new JAXBElement<MergePatientsOutputCT>(_MergePatientsOutput_QNAME,
				MergePatientsOutputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link StoreDocumentInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "storeDocument_Input")
	public JAXBElement<StoreDocumentInputCT> createStoreDocumentInput(
			StoreDocumentInputCT value) {
		return new JAXBElement<StoreDocumentInputCT>(
				_StoreDocumentInput_QNAME, StoreDocumentInputCT.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link AppendDocumentInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "appendDocument_Input")
	public JAXBElement<AppendDocumentInputCT> createAppendDocumentInput(
			AppendDocumentInputCT value) {
		return new JAXBElement<AppendDocumentInputCT>(
				_AppendDocumentInput_QNAME, AppendDocumentInputCT.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindPatientsByIdOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "findPatientsById_Output")
	public JAXBElement<FindPatientsByIdOutputCT> createFindPatientsByIdOutput(
			FindPatientsByIdOutputCT value) {
		return new JAXBElement<FindPatientsByIdOutputCT>(
				_FindPatientsByIdOutput_QNAME, FindPatientsByIdOutputCT.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindPatientsByIdInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "findPatientsById_Input")
	public JAXBElement<FindPatientsByIdInputCT> createFindPatientsByIdInput(
			FindPatientsByIdInputCT value) {
		return new JAXBElement<FindPatientsByIdInputCT>(
				_FindPatientsByIdInput_QNAME, FindPatientsByIdInputCT.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link RetrieveDocumentOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "retrieveDocument_Output")
	public JAXBElement<RetrieveDocumentOutputCT> createRetrieveDocumentOutput(
			RetrieveDocumentOutputCT value) {
		return new JAXBElement<RetrieveDocumentOutputCT>(
				_RetrieveDocumentOutput_QNAME, RetrieveDocumentOutputCT.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link CreatePatientOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "createPatient_Output")
	public JAXBElement<CreatePatientOutputCT> createCreatePatientOutput(
			CreatePatientOutputCT value) {
		return new JAXBElement<CreatePatientOutputCT>(
				_CreatePatientOutput_QNAME, CreatePatientOutputCT.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindPatientsBySSNrInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "findPatientsBySSNr_Input")
	public JAXBElement<FindPatientsBySSNrInputCT> createFindPatientsBySSNrInput(
			FindPatientsBySSNrInputCT value) {
		return new JAXBElement<FindPatientsBySSNrInputCT>(
				_FindPatientsBySSNrInput_QNAME,
				FindPatientsBySSNrInputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link CreatePatientInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "createPatient_Input")
	public JAXBElement<CreatePatientInputCT> createCreatePatientInput(
			CreatePatientInputCT value) {
		return new JAXBElement<CreatePatientInputCT>(_CreatePatientInput_QNAME,
				CreatePatientInputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindDocumentsByLocalPatientIdOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "findDocumentsByLocalPatientId_Output")
	public JAXBElement<FindDocumentsByLocalPatientIdOutputCT> createFindDocumentsByLocalPatientIdOutput(
			FindDocumentsByLocalPatientIdOutputCT value) {
		return new JAXBElement<FindDocumentsByLocalPatientIdOutputCT>(
				_FindDocumentsByLocalPatientIdOutput_QNAME,
				FindDocumentsByLocalPatientIdOutputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link ReplaceDocumentOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "replaceDocument_Output")
	public JAXBElement<ReplaceDocumentOutputCT> createReplaceDocumentOutput(
			ReplaceDocumentOutputCT value) {
		return new JAXBElement<ReplaceDocumentOutputCT>(
				_ReplaceDocumentOutput_QNAME, ReplaceDocumentOutputCT.class,
				null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link CancelDocumentInputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/documentSchema", name = "cancelDocument_Input")
	public JAXBElement<CancelDocumentInputCT> createCancelDocumentInput(
			CancelDocumentInputCT value) {
		return new JAXBElement<CancelDocumentInputCT>(
				_CancelDocumentInput_QNAME, CancelDocumentInputCT.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link PingOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws", name = "ping_Output")
	public JAXBElement<PingOutputCT> createPingOutput(PingOutputCT value) {
		// This is the reply counterpart of createPingInput. It uses _PingOutput_QNAME and the
		// declared class PingOutputCT, so a subclass of PingOutputCT gets an xsi:type attribute
		// and a null value gives isNil() true.
		return new JAXBElement<PingOutputCT>(_PingOutput_QNAME,
				PingOutputCT.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement}{@code <}{@link FindPatientsOutputCT }{@code >}}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.cgm.com/types/com/cg/ihe/ws/patientSchema", name = "findPatients_Output")
	public JAXBElement<FindPatientsOutputCT> createFindPatientsOutput(
			FindPatientsOutputCT value) {
		// This is the last wrapper in the factory, and like the others it keeps no reference to
		// the element it returns. Each call gives a separate JAXBElement around the caller's own
		// value object.
		return new JAXBElement<FindPatientsOutputCT>(
				_FindPatientsOutput_QNAME, FindPatientsOutputCT.class, null,
				value);
	}

}
