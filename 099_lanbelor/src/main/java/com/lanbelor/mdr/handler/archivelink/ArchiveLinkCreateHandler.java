/*
 * Handles an archive-link create request sent as HTTP PUT by registering its body as a new XDS
 * document for one fixed, configured well-known patient. classLoaded reads the PDQ client, the
 * well-known patient id, the XDS domain and a default metadata resource into fields once per load.
 * processRequest looks up the well-known patient on first use and caches its XDS id and v2
 * demographics. It then rejects a document id the registry already holds, builds document and
 * submission-set metadata, and wraps the request body in a SOAP message. That message is submitted
 * to the repository, and the handler answers 201. The cached patient fields are shared by every
 * request the instance handles.
 */
package com.lanbelor.mdr.handler.archivelink;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorRandomUUID;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.mdr.handler.massscan.MassScanUtils;
import com.lanbelor.mdr.handler.massscan.configuration.ConfigurationUtil;
import com.lanbelor.mdr.handler.massscan.xds.XDSSubmissionSender;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.IIResource;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.STLSoap;
import com.lanbelor.xds.handler.selector.XdsMetaDataClassificationEntry;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ArchiveLinkCreateHandler extends	ArchiveLinkDocumentHandler {
	
	private PdqV3ClientResource pdqClient = null;
	
	private PatID wellKnownPatientId = null;
	
	private Domain xdsDomain = null;
	
	private String wellKnownPatientXdsID = null;
	
	/**
	 * Cached PID-n|value entries built from the well-known patient; null means they still have to
	 * be fetched.
	 */
	private List<String> patientInfo = null;

	// Metadata related members
	private String languageCode = null;

	private String sourceId = null;

	private IHEClassification classCode = null;

	private IHEClassification typeCode = null;

	private IHEClassification practiceSettingCode = null;

	private IHEClassification confidentialityCode = null;

	private IHEClassification healthcareFacilityCode = null;

	private IHEClassification formatCode = null;

	private IHEClassification contentTypeCode = null;

	private String documentName = null;

	private String documentDescription = null;

	private String authorInstitution = null;

	private String authorPerson = null;
	
	private boolean generateHashOnSubmission = false;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// Clearing the cache here makes the next request query the well-known patient again after
		// a reload.
		this.patientInfo = null;
		this.pdqClient = (PdqV3ClientResource)this.handler().filter().resource("pdqClient", true);
		IIResource wellKnownPatientIdResource = (IIResource)this.handler().filter().resource("wellKnownPatientId", true);
		this.wellKnownPatientId = new PatIdImpl(wellKnownPatientIdResource.getExtension(), wellKnownPatientIdResource.getRoot(), wellKnownPatientIdResource.getAssigningAuthorityName()); 
		// Domain whose domain() value selects which of the well-known patient's identifiers is its
		// XDS id.
		this.xdsDomain = this.handler().filter().domain("xdsDomain");
		
		// Retrieving the default source metadata list
		SusiResource defaultMetadata = this.handler().filter().resource("defaultMetadata", true);

		// languageCode, submissionSetSourceId and authorInstitution are read with
		// getAttrValNotNull, unlike name, description and authorPerson, which use plain
		// getAttrVal.
		this.languageCode = defaultMetadata.getAttrValNotNull("languageCode");
		this.sourceId = defaultMetadata.getAttrValNotNull("submissionSetSourceId");

		// Language for the coding schemes; it is "de" when the resource has no schemeLanguage
		// attribute.
		String schemeLanguage = defaultMetadata.getAttrVal("schemeLanguage", "de");
		// All seven codes follow one pattern: the configured coded value gets a fixed scheme UUID
		// and the scheme language added, and is then wrapped as an XDS classification entry.
		this.classCode = new XdsMetaDataClassificationEntry(
				ConfigurationUtil.addCodeAttributes(defaultMetadata.getCINotNull("classCode"),
						"urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", schemeLanguage));

		this.typeCode = new XdsMetaDataClassificationEntry(
				ConfigurationUtil.addCodeAttributes(defaultMetadata.getCINotNull("typeCode"),
						"urn:uuid:f0306f51-975f-434e-a61c-c59651d33983", schemeLanguage));

		this.practiceSettingCode = new XdsMetaDataClassificationEntry(
				ConfigurationUtil.addCodeAttributes(defaultMetadata.getCINotNull("practiceSettingCode"),
						"urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", schemeLanguage));

		this.confidentialityCode = new XdsMetaDataClassificationEntry(
				ConfigurationUtil.addCodeAttributes(defaultMetadata.getCINotNull("confidentialityCode"),
						"urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", schemeLanguage));

		this.healthcareFacilityCode = new XdsMetaDataClassificationEntry(
				ConfigurationUtil.addCodeAttributes(defaultMetadata.getCINotNull("healthcareFacilityCode"),
						"urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", schemeLanguage));

		this.formatCode = new XdsMetaDataClassificationEntry(
				ConfigurationUtil.addCodeAttributes(defaultMetadata.getCINotNull("formatCode"),
						"urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", schemeLanguage));

		this.contentTypeCode = new XdsMetaDataClassificationEntry(
				ConfigurationUtil.addCodeAttributes(defaultMetadata.getCINotNull("contentTypeCode"),
						"urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", schemeLanguage));

		this.documentName = defaultMetadata.getAttrVal("name");

		this.documentDescription = defaultMetadata.getAttrVal("description");

		this.authorInstitution = defaultMetadata.getAttrValNotNull("authorInstitution");

		this.authorPerson = defaultMetadata.getAttrVal("authorPerson");

		// Handler-level flag, false by default, later handed to every XDSSubmissionSender this
		// instance creates.
		this.generateHashOnSubmission = this.handler().getAttrValBool("generateHashOnSubmission", false);
	}

	@Override
	protected HandlerTerminationCondition processRequest(SusiHttpTransactionInstance trans, String docId,
			ContentRepositoryDetails contentRep, STLSoap stl) throws Exception {


		// The lookup runs if either cached value is missing, so the first request after a load
		// pays for the PDQ query and later requests reuse the fields.
		if(this.patientInfo == null || this.wellKnownPatientXdsID == null) {
			Patient wellKnownPatient = pdqClient.queryPdqPatientExists(wellKnownPatientId, null, stl, createAssertion(stl), PdqV3ClientResource.PDQAlgorithm.QARA, null, true);
			
			// Only an identifier whose root equals the configured XDS domain is taken; findAny
			// picks any one if several match, and no match aborts the request with
			// ARLI_NO_XDS_ID_FOUND.
			II xdsId = wellKnownPatient.getId()
					.stream()
					.filter(x -> x.getRoot() != null && x.getRoot().equals(this.xdsDomain.domain()))
					.findAny().orElseThrow(() -> new SException(SExceptionInfoArchiveLink.ARLI_NO_XDS_ID_FOUND,
							"No XDS-ID found in the Well-Known Patient",
							handler().buildCfgHierarchyInfo()));
			
			// Converted to CX form with getXdsCX and later used as the patient id of both the
			// document and the submission set.
			this.wellKnownPatientXdsID = new PatIdImpl(
					xdsId.getExtension(), xdsId.getRoot(), xdsId.getAssigningAuthorityName()).getXdsCX();
			this.patientInfo = createPatientInfo(wellKnownPatient);
		}

		// One new assertion per request is shared by the existence check, the sender and the
		// submission.
		WrappedSAMLAssertion assertion = createWrappedAssertion(stl);

		// Check the document exists
		DocumentConsumer consumer = new DocumentConsumer(contentRep.getRegistryEndpoint());
		// Document ids must be new: an id the registry already knows is refused with
		// ARLI_PROVIDED_DOCUMENT_EXISTS before anything is sent.
		if (consumer.documentExists(docId, stl, assertion.toArray())) {
			throw new SException(SExceptionInfoArchiveLink.ARLI_PROVIDED_DOCUMENT_EXISTS,
					"One Document Found with the provided Document Identifier",
					handler().buildCfgHierarchyInfo());
		}

		XDSSubmissionSender sender = new XDSSubmissionSender(contentRep.getRepositoryEndpoint(), stl, assertion, this.generateHashOnSubmission);

		// The request's Content-Type header becomes the document's MIME type.
		String mimeType = trans.data().httpRq().getHeader("Content-Type");

		// Create the Document Submission
		MetadataCreator metadataCreator = MassScanUtils.executeSupplier(() -> {
					try {
						return createDocumentSubmission(docId, mimeType,
								this.wellKnownPatientXdsID, this.patientInfo, stl);
					} catch (Throwable throwable) {
						// sneakyThrow lets checked exceptions from metadata creation leave the
						// Supplier lambda unchanged, so executeSupplier receives them as they were
						// thrown.
						throw sneakyThrow(throwable);
					}
				},
				SExceptionInfoArchiveLink.ARLI_UNABLE_TO_CREATE_XDS_SUBMISSION,
				"The XDS Submission could not be created");

		// Create the SOAP Envelope attaching the document file
		SusiSoapTransactionData transactionData = MassScanUtils.executeSupplier(() -> {
					try {
						// The raw request body stream is passed as the document content alongside
						// the metadata.
						return sender.createSOAPContext(metadataCreator,
								trans.data().httpRq().getInputStream());
					} catch (Throwable throwable) {
						throw sneakyThrow(throwable);
					}
				},
				SExceptionInfoArchiveLink.ARLI_UNABLE_TO_CREATE_XDS_SUBMISSION,
				"The XDS Submission could not be created");

		stl.info(CommandUtils.currentTime() + ": XDS SOAP Request created");
		stl.info(CommandUtils.currentTime() + ": Submitting the XDS document.");

		// Submission failures are tagged ARLI_UNABLE_TO_SUBMIT_DOCUMENT.
		MassScanUtils.executeFunction(message -> sender.sendSoapRequest(message),
				transactionData.soapRqMessage(),
				SExceptionInfoArchiveLink.ARLI_UNABLE_TO_SUBMIT_DOCUMENT,
				"The Document could not be submitted");

		// 201 Created is set only when control gets past the submission call.
		trans.data().httpRsp().setStatus(201);
		return HandlerTerminationCondition.CONTINUE;
	}

	@Override
	protected RequestMethod getSupportedMethod() {
		// Paired with getSupportedVerb: this handler serves CREATE requests that arrive as PUT.
		return RequestMethod.CREATE;
	}

	private MetadataCreator createDocumentSubmission(String documentId, String mimeType, String XdsId,
			List<String> patientInfo,
			STLSoap stl) throws Exception {
		stl.info(CommandUtils.currentTime() + ": Creating The XDS Document Metadata");
		DocumentMetadata documentMetadata = createDocumentMetadata(documentId, mimeType, XdsId, patientInfo);
		stl.info(CommandUtils.currentTime() + ": Creating The XDS Submission Set Metadata");
		SubmissionSetMetadata submissionSetMetadata = createSubmissionSetMetadata(documentMetadata, stl);
		stl.info(CommandUtils.currentTime() + ": Creating The XDS request.");
		// Document and submission-set metadata are combined into the creator that the sender turns
		// into the SOAP request.
		MetadataCreator metadataCreator = new MetadataCreator(documentMetadata, submissionSetMetadata, null);
		return metadataCreator;
	}

	private DocumentMetadata createDocumentMetadata(String documentId, 
			String mimeType, String XdsId, List<String> patientInfo) throws Exception {
		DocumentMetadata documentItem = new DocumentMetadata();
		// The caller's document id becomes the XDS unique id, while the entry UUID is a new random
		// urn:uuid: value for each request.
		documentItem.setUniqueID(documentId);
		documentItem.setUUID(new IDGeneratorRandomUUID("urn:uuid:").generate());
		documentItem.setCreationTime(Calendar.getInstance());
		// The same header value is given for both MimeType arguments.
		documentItem.setMimeType(new MimeType(mimeType, mimeType));
		
		documentItem.setPatientID(XdsId);

		documentItem.setSourceRecordTargetInfo(patientInfo);

		// The source record target id is the configured well-known patient id, not the XDS-domain
		// id set as the patient id above.
		documentItem.setSourceRecordTargetID(this.wellKnownPatientId.getXdsCX());

		documentItem.setLanguageCode(this.languageCode);
		documentItem.setClassCode(this.classCode);
		documentItem.setTypeCode(this.typeCode);
		documentItem.setPracticeSettingCode(this.practiceSettingCode);
		documentItem.addConfidentialityCode(this.confidentialityCode);
		documentItem.setHealthcareFacilityCode(this.healthcareFacilityCode);
		documentItem.setFormatCode(this.formatCode);

		// One author entry holding a single institution and the configured author person.
		AuthorMetadata authorMetadata = new AuthorMetadata(Arrays.asList(this.authorInstitution), this.authorPerson, null);
		documentItem.setAuthor(Arrays.asList(authorMetadata));
		documentItem.setName(this.documentName);
		documentItem.setDescription(this.documentDescription);
		return documentItem;
	}

	private SubmissionSetMetadata createSubmissionSetMetadata(DocumentMetadata documentMetadata, STL stl) {
		stl.info(CommandUtils.currentTime() + ": Creating SubmissionSet.");
		SubmissionSetMetadata submissionSetMetadata = new SubmissionSetMetadata();
		// Unlike the document, whose unique id comes from the request, the submission set
		// generates its own unique id.
		submissionSetMetadata.setUniqueID(submissionSetMetadata.createUniqueID());
		submissionSetMetadata.setUUID(new IDGeneratorRandomUUID("urn:uuid:").generate());
		submissionSetMetadata.setSubmissionTime(Calendar.getInstance());
		stl.info(CommandUtils.currentTime() + ": SubmissionSet uniqueId:" + submissionSetMetadata.getUniqueID());
		stl.info(CommandUtils.currentTime() + ": SubmissionSet uuid:" + submissionSetMetadata.getUUID());
		stl.info(CommandUtils.currentTime() + ": Setting the XDS Metadata default values.");
		submissionSetMetadata.setContentTypeCode(this.contentTypeCode);
		submissionSetMetadata.setSourceID(this.sourceId);
		stl.info(CommandUtils.currentTime() + ": Setting order-related attributes: PatientId, Author and Name");
		// Patient id, author and name are copied from the document metadata, so the submission set
		// matches its single document.
		submissionSetMetadata.setPatientID(documentMetadata.getPatientID());
		submissionSetMetadata.setAuthor(documentMetadata.getAuthor());
		submissionSetMetadata.setName(documentMetadata.getName());
		return submissionSetMetadata;
	}
	
	private List<String> createPatientInfo(Patient patient) throws Exception {
		
		List<String> patientInfo = new ArrayList<String>();
		// This is sure
		patientInfo.add("PID-3" + "|" + this.wellKnownPatientId.getXdsCX());
		
		// This might be not
		String familyName = PatientExtractor.extractPatientFamilyName(patient);
		String givenName = PatientExtractor.extractPatientGivenName(patient);
		// PID-5 is built as family^given. Doe and Jane give PID-5|Doe^Jane, Jane alone gives
		// PID-5|^Jane, and Doe alone gives PID-5|Doe. With neither name, no PID-5 entry is added.
		if(familyName != null || givenName != null) {
			String v2Name = null;
			if(familyName != null) {
				v2Name = familyName;
			}
			if(givenName != null) {
				if(v2Name == null) {
					v2Name = "";
				}
				v2Name += "^" + givenName;
			}
			if(v2Name != null) {
				patientInfo.add("PID-5" + "|" + v2Name);
			}
		}
		
		// This might be not
		String birthTime = PatientExtractor.extractHL7BirthTime(patient);
		// Birth time and gender are added only when the extractor returns a value, so the list
		// holds from one to four entries.
		if(birthTime != null) {
			patientInfo.add("PID-7" + "|" + birthTime);
		}
		
		// This might be not
		String gender = PatientExtractor.extractAdministrativeGenderCode(patient);
		if(gender != null) {
			patientInfo.add("PID-8" + "|" + gender);
		}
			
		return patientInfo;
	}

	@Override
	protected SusiHttpClient.HttpMethod getSupportedVerb() {
		return SusiHttpClient.HttpMethod.PUT;
	}

	// Rethrows a checked throwable from inside a lambda without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The cast is unchecked and erased, so the original throwable is rethrown as it is. The
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) throwable;
	}
}
