package com.lanbelor.cda.mapping;

import ca.uhn.hl7v2.model.primitive.CommonDT;

import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.ehr.base.tool.EhrBaseCodeSystemTool;
import com.lanbelor.translation.Translation;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.IntendedRecipientClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.IPerson;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds XDS submission set and document metadata from CDA ClinicalDocuments. HL7 v2 XCN and XON
 * strings are produced for persons, devices and organizations, and codes are taken from the CDA or
 * looked up in the XDS scheme sets.
 */
public class XdsMetadata {

	protected static final Logger sysLog = LogManager.getLogger("XdsMetadata");

	private static String NS_Cda = "urn:hl7-org:v3";

	private static String strBPPCTypeCode = "57016-8";

	private static String strLabTypeCode = "11502-2"; // Type for Laboratory
														// Report

	protected SourceSubmissionClientDto objSrcSubmission;
	protected SubmissionSetClientDto objSubmissionSet;
	protected ArrayList<DocumentClientDto> objDocumentList;

	public XdsMetadata() throws Exception {
		this.objSrcSubmission = null;
		this.objSubmissionSet = null;
		this.objDocumentList = new ArrayList<DocumentClientDto>();
	}

	/**
	 * The fields share the given submission's set and document list. A null submission leaves an
	 * empty list and no submission set.
	 */
	public XdsMetadata(SourceSubmissionClientDto objSrcSubmission) throws Exception {
		this.objSrcSubmission = objSrcSubmission;
		this.objSubmissionSet = objSrcSubmission != null ? objSrcSubmission.getSubmissionSet() : null;
		this.objDocumentList = objSrcSubmission != null ? objSrcSubmission.getDocuments() : new ArrayList<DocumentClientDto>();
	}

	/**
	 * Creates the metadata for a list of CDA documents.
	 * @param objDocumentList - ArrayList with 0..n CDA-Documents, all will be of same XDS type
	 * @throws Exception
	 */
	public XdsMetadata(SpiritUserClientDto objUser, ArrayList<Document> objDocumentList, boolean isUrnOidOrganizationID) throws Exception {

		// A null or empty list is rejected, because the submission set is derived from the first
		// document.
		if (objDocumentList == null || objDocumentList.size() <= 0) {
			throw new Exception("No CDA Documents for creating Metadata available.");
		}

		// The document list has to be attached to the source submission before any document is
		// added. addDocumentMetadata appends to objSrcSubmission's list, and this.objDocumentList
		// is that same list, so the loop below can ignore the return values.
		this.objSrcSubmission = new SourceSubmissionClientDto();
		// All documents share one submission set, built from the first document only.
		this.objSubmissionSet = getSubmissionSet(objUser, objDocumentList.get(0), isUrnOidOrganizationID);
		this.objSrcSubmission.setSubmissionSet(this.objSubmissionSet);
		this.objDocumentList = new ArrayList<DocumentClientDto>();
		this.objSrcSubmission.setDocuments(this.objDocumentList);

		for (Document xmlCDA : objDocumentList) {
			addDocumentMetadata(xmlCDA, isUrnOidOrganizationID);
		}
	}

	public XdsMetadata(SpiritUserClientDto objUser, Document xmlCDA, String strPracticeSettingCode, String strHealthcareFacilityTypeCode, String strFormatCode, String strClassCode, String strContentTypeCode, boolean isUrnOidOrganizationID) throws Exception {

		if (xmlCDA == null) {
			throw new Exception("CDA Document is NULL.");
		}

		// The empty list is attached to the source submission before addDocumentMetadata runs,
		// because the document is appended to objSrcSubmission's list, which is the same list as
		// this.objDocumentList.
		this.objSrcSubmission = new SourceSubmissionClientDto();
		this.objSubmissionSet = getSubmissionSet(objUser, xmlCDA, strContentTypeCode, isUrnOidOrganizationID);
		this.objSrcSubmission.setSubmissionSet(this.objSubmissionSet);
		this.objDocumentList = new ArrayList<DocumentClientDto>();
		this.objSrcSubmission.setDocuments(this.objDocumentList);

		addDocumentMetadata(xmlCDA, strPracticeSettingCode, strHealthcareFacilityTypeCode, strFormatCode, strClassCode, isUrnOidOrganizationID);
	}

	public XdsMetadata(SpiritUserClientDto objUser, Document xmlCDA, String strPracticeSettingCode, String strHealthcareFacilityTypeCode, String strFormatCode, String strClassCode, String strContentTypeCode, DocumentClientDto objParentDoc, String strParentDocumentRelationship, boolean isUrnOidOrganizationID) throws Exception {

		if (xmlCDA == null) {
			throw new Exception("CDA Document is NULL.");
		}

		// The list is attached before the document is added, as in the other constructors, so
		// this.objDocumentList and the submission share one list.
		this.objSrcSubmission = new SourceSubmissionClientDto();
		this.objSubmissionSet = getSubmissionSet(objUser, xmlCDA, strContentTypeCode, isUrnOidOrganizationID);
		this.objSrcSubmission.setSubmissionSet(this.objSubmissionSet);
		this.objDocumentList = new ArrayList<DocumentClientDto>();
		this.objSrcSubmission.setDocuments(this.objDocumentList);

		addDocumentMetadata(xmlCDA, strPracticeSettingCode, strHealthcareFacilityTypeCode, strFormatCode, strClassCode, objParentDoc, strParentDocumentRelationship, isUrnOidOrganizationID);
	}

	//// GET AND SET OF THE METADATA OBJECTS /////////////////////////////////////////////////////
	public SourceSubmissionClientDto getSrcSubmission() {
		return objSrcSubmission;
	}

	public void setSrcSubmission(SourceSubmissionClientDto objSrcSubmission) {
		this.objSrcSubmission = objSrcSubmission;
	}

	/**
	 * Creates and returns SubmissionSet metadata.<br>
	 * 
	 * @param objUser
	 * @param strPatientId
	 * @param strName
	 * @param strDescription
	 * @param strContentTypeCode
	 * @param strLanguageCode
	 * @return
	 * @throws Exception
	 */
	public SubmissionSetClientDto getSubmissionSet(SpiritUserClientDto objUser, String strPatientId, String strName, String strDescription, String strContentTypeCode, String strLanguageCode) throws Exception {

		// The author institution comes from the user's login organisation and the author person
		// from the user, not from a CDA.
		SpiritOrganisationClientDto objOrg = objUser.getLoginOrganisation();
		SubmissionSetClientDto objSubmissionSet = new SubmissionSetClientDto();

		objSubmissionSet.setPatientId(strPatientId);
		objSubmissionSet.setName(strName);
		objSubmissionSet.setDescription(strDescription);

		ArrayList<com.melvitro.cldtoehr.xds.AuthorMetadataClientDto> authors = new ArrayList<com.melvitro.cldtoehr.xds.AuthorMetadataClientDto>();
		com.melvitro.cldtoehr.xds.AuthorMetadataClientDto author = new com.melvitro.cldtoehr.xds.AuthorMetadataClientDto();
		author.setInstitution(getAuthorInstitution(objOrg));
		author.setPerson(getAuthorPerson(objUser));
		authors.add(author);
		objSubmissionSet.setAuthor(authors);

		objSubmissionSet.setContentTypeCode(getContentTypeCode(strContentTypeCode, strLanguageCode));

		return objSubmissionSet;
	}

	private SubmissionSetClientDto getSubmissionSet(SpiritUserClientDto objUser, Document xmlCDA, String strContentTypeCode, boolean isUrnOidOrganizationID) throws Exception {

		SubmissionSetClientDto objSubmissionSet = new SubmissionSetClientDto();
		objSubmissionSet.setName(getSubmissionSetName(xmlCDA.getDocumentElement()));
		objSubmissionSet.setDescription(getSubmissionSetDescription(xmlCDA.getDocumentElement()));

		ArrayList<com.melvitro.cldtoehr.xds.AuthorMetadataClientDto> authors = new ArrayList<com.melvitro.cldtoehr.xds.AuthorMetadataClientDto>();
		com.melvitro.cldtoehr.xds.AuthorMetadataClientDto author = new com.melvitro.cldtoehr.xds.AuthorMetadataClientDto();

		author.setInstitution(getAuthorInstitution(xmlCDA.getDocumentElement(), isUrnOidOrganizationID));

		List<String> personList = getAuthorPerson(xmlCDA.getDocumentElement());

		if (personList != null && personList.size() != 0) {
			author.setPerson(personList.get(0));
		}

		ArrayList<String> roleList = getAuthorRole(xmlCDA.getDocumentElement());
		if (roleList != null && roleList.size() != 0) {
			author.setRole(roleList);
		}

		ArrayList<String> specialtyList = getAuthorSpecialty(xmlCDA.getDocumentElement());
		if (specialtyList != null && specialtyList.size() != 0) {
			author.setSpecialty(specialtyList);
		}

		ArrayList<String> telecomList = getAuthorInstitutionMail(xmlCDA.getDocumentElement());
		if (telecomList != null && telecomList.size() != 0) {
			author.setTelecommunication(telecomList);
		}

		authors.add(author);
		objSubmissionSet.setAuthor(authors);

		// The CDA locale is reduced through Translation.getLanguageFromLocale before the content
		// type lookup.
		String strLanguageCode = Translation.getLanguageFromLocale(getLanguageCode(xmlCDA.getDocumentElement()));
		objSubmissionSet.setContentTypeCode(getContentTypeCode(strContentTypeCode, strLanguageCode));

		objSubmissionSet.setIntendedRecipient(getIntendedRecipient(xmlCDA.getDocumentElement(), isUrnOidOrganizationID));

		return objSubmissionSet;
	}

	private SubmissionSetClientDto getSubmissionSet(SpiritUserClientDto objUser, Document xmlCDA, boolean isUrnOidOrganizationID) throws Exception {

		SubmissionSetClientDto objSubmissionSet = new SubmissionSetClientDto();
		objSubmissionSet.setName(getSubmissionSetName(xmlCDA.getDocumentElement()));
		objSubmissionSet.setDescription(getSubmissionSetDescription(xmlCDA.getDocumentElement()));

		ArrayList<com.melvitro.cldtoehr.xds.AuthorMetadataClientDto> authors = new ArrayList<com.melvitro.cldtoehr.xds.AuthorMetadataClientDto>();
		com.melvitro.cldtoehr.xds.AuthorMetadataClientDto author = new com.melvitro.cldtoehr.xds.AuthorMetadataClientDto();

		author.setInstitution(getAuthorInstitution(xmlCDA.getDocumentElement(), isUrnOidOrganizationID));
		List<String> personList = getAuthorPerson(xmlCDA.getDocumentElement());
		if (personList == null || personList.isEmpty())
			throw new Exception("No required author information available in ClinicalDocument.");
		author.setPerson(personList.get(0));
		authors.add(author);
		objSubmissionSet.setAuthor(authors);

		objSubmissionSet.setIntendedRecipient(getIntendedRecipient(xmlCDA.getDocumentElement(),isUrnOidOrganizationID));

		return objSubmissionSet;
	}

	public SubmissionSetMetadata getSubmissionSetMetadata(Element elemClinicalDocument, String strPatientID, boolean isUrnOidOrganizationID) throws Exception {
		return this.getSubmissionSetMetadata(elemClinicalDocument, null, strPatientID, null, null, isUrnOidOrganizationID);
	}

	public SubmissionSetMetadata getSubmissionSetMetadata(Element elemClinicalDocument, String strContentTypeCode, String strPatientID, boolean isUrnOidOrganizationID) throws Exception {
		return this.getSubmissionSetMetadata(elemClinicalDocument, strContentTypeCode, strPatientID, null, null, isUrnOidOrganizationID);
	}

	public SubmissionSetMetadata getSubmissionSetMetadata(Element elemClinicalDocument, String strContentTypeCode, String strPatientID, String strSubmissionTime, boolean isUrnOidOrganizationID) throws Exception {
		return this.getSubmissionSetMetadata(elemClinicalDocument, strContentTypeCode, strPatientID, strSubmissionTime, null, isUrnOidOrganizationID);
	}

	public SubmissionSetMetadata getSubmissionSetMetadata(Element elemClinicalDocument, String strContentTypeCode, String strPatientID, String strSubmissionTime, String sourceId, boolean isUrnOidOrganizationID) throws Exception {

		if (elemClinicalDocument == null) {
			throw new Exception("Error: CDA Document is NULL.");
		}

		SubmissionSetMetadata objSubSetMetadata = new SubmissionSetMetadata();

		// With a source id it is stored as source ID. Without one only a warning is logged. The
		// patient ID is set further down in either case.
		if (sourceId != null && !sourceId.equals("")) {
			objSubSetMetadata.setSourceID(sourceId);
		} else {
			sysLog.warn("XDS SourceID is null, setting patient ID as this was previously set here...");
			objSubSetMetadata.setPatientID(strPatientID);
		}

		ArrayList<String> objAuthorInstitutionList = getAuthorInstitution(elemClinicalDocument, isUrnOidOrganizationID);
		// A ClinicalDocument without any author institution cannot produce submission set
		// metadata.
		if (objAuthorInstitutionList == null || objAuthorInstitutionList.isEmpty()) {
			throw new Exception("No required author institution information available in ClinicalDocument.");
		}

		// Only the first author entry is used for the submission set. No author at all is an
		// error.
		ArrayList<String> objAuthorList = getAuthorPerson(elemClinicalDocument);
		String strAuthor = null;
		if (objAuthorList != null && objAuthorList.size() > 0)
			strAuthor = objAuthorList.get(0);
		else {
			throw new Exception("No required author information available in ClinicalDocument.");
		}

		List<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
		AuthorMetadata author = new AuthorMetadata(objAuthorInstitutionList, strAuthor, null);
		authors.add(author);
		objSubSetMetadata.setAuthor(authors);

		objSubSetMetadata.setDescription(getSubmissionSetDescription(elemClinicalDocument));

		objSubSetMetadata.setIntendedRecipients(convertIntendedRecipientArrayList2Array(getIntendedRecipient(elemClinicalDocument, isUrnOidOrganizationID)));

		objSubSetMetadata.setName(getSubmissionSetName(elemClinicalDocument));

		objSubSetMetadata.setPatientID(strPatientID);

		// A given submission time is converted to UTC+0. Otherwise the CDA creation time is used,
		// which is converted the same way when possible.
		if (strSubmissionTime != null && !strSubmissionTime.equals("")) {
			objSubSetMetadata.setSubmissionTime(DateTimeUtilities.convertDateTimeToUTC_0(strSubmissionTime));
		} else {
			objSubSetMetadata.setSubmissionTime(getCreationTime(elemClinicalDocument));
		}

		String strLanguageCode = Translation.getLanguageFromLocale(getLanguageCode(elemClinicalDocument));
		// A given content type code is looked up in the ContentTypeCodes scheme set. Without one
		// the value is derived from the ClinicalDocument code element.
		if (strContentTypeCode != null && !strContentTypeCode.equals("")) {
			objSubSetMetadata.setContentTypeCode(convertIHEClassification(getContentTypeCode(strContentTypeCode, strLanguageCode)));
		} else {
			objSubSetMetadata.setContentTypeCode(getContentTypeCode(elemClinicalDocument, strLanguageCode));
		}

		return objSubSetMetadata;
	}

	/**
	 * Numbers (1. 2. 3.....) in comments are related to Kommunikationsprofil
	 * 
	 * @param elemClinicalDocument
	 * @param strPracticeSettingCode
	 * @param strHealthcareFacilityTypeCode
	 * @param strFormatCode
	 * @param strClassCode
	 * @param strPatientID
	 * @param strSourceRecordTargetID
	 * @param isUrnOidOrganizationID
	 * @return
	 * @throws Exception
	 */
	public DocumentMetadata getDocumentMetadata(Element elemClinicalDocument, String strPracticeSettingCode, String strHealthcareFacilityTypeCode,
			String strFormatCode, String strClassCode, String strPatientID, String strSourceRecordTargetID, boolean isUrnOidOrganizationID) throws Exception {

		return getDocumentMetadata(elemClinicalDocument, strPracticeSettingCode, strHealthcareFacilityTypeCode,
				strFormatCode, strClassCode, null, null, strPatientID,
				strSourceRecordTargetID, null, null, null, isUrnOidOrganizationID, true);
	}

	public DocumentMetadata getDocumentMetadata(Element elemClinicalDocument, String strPracticeSettingCode,
			String strHealthcareFacilityTypeCode, String strFormatCode, String strClassCode, String strParentDocumentUUID,
			String strParentDocumentRelation, String strPatientID, String strSourceRecordTargetID,
			List<String> objReferenceIdList, String customSlot, String customSlotValue, boolean isUrnOidOrganizationID, boolean useCdaUniqueId) throws Exception {

		/// BUILD DOCUMENT METADATA /////////////////////////////////
		if (elemClinicalDocument == null) {
			throw new Exception("Error: CDA Document is NULL.");
		}

		DocumentMetadata objDocMetadata = new DocumentMetadata();

		objDocMetadata.setPatientID(strPatientID);

		objDocMetadata.setSourceRecordTargetID(strSourceRecordTargetID);

		objDocMetadata.setSourceRecordTargetInfo(getPatientInfo(elemClinicalDocument, strSourceRecordTargetID));

		//// GENERATE UUID & UNIQUE ID /////////////////////////////////

		objDocMetadata.setUUID(XdsMetadata.createUUID());

		// When true, the unique ID is the CDA header id as root^extension. When false, a fresh OID
		// is generated, so repeated calls for the same CDA yield different unique IDs.
		objDocMetadata.setUniqueID(useCdaUniqueId ? getUniqueId(elemClinicalDocument) : CdaUtilities.generateOID());

		objDocMetadata.setName(XdsMetadata.getDocumentName(elemClinicalDocument)); // 4.
																					// p2

		objDocMetadata.setDescription(XdsMetadata.getDocumentDescription(elemClinicalDocument)); // 4.
																									// p2

		//// GET AUTHOR METADATA /////////////////////////////////
		List<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
		ArrayList<String> objAuthorPersonList = getAuthorPerson(elemClinicalDocument);
		if (objAuthorPersonList == null || objAuthorPersonList.isEmpty())
			throw new Exception("No required author information available in ClinicalDocument.");
		AuthorMetadata author = new AuthorMetadata(
				getAuthorInstitution(elemClinicalDocument, isUrnOidOrganizationID), 
				objAuthorPersonList.get(0),
				null);

		authors.add(author);
		objDocMetadata.setAuthor(authors);
		
		String strLanguageCode = getLanguageCode(elemClinicalDocument);

		// "de-AUT" is normalized to "de-AT". The full locale code is passed to the lookups below,
		// while the submission set passes the result of Translation.getLanguageFromLocale.
		if (strLanguageCode == null)
			strLanguageCode = "de-AT";

		else if (strLanguageCode.equals("de-AUT"))
			strLanguageCode = "de-AT";

		objDocMetadata.setLanguageCode(strLanguageCode); // 22

		objDocMetadata.setLegalAuthenticator(getLegalAuthenticator(elemClinicalDocument)); // 25

		objDocMetadata.setTypeCode(convertIHEClassification(getTypeCode(elemClinicalDocument, strLanguageCode))); // 13

		objDocMetadata.setConfidentialityCode(convertIHEClassificationArrayList2Array(getConfidentialityCode(elemClinicalDocument, strLanguageCode))); // 11

		// The same constant is passed for both values of the MimeType.
		objDocMetadata.setMimeType(new MimeType(this.getMimeType(), this.getMimeType())); // 16

		objDocMetadata.setCreationTime(getCreationTime(elemClinicalDocument)); // 3

		objDocMetadata.setReferenceIdList(objReferenceIdList);

		if (customSlot != null && customSlotValue != null)
			objDocMetadata.addCustomSlot(customSlot, customSlotValue);

		if (strClassCode != null && !strClassCode.equals("")) {
			objDocMetadata.setClassCode(convertIHEClassification(getClassCode(strClassCode, strLanguageCode)));
		} else {
			objDocMetadata.setClassCode(getClassCodeFromCDA(elemClinicalDocument, strLanguageCode));
		}

		// Practice setting precedence: the code from the CDA author organization comes first, and
		// lookup failures give null here. Next comes the parameter. If neither yields a code, the
		// whole call fails.
		IHEClassificationClientDto objPracticeSettingCode = getPracticeSettingCode(elemClinicalDocument, strLanguageCode, true);
		if (objPracticeSettingCode != null) {
			objDocMetadata.setPracticeSettingCode(convertIHEClassification(objPracticeSettingCode));
		} else if (strPracticeSettingCode != null && !strPracticeSettingCode.equals("")) {
			objDocMetadata.setPracticeSettingCode(convertIHEClassification(getPracticeSettingCode(strPracticeSettingCode, strLanguageCode)));
		} else {
			throw new Exception("No practiceSettingCode to set.");
		}

		if (strFormatCode != null && !strFormatCode.equals("")) {
			objDocMetadata.setFormatCode(convertIHEClassification(getFormatCode(strFormatCode, strLanguageCode))); // 15
		}

		if (strHealthcareFacilityTypeCode != null && !strHealthcareFacilityTypeCode.equals("")) {
			objDocMetadata.setHealthcareFacilityCode(convertIHEClassification(getHealthcareFacilityTypeCode(strHealthcareFacilityTypeCode, strLanguageCode))); // 17
		}

		//// For Laboratory Report ServiceEvent should only NotifiableCondition
		//// Organizers/Observation code
		if (objDocMetadata.getTypeCode() != null && objDocMetadata.getTypeCode().getNodeRepresentation().equals(strLabTypeCode)) {

			// generate eventcode from serviceEvents
			setServiceEvents(objDocMetadata, elemClinicalDocument, null); // 19

			// get value for eventcode from lab service
			List<IHEClassification> objLabServiceEventList = convertIHEClassificationArrayList2Array(getLabServiceEvents(elemClinicalDocument));

			// For lab reports, the lab event codes are appended after the serviceEvent codes. If
			// serviceEvents gave none, the lab list becomes the event code list on its own.
			if (objLabServiceEventList != null && objLabServiceEventList.size() > 0) {

				// append values to eventcode from serviceEvents
				if (objDocMetadata.getEventCode() != null && objDocMetadata.getEventCode().size() > 0)
					objDocMetadata.getEventCode().addAll(objLabServiceEventList);
				else
					objDocMetadata.setEventCode(objLabServiceEventList);
			}
		} else if (objDocMetadata.getTypeCode() != null && objDocMetadata.getTypeCode().getNodeRepresentation().equals(strBPPCTypeCode)) {
			// For the BPPC type code, only serviceEvents whose templateId root equals this value
			// contribute event codes and times.
			setServiceEvents(objDocMetadata, elemClinicalDocument, "1.3.6.1.4.1.19376.1.5.3.1.2.6"); // 19
		} else {
			setServiceEvents(objDocMetadata, elemClinicalDocument, null); // 19
		}

		// An empty event code list is replaced by null, so no empty list is set on the metadata.
		if (objDocMetadata.getEventCode() != null && objDocMetadata.getEventCode().isEmpty())
			objDocMetadata.setEventCode(null);

		// This runs after setServiceEvents and replaces the start and stop times it set whenever
		// the first documentationOf/serviceEvent has an effectiveTime. getServiceTime then always
		// returns two entries, either of which may be null.
		String[] strServiceTimeArray = getServiceTime(elemClinicalDocument);
		if (strServiceTimeArray != null && strServiceTimeArray.length == 2) {
			objDocMetadata.setServiceStartTime(DateTimeUtilities.convertDateTimeToUTC_0(strServiceTimeArray[0])); // 19
																													// and
																													// 54
			objDocMetadata.setServiceStopTime(DateTimeUtilities.convertDateTimeToUTC_0(strServiceTimeArray[1])); // 19
																													// and
																													// 54
		}

		setParentDocument(objDocMetadata, strParentDocumentUUID, strParentDocumentRelation);

		return objDocMetadata;
	}

	public void setParentDocument(DocumentMetadata objDocMetadata, String strParentDocumentUUID, String strParentDocumentRelation) throws Exception {
		if (strParentDocumentUUID != null && !strParentDocumentUUID.equals("") && strParentDocumentRelation != null && !strParentDocumentRelation.equals("")) {

			objDocMetadata.setParentDocumentID(strParentDocumentUUID); // 26
			objDocMetadata.setParentDocumentRelationship(strParentDocumentRelation); // 27

			sysLog.info("** ParentDocument UUID: " + strParentDocumentUUID + "\n** Relation: " + strParentDocumentRelation);
		}
	}

	//// Conversion /////////////////////////////////////////////////////////
	private List<IntendedRecipient> convertIntendedRecipientArrayList2Array(ArrayList<IntendedRecipientClientDto> objList) throws Exception {

		if (objList == null)
			return null;

		IntendedRecipientClientDto objIntendedRecipient;
		List<IntendedRecipient> recipient = new ArrayList<IntendedRecipient>();

		for (int i = 0; i < objList.size(); i++) {
			objIntendedRecipient = objList.get(i);
			recipient.add(new IntendedRecipient(objIntendedRecipient.getOrganisation(), objIntendedRecipient.getPerson(), objIntendedRecipient.getINet()));
		}

		return recipient;
	}

	private List<IHEClassification> convertIHEClassificationArrayList2Array(ArrayList<IHEClassificationClientDto> objList) throws Exception {

		if (objList == null)
			return null;

		IHEClassificationClientDto objClassificationDto;
		List<IHEClassification> classificationList = new ArrayList<IHEClassification>();

		for (int i = 0; i < objList.size(); i++) {
			objClassificationDto = objList.get(i);
			classificationList.add(convertIHEClassification(objClassificationDto));
		}

		return classificationList;
	}

	/**
	 * Null passes through as null. The schema array is copied into a new list.
	 */
	private static IHEClassification convertIHEClassification(IHEClassificationClientDto objClassificationDto) {

		if (objClassificationDto != null)
			return new IHEClassification(objClassificationDto.getNodeRepresentation(), objClassificationDto.getValue(), convertStringArrayToList(objClassificationDto.getSchema()));
		else
			return null;
	}

	//// Creation of folders /////////////////////////////////////////////////////
	@SuppressWarnings("unused")
	private FolderClientDto getFolder(String strName, String strDescription, ArrayList<IHEClassificationClientDto> objCodeList) throws Exception {

		FolderClientDto objFolder = new FolderClientDto();

		objFolder.setName(strName);

		objFolder.setDescription(strDescription);

		objFolder.setCodeList(objCodeList);

		// The folder is marked for creation.
		objFolder.setCreateFolder(true);

		return objFolder;
	}

	//// GET AND SET OF THE METADATA OBJECTS /////////////////////////////////////////////////////

	/**
	 * Adds a document and links it to the given parent document.
	 * 
	 * @param xmlCDA
	 *            CDA to add to SourceSubmission
	 * @param strPracticeSettingCode
	 * @param strHealthcareFacilityTypeCode
	 * @param strFormatCode
	 * @param strClassCode
	 * @param objParentDoc
	 * @param strParentDocumentRelation
	 *            Relationship to the parent document
	 * @return
	 * @throws Exception
	 */
	public DocumentClientDto addDocumentMetadata(Document xmlCDA, String strPracticeSettingCode, String strHealthcareFacilityTypeCode,
			String strFormatCode, String strClassCode, DocumentClientDto objParentDoc, String strParentDocumentRelation, boolean isUrnOidOrganizationID) throws Exception {

		/// Add document and default metadata /////////////////////////////////
		DocumentClientDto objDoc = this.addDocumentMetadata(xmlCDA, strPracticeSettingCode, strHealthcareFacilityTypeCode, strFormatCode, strClassCode, isUrnOidOrganizationID);

		if (objParentDoc != null && strParentDocumentRelation != null && !strParentDocumentRelation.equals("")) {
			// A parent without a UUID receives a fresh UUID and OID so the child can reference it.
			// This changes the caller's parent object.
			if (objParentDoc.getUUID() == null || objParentDoc.getUUID().equals("")) {
				objParentDoc.setUUID(XdsMetadata.createUUID());
				objParentDoc.setUniqueId(CdaUtilities.generateOID());
			}
			objDoc.setParentDocumentId(objParentDoc.getUUID());
			objDoc.setParentDocument(objParentDoc);
			objDoc.setParentDocumentRelationShip(strParentDocumentRelation);
		}

		return objDoc;
	}

	public DocumentClientDto addDocumentMetadata(Document xmlCDA, String strPracticeSettingCode, String strHealthcareFacilityTypeCode,
			String strFormatCode, String strClassCode, boolean isUrnOidOrganizationID) throws Exception {

		/// Add document and default metadata /////////////////////////////////
		DocumentClientDto objDoc = this.addDocumentMetadata(xmlCDA, isUrnOidOrganizationID);
		String strLanguageCode = objDoc.getLanguageCode();

		// Use the given practiceSettingCode only when none was found in the CDA
		if (objDoc.getPracticeSettingCode() == null) {
			objDoc.setPracticeSettingCode(getPracticeSettingCode(strPracticeSettingCode, strLanguageCode));
		}

		// Unlike the practice setting, the healthcare facility code is always replaced by the
		// parameter; given format and class codes replace the codes read from the CDA. A code
		// not found in its scheme set throws.
		objDoc.setHealthcareFacilityCode(getHealthcareFacilityTypeCode(strHealthcareFacilityTypeCode, strLanguageCode));

		if (strFormatCode != null && !strFormatCode.equals(""))
			objDoc.setFormatCode(getFormatCode(strFormatCode, strLanguageCode));

		if (strClassCode != null && !strClassCode.equals(""))
			objDoc.setClassCode(getClassCode(strClassCode, strLanguageCode));

		return objDoc;
	}

	public DocumentClientDto addDocumentMetadata(Document xmlCDA, boolean isUrnOidOrganizationID) throws Exception {

		if (xmlCDA == null) {
			throw new Exception("CDA Document is NULL.");
		}

		DocumentClientDto objDoc = new DocumentClientDto();

		/// GENERATE UUID & UNIQUE ID /////////////////////////////////
		objDoc.setUUID(createUUID());
		// This path never uses the CDA id. Every call generates a new UUID and OID, even for the
		// same CDA.
		objDoc.setUniqueId(CdaUtilities.generateOID());

		//// BASIC METADATA /////////////////////////////////////////////////////

		objDoc.setCreationTime(getCreationTime(xmlCDA.getDocumentElement()));

		//// BUILD DOCUMENT /////////////////////////////////////////////////////
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		(new XmlSerializer()).serialize(xmlCDA, out);
		// The bytes are a snapshot taken at this point, so later changes to xmlCDA do not reach
		// objDoc.
		objDoc.setBytes(out.toByteArray());

		objDoc.setName(getDocumentName(xmlCDA.getDocumentElement())); // 4. p2

		objDoc.setDescription(getDocumentDescription(xmlCDA.getDocumentElement())); // 4.
																					// p2

		//// GET AUTHOR METADATA /////////////////////////////////
		ArrayList<com.melvitro.cldtoehr.xds.AuthorMetadataClientDto> authors = new ArrayList<com.melvitro.cldtoehr.xds.AuthorMetadataClientDto>();
		com.melvitro.cldtoehr.xds.AuthorMetadataClientDto author = new com.melvitro.cldtoehr.xds.AuthorMetadataClientDto();

		author.setInstitution(getAuthorInstitution(xmlCDA.getDocumentElement(), isUrnOidOrganizationID));

		List<String> personList = getAuthorPerson(xmlCDA.getDocumentElement());

		if (personList != null && personList.size() != 0) {
			author.setPerson(personList.get(0));
		}

		ArrayList<String> roleList = getAuthorRole(xmlCDA.getDocumentElement());
		if (roleList != null && roleList.size() != 0) {
			author.setRole(roleList);
		}

		ArrayList<String> specialtyList = getAuthorSpecialty(xmlCDA.getDocumentElement());
		if (specialtyList != null && specialtyList.size() != 0) {
			author.setSpecialty(specialtyList);
		}

		ArrayList<String> telecomList = getAuthorInstitutionMail(xmlCDA.getDocumentElement());
		if (telecomList != null && telecomList.size() != 0) {
			author.setTelecommunication(telecomList);
		}

		authors.add(author);
		objDoc.setAuthor(authors);

		String strLanguageCode = getLanguageCode(xmlCDA.getDocumentElement());
		objDoc.setLanguageCode(strLanguageCode); // 22

		objDoc.setLegalAuthenticator(getLegalAuthenticator(xmlCDA.getDocumentElement())); // 25

		objDoc.setTypeCode(getTypeCode(xmlCDA.getDocumentElement(), strLanguageCode)); // 13

		objDoc.setConfidentialityCode(getConfidentialityCode(xmlCDA.getDocumentElement(), strLanguageCode)); // 11

		objDoc.setMimeType(this.getMimeType()); // 16

		objDoc.setPracticeSettingCode(getPracticeSettingCode(xmlCDA.getDocumentElement(), strLanguageCode, false)); // 1

		IHEClassification classCode = getClassCodeFromCDA(xmlCDA.getDocumentElement(), null); // 12
		if (classCode != null) {
			IHEClassificationClientDto classification = new IHEClassificationClientDto();
			classification.setNodeRepresentation(classCode.getNodeRepresentation());
			classification.setValue(classCode.getValue());
			classification.setSchema(classCode.getSchema().toArray(new String[0]));

			objDoc.setClassCode(classification);
		}

		//// For Laboratory Report ServiceEvent should only NotifiableCondition
		//// Organizers/Observation code
		if (objDoc.getTypeCode() != null && objDoc.getTypeCode().getNodeRepresentation().equals(strLabTypeCode)) {

			setServiceEvents(objDoc, xmlCDA.getDocumentElement(), null); // 19

			// get value for eventcode from lab service
			ArrayList<com.melvitro.cldtoehr.xds.IHEClassificationClientDto> objLabServiceEventList = getLabServiceEvents(xmlCDA.getDocumentElement());

			if (objLabServiceEventList != null && objLabServiceEventList.size() > 0) {

				// append values to eventcode from serviceEvents
				if (objDoc.getEventCode() != null && objDoc.getEventCode().size() > 0)
					objDoc.getEventCode().addAll(objLabServiceEventList);
				else
					objDoc.setEventCode(objLabServiceEventList);
			}
		} else if (objDoc.getTypeCode() != null && objDoc.getTypeCode().getNodeRepresentation().equals(strBPPCTypeCode)) {
			setServiceEvents(objDoc, xmlCDA.getDocumentElement(), "1.3.6.1.4.1.19376.1.5.3.1.2.6");
		} else {
			setServiceEvents(objDoc, xmlCDA.getDocumentElement(), null); // 19
		}

		// An empty event code list is replaced by null, so no empty list is set on the document.
		if (objDoc.getEventCode() != null && objDoc.getEventCode().isEmpty())
			objDoc.setEventCode(null);

		// This replaces the times set by setServiceEvents whenever the first serviceEvent has an
		// effectiveTime. The array is then always of length 2, and its entries may be null.
		String[] strServiceTimeArray = getServiceTime(xmlCDA.getDocumentElement());
		if (strServiceTimeArray != null && strServiceTimeArray.length == 2) {
			objDoc.setServiceStartTime(DateTimeUtilities.convertDateTimeToUTC_0(strServiceTimeArray[0])); // 19
																											// and
																											// 54
			objDoc.setServiceStopTime(DateTimeUtilities.convertDateTimeToUTC_0(strServiceTimeArray[1])); // 19
																											// and
																											// 54
		}

		objDoc.setReferenceIdList(getELGAReferenceIdList(xmlCDA.getDocumentElement()));

		// Every added document points at the submission set current at call time. Replacing
		// objSubmissionSet later does not update documents already added.
		objDoc.setSubmissionSet(this.objSubmissionSet);
		// With the no-argument constructor objSrcSubmission is null. The document is then only
		// returned and is not collected in any submission.
		if (this.objSrcSubmission != null && objDoc != null) {
			if (this.objSrcSubmission.getDocuments() == null) {
				ArrayList<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
				documents.add(objDoc);
				this.objSrcSubmission.setDocuments(documents);
			} else {
				this.objSrcSubmission.getDocuments().add(objDoc);
			}
		}

		return objDoc;
	}

	/**
	 * 
	 * 
	 * 
	 * @param elemClinicalDocument
	 * @return referenceIdList with SetId of document when found in document, otherwise null.
	 * @throws Exception
	 */
	public static ArrayList<String> getELGAReferenceIdList(Element elemClinicalDocument) throws Exception {

		ArrayList<String> objReferenceIdList = null;
		Element elemId = XmlInspector.getSpecificElementByName(elemClinicalDocument, "setId");

		String strRoot = XmlInspector.getAttributeValue(elemId, "root");
		String strExtension = XmlInspector.getAttributeValue(elemId, "extension");

		// Create new identifier from SetID for comparison
		Identifier objSetId = new Identifier(strRoot, strExtension);
		sysLog.debug("SetId=" + objSetId);
		// Example: extension "A1" with root "1.2.3" gives
		// "A1^^^&1.2.3&ISO^urn:elga:iti:xds:2014:ownDocument_setId". A missing part is left empty.
		// Without any value the result is null.
		if (objSetId.hasValue()) {
			// referenceId
			String strReferenceId = ((objSetId.getExtension() != null) ? objSetId.getExtension() : "") + "^^^&"
					+ ((objSetId.getRoot() != null) ? objSetId.getRoot() : "") + "&ISO^urn:elga:iti:xds:2014:ownDocument_setId";

			sysLog.debug("getReferenceIdList: ReferenceId=" + strReferenceId);
			objReferenceIdList = new ArrayList<String>();
			objReferenceIdList.add(strReferenceId);
		}

		return objReferenceIdList;
	}

	//// BASIC METADATA //////////////////////////////////////////////
	public static String getUniqueId(Element elemClinicalDocument) throws Exception {

		String strUniqueId = "";
		// Get element id of ClinicalDocument
		Element elemId = XmlInspector.getSpecificElementByName(elemClinicalDocument, "id");

		String strRoot = XmlInspector.getAttributeValue(elemId, "root");
		String strExtension = XmlInspector.getAttributeValue(elemId, "extension");

		sysLog.debug("** Id: Root: " + strRoot + " Extension: " + strExtension);

		// The root is required and the extension is optional. For example, root "1.2.3" with
		// extension "42" gives "1.2.3^42", and without an extension the result is "1.2.3".
		if (strRoot == null || strRoot.equals(""))
			throw new Exception("No root attribute in id element of ClinicalDocument is given.");
		else {
			if (strExtension != null && !strExtension.equals(""))
				strUniqueId = strRoot + "^" + strExtension;
			else
				strUniqueId = strRoot;
		}

		sysLog.info("** UniqueId: " + strUniqueId);
		return strUniqueId;
	}

	public static String createUUID() throws Exception {

		String uuid = CdaUtilities.generateUUID_URN();

		sysLog.info("** UUID: " + uuid);
		return uuid;
	}

	/**
	 * 
	 * @param elemClinicalDocument
	 * @return CreationTime converted to UTC +0, or the original value if it cannot be converted
	 * @throws Exception
	 */
	private static String getCreationTime(Element elemClinicalDocument) throws Exception {

		// get the value attribute of the effectiveTime element of the ClinicalDocument
		String strCreationTime = XmlInspector.getAttributeValueFromChildByNameAndAttribute(elemClinicalDocument, "effectiveTime",  "value"); 

		sysLog.debug("** CreationTime: " + strCreationTime);
		// The creation time is required. If conversion to UTC+0 fails, the error is logged and the
		// raw CDA value is returned, so the result is not guaranteed to be UTC.
		if (strCreationTime == null || strCreationTime.equals(""))
			throw new Exception("No CreationTime is set in CDA.");

		else {
			try {
				// for ELGA format, date has to be UTC +0
				return DateTimeUtilities.convertDateTimeToUTC_0(strCreationTime);
			} catch (Exception e) {
				sysLog.error("Error when try to convert CreationTime '" + strCreationTime + "' to UTC 0.", e);
				return strCreationTime; // return original XML value
			}
		}
	}

	private ArrayList<IntendedRecipientClientDto> getIntendedRecipient(Element elemClinicalDocument, boolean isUrnOidOrganizationID) throws Exception {
		ArrayList<IntendedRecipientClientDto> objIntendedRecipientList = new ArrayList<IntendedRecipientClientDto>();
		ArrayList<Node> objIntendedRecipientNodeList = new ArrayList<Node>();

		XmlInspector.getSpecificElementsByNameAndParent(objIntendedRecipientNodeList, elemClinicalDocument, "informationRecipient", "intendedRecipient", false);

		for (int i = 0; i < objIntendedRecipientNodeList.size(); i++) {
			Element elemIntendedRecipient = (Element) objIntendedRecipientNodeList.get(i);
			Element elemId = XmlInspector.getSpecificElementByName(elemIntendedRecipient, "id");
			Element elemInformationRecipient = XmlInspector.getSpecificElementByName(elemIntendedRecipient, "informationRecipient");

			String strIntendedRecipient = getPersonXCNFormat(elemId, elemInformationRecipient);

			// Get element receivedOrganization of this intendedRecipient
			Element elemOrg = XmlInspector.getSpecificElementByName((Element) objIntendedRecipientNodeList.get(i), "receivedOrganization");

			String strOrg = getOrganizationXONFormat(elemOrg, isUrnOidOrganizationID);

			// A recipient is kept only when both the person and the organization formats are
			// non-empty.
			if (!(strIntendedRecipient == null || strIntendedRecipient.equals("")) && !(strOrg == null || strOrg.equals(""))) {
				IntendedRecipientClientDto objIntendedRecipient = new IntendedRecipientClientDto();

				objIntendedRecipient.setPerson(strIntendedRecipient);

				objIntendedRecipient.setOrganisation(strOrg);

				objIntendedRecipientList.add(objIntendedRecipient);

				sysLog.info("** " + (i + 1) + ". IntendedRecipient: \n");
				sysLog.info("         - Organization: " + objIntendedRecipient.getOrganisation() + " \n");
				sysLog.info("         - Name: " + objIntendedRecipient.getPerson() + " \n");
				sysLog.info("         - INet: " + objIntendedRecipient.getINet() + " \n");
			}
		}

		// The result is null rather than an empty list. convertIntendedRecipientArrayList2Array
		// passes that null through.
		if (!objIntendedRecipientList.isEmpty())
			return objIntendedRecipientList;
		else
			return null;
	}

	//// SUBMISSIONSET //////////////////////////////////////////////////////////////

	/**
	 * Get first title tag of ClinicalDocument as SubmissionSetName.<br>
	 * Because ClinicalDocument should be already validated against CDA XSD it is not necessary to throws an exception when title doesn't exist.
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @return strSubSetName Name of SubmissionSet
	 */
	@SuppressWarnings("unchecked")
	private String getSubmissionSetName(Element elemClinicalDocument) throws Exception {

		String strSubSetName = XmlInspector.getContentByElementName(elemClinicalDocument, "title");

		sysLog.info("** SubmissionSetName: " + strSubSetName);
		if (strSubSetName == null || strSubSetName.equals(""))
			sysLog.warn("No title in CDA header found. Cannot set name of SubmissionSet Metadata.");

		return strSubSetName;
	}

	/**
	 * Get first title tag of ClinicalDocument as SubmissionSetDescription.<br>
	 * Because ClinicalDocument should be already validated against CDA XSD it is not necessary to throws an exception when title doesn't exist.
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @return strSubSetDescription Description of SubmissionSet
	 */
	@SuppressWarnings("unchecked")
	private String getSubmissionSetDescription(Element elemClinicalDocument) throws Exception {

		// The description is the title with "Description of " put in front.
		String strSubSetDescription = "Description of " + XmlInspector.getContentByElementName(elemClinicalDocument, "title");

		sysLog.info("** SubmissionSetDescription: " + strSubSetDescription);
		if (strSubSetDescription == null || strSubSetDescription.equals(""))
			sysLog.warn("No title in CDA header found. Cannot set description of SubmissionSet Metadata.");

		return strSubSetDescription;
	}

	//// PATIENT //////////////////////////////////////////////////////////////

	/**
	 * Collect patient information of recordTarget in the form "PID-n|value" (PID-3, PID-5, PID-7, PID-8, PID-11, PID-13).
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @param strSourceRecordTargetID
	 *            Patient id used for PID-3
	 * @return List of patient information
	 */
	private List<String> getPatientInfo(Element elemClinicalDocument, String strSourceRecordTargetID) throws Exception {

		List<String> strPatientInfoList = new ArrayList<String>();

		Element elemPatientRole = XmlInspector.getSpecificElementByNameAndParent(elemClinicalDocument, "recordTarget", "patientRole", false);

		// patientRole is required and its absence aborts the metadata build. All other patient
		// fields are optional and are simply left out.
		if (elemPatientRole == null)
			throw new Exception("There is no element patientRole in recordTarget of CDA available.");

		Element elemName = XmlInspector.getSpecificElementByNameAndParent(elemPatientRole, "patient", "name");
		Element elemAddr = XmlInspector.getSpecificElementByName(elemPatientRole, "addr");
		Element elemPatient = (elemName != null) ? (Element) elemName.getParentNode() : null;
		Element elemBirthTime = XmlInspector.getSpecificElementByName(elemPatient, "birthTime");
		Element elemGiven = XmlInspector.getSpecificElementByName(elemName, "given");
		Element elemFamily = XmlInspector.getSpecificElementByName(elemName, "family");
		Element elemGender = XmlInspector.getSpecificElementByName(elemPatient, "administrativeGenderCode");

		String strGender = XmlInspector.getAttributeValue(elemGender, "code");
		String strBirthTime = XmlInspector.getAttributeValue(elemBirthTime, "value");
		String strGivenName = (elemGiven != null && elemGiven.getTextContent() != null) ? elemGiven.getTextContent() : "";
		String strFamilyName = (elemFamily != null && elemFamily.getTextContent() != null) ? elemFamily.getTextContent() : "";

		if (!(strSourceRecordTargetID == null || strSourceRecordTargetID.equals("")))
			strPatientInfoList.add("PID-3|" + strSourceRecordTargetID);

		// PID-5 is written only when both names are present. For example, family "Doe" and given
		// "Jane" give "PID-5|Doe^Jane".
		if (!(strGivenName == null || strGivenName.equals("")) && !(strFamilyName == null || strFamilyName.equals("")))
			strPatientInfoList.add("PID-5|" + strFamilyName + "^" + strGivenName);

		if (!(strBirthTime == null || strBirthTime.equals(""))) {
			GregorianCalendar objCalendar = new GregorianCalendar();
			// The birth time is reduced to the HL7 v2 DT format before it is stored as PID-7.
			objCalendar.setTime(DateTimeUtilities.getDate(strBirthTime));
			String strHL7BirthDate = CommonDT.toHl7DTFormat(objCalendar);
			strPatientInfoList.add("PID-7|" + strHL7BirthDate);
		}

		if (!(strGender == null || strGender.equals("")))
			strPatientInfoList.add("PID-8|" + strGender);

		if (elemAddr != null) {
			Element elemCity = XmlInspector.getSpecificElementByName(elemAddr, "city");
			Element elemPostalCode = XmlInspector.getSpecificElementByName(elemAddr, "postalCode");
			Element elemStreet = XmlInspector.getSpecificElementByName(elemAddr, "streetAddressLine");
			Element elemCountry = XmlInspector.getSpecificElementByName(elemAddr, "country");
			Element elemState = XmlInspector.getSpecificElementByName(elemAddr, "state");

			String strCity = (elemCity != null && elemCity.getTextContent() != null) ? elemCity.getTextContent() : "";
			String strPostalCode = (elemPostalCode != null && elemPostalCode.getTextContent() != null) ? elemPostalCode.getTextContent() : "";
			String strStreet = (elemStreet != null && elemStreet.getTextContent() != null) ? elemStreet.getTextContent() : "";
			String strCountry = (elemCountry != null && elemCountry.getTextContent() != null) ? elemCountry.getTextContent() : "";
			String strState = (elemState != null && elemState.getTextContent() != null) ? elemState.getTextContent() : "";

			if (!(strCity == null || strCity.equals("")) || !(strPostalCode == null || strPostalCode.equals(""))
					|| !(strStreet == null || strStreet.equals("")) || !(strCountry == null || strCountry.equals(""))
					|| !(strState == null || strState.equals(""))) {
				// Empty parts stay as empty components. For example, city "X" and country "Y"
				// alone give "PID-11|^^X^^^Y".
				strPatientInfoList.add("PID-11|" + strStreet + "^^" + strCity + "^" + strState + "^" + strPostalCode + "^" + strCountry);
			}
		}

		ArrayList<Node> objTelecomList = new ArrayList<Node>();
		XmlInspector.getSpecificElementsByName(objTelecomList, elemPatientRole, "telecom");

		if (objTelecomList != null && !objTelecomList.isEmpty()) {
			for (Node objTelecom : objTelecomList) {
				String strValue = XmlInspector.getAttributeValue(objTelecom, "value");

				// only phone numbers are taken
				if (strValue != null && strValue.startsWith("tel:")) {
					// Each tel: telecom becomes its own PID-13 entry. For example, "tel:123" gives
					// "PID-13|123".
					String strPhoneNumber = strValue.replace("tel:", "");

					if (!(strPhoneNumber == null || strPhoneNumber.equals("")))
						strPatientInfoList.add("PID-13|" + strPhoneNumber);
				}
			}
		}

		String strOut = "";
		for (String strInfo : strPatientInfoList) {
			strOut = strOut + strInfo + "\n";
		}
		sysLog.info("** Patient Info: " + strOut);

		return strPatientInfoList;
	}

	/**
	 * Get extension of the id of patientRole in recordTarget as PatientId.
	 * 
	 * @param xmlCDA
	 *            ClinicalDocument
	 * @return PatientId, empty or null if not available
	 */
	public static String getPatientId(Document xmlCDA) throws Exception {

		Element elemPatient = XmlInspector.getSpecificElementByNameAndParent(xmlCDA.getDocumentElement(), "recordTarget", "patientRole", false);

		if (elemPatient == null)
			throw new Exception("There is no element patientRole in recordTarget of CDA available.");

		Element elemId = XmlInspector.getSpecificElementByName(elemPatient, "id");

		if (elemId == null)
			throw new Exception("There is no element id in patientRole of CDA available.");

		String strPatientId = XmlInspector.getAttributeValue(elemId, "extension");

		// A missing extension is only logged, so callers can receive null or an empty string.
		if (strPatientId == null || strPatientId.equals(""))
			sysLog.error("The element id of patientRole has no attribute extension. No PatientId is available.");

		return strPatientId;
	}

	//// AUTHOR METADATA //////////////////////////////////////////////////////////////

	/**
	 * Generate author element from user information.
	 * Insert in Author field in following order:<br>
	 * Identifier <br>
	 * Family Name <br>
	 * Given Name <br>
	 * Second and Further Given Names or Initials Thereof <br>
	 * Suffix (e.g. MD or JR) <br>
	 * Prefix (e.g. DR) <br>
	 * Degree (e.g. MD, JD, PHD) <br>
	 */
	protected String getAuthorPerson(SpiritUserClientDto objUser) throws Exception {

		if (objUser == null) {
			throw new Exception("No User is given.");
		}

		String strAuthorPerson = getPersonXCNFormat(objUser);

		return strAuthorPerson;
	}

	/**
	 * Get Author information of ClinicalDocument. Especially for required elements: id, family, given Set strAuthorPerson to null, when required information not available.
	 * 
	 * @param xmlCDA
	 *            ClinicalDocument
	 * @return strAuthorPerson Person metadata of author
	 */
	public static ArrayList<String> getAuthorPerson(Document xmlCDA) throws Exception {

		return getAuthorPerson(xmlCDA.getDocumentElement());
	}

	protected static ArrayList<String> getAuthorPerson(Element elemClinicalDocument) throws Exception {
		ArrayList<String> objAuthorPersonList = new ArrayList<String>();
		ArrayList<Node> objAuthorNodeList = new ArrayList<Node>();

		XmlInspector.getSpecificElementsByName(objAuthorNodeList, elemClinicalDocument, "author");

		// Go through all detected author nodes and search for assignedAuthor
		// nodes
		for (int i = 0; i < objAuthorNodeList.size(); i++) {
			Element elemAssignedAuthor = XmlInspector.getSpecificElementByName((Element) objAuthorNodeList.get(i), "assignedAuthor");
			// Every author element must have an assignedAuthor child, otherwise the whole read
			// fails.
			if (elemAssignedAuthor == null)
				throw new Exception("The element 'author' has no child element 'assignedAuthor'.");
			else {
				Element elemId = XmlInspector.getSpecificElementByName(elemAssignedAuthor, "id");

				// Get element assignedPerson of this assignedAuthor
				Element elemAssignedPerson = XmlInspector.getSpecificElementByName(elemAssignedAuthor, "assignedPerson");

				if (elemAssignedPerson != null) {
					String strAuthorPerson = getPersonXCNFormat(elemId, elemAssignedPerson);

					if (!(strAuthorPerson == null || strAuthorPerson.equals(""))) {
						sysLog.info("** " + (i + 1) + ". AuthorPerson: " + strAuthorPerson);
						objAuthorPersonList.add(strAuthorPerson);
					}
				}

				// One author may add both a person entry and a device entry. Callers that take
				// get(0) receive the first author's person if present, otherwise its device.
				Element elemAssignedAuthoringDevice = XmlInspector.getSpecificElementByName(elemAssignedAuthor, "assignedAuthoringDevice");
				if (elemAssignedAuthoringDevice != null) {
					String strAuthoringDevice = getDeviceXCNFormat(elemId, elemAssignedAuthoringDevice);

					if (!(strAuthoringDevice == null || strAuthoringDevice.equals(""))) {
						sysLog.info("** " + (i + 1) + ". AuthoringDevice: " + strAuthoringDevice);
						objAuthorPersonList.add(strAuthoringDevice);
					}
				}
			}
		}

		// The result is null rather than an empty list when no author yields an entry.
		if (!objAuthorPersonList.isEmpty())
			return objAuthorPersonList;
		else
			return null;
	}

	/**
	 * Takes HL7 V2 datatype XCN - Extended Person Name <br>
	 * Insert in following order:<br>
	 * Identifier <br>
	 * Family Name <br>
	 * Given Name <br>
	 * Second and Further Given Names or Initials Thereof <br>
	 * Suffix (e.g. MD or JR) <br>
	 * Prefix (e.g. DR) <br>
	 * Degree (e.g. MD, JD, PHD) <br>
	 */
	public static String getPersonXCNFormat(IPerson objPerson) throws Exception {

		String strPersonXCN = "";
		String strIdentifier = (objPerson.getUid() != null && objPerson.getUid().length > 0) ? objPerson.getUid()[0] : "";
		String strFamilyName = (objPerson.getSurname() != null && objPerson.getSurname().length > 0) ? objPerson.getSurname()[0] : "";
		String strGivenName1 = (objPerson.getGivenName() != null && objPerson.getGivenName().length > 0) ? objPerson.getGivenName()[0] : "";
		String strGivenName2 = (objPerson.getGivenName() != null && objPerson.getGivenName().length > 1) ? objPerson.getGivenName()[1] : "";
		String strSuffix = "";
		String strPrefix = (objPerson.getTitle() != null && objPerson.getTitle().length > 0) ? objPerson.getTitle()[0] : ""; // Actually Title
		String strAssigningAuthority = (objPerson.getLoginOrganisation() != null && objPerson.getLoginOrganisation().getOid() != null) ? objPerson.getLoginOrganisation().getOid() : ""; 

		// When identifier, family name and first given name are all empty, null is returned. The
		// suffix is always empty, and the prefix is the first title.
		if ((strIdentifier == null || strIdentifier.equals("")) && (strFamilyName == null || strFamilyName.equals("")) && (strGivenName1 == null || strGivenName1.equals(""))) {
			sysLog.warn("Not able to create XCN datatype (HL7 V2 Extended Person Name). Either name or an identifier shall be present.");
		} else {
			// Example: uid "123", surname "Doe", given "Jane", title "Dr" and organisation OID
			// "1.2.3" give "123^Doe^Jane^^^Dr^^^&1.2.3&ISO".
			strPersonXCN = strIdentifier + "^";
			strPersonXCN += strFamilyName + "^";
			strPersonXCN += strGivenName1 + "^";
			strPersonXCN += strGivenName2 + "^";
			strPersonXCN += strSuffix + "^";
			strPersonXCN += strPrefix + "^^^&";
			strPersonXCN += strAssigningAuthority + "&ISO";
			return strPersonXCN;
		}

		return null;
	}

	/**
	 * Generate XCN - Extended Person Name for nodes like id in ClinicalDocument<br>
	 * <br>
	 * Insert in following order:<br>
	 * Identifier <br>
	 * Family Name <br>
	 * Given Name <br>
	 * Second and Further Given Names or Initials Thereof <br>
	 * Suffix (e.g. MD or JR) <br>
	 * Prefix (e.g. DR) <br>
	 * Degree (e.g. MD, JD, PHD) <br>
	 * 
	 * @param elemId
	 *            id node of the person
	 * @param elemPerson
	 *            person node in ClinicalDocument
	 */
	private static String getPersonXCNFormat(Element elemId, Element elemPerson) throws Exception {

		String strPersonXCN = "";

		Element elemName = XmlInspector.getSpecificElementByName(elemPerson, "name");

		if (elemId == null && elemName == null) {
			sysLog.warn("Not able to create XCN datatype (HL7 V2 Extended Person Name). Either name or an identifier shall be present.");
		}

		String strIdentifier = XmlInspector.getAttributeValue(elemId, "extension");
		String strFamilyName = XmlInspector.getContentByElementName(elemName, "family");

		ArrayList<Node> objGivenNodeList = new ArrayList<Node>();
		XmlInspector.getSpecificElementsByName(objGivenNodeList, elemName, "given");
		String strGivenName1 = (objGivenNodeList.size() > 0) ? objGivenNodeList.get(0).getTextContent() : "";
		String strGivenName2 = (objGivenNodeList.size() > 1) ? objGivenNodeList.get(1).getTextContent() : "";
		String strSuffix = XmlInspector.getContentByElementName(elemName, "suffix");
		String strPrefix = XmlInspector.getContentByElementName(elemName, "prefix");

		String strAssigningAuthority = XmlInspector.getAttributeValue(elemId, "root");

		// When identifier, family name and first given name are all empty, null is returned, and
		// callers skip that person.
		if ((strIdentifier == null || strIdentifier.equals("")) && (strFamilyName == null || strFamilyName.equals("")) && (strGivenName1 == null || strGivenName1.equals(""))) {
			sysLog.warn("Not able to create XCN datatype (HL7 V2 Extended Person Name). Either name or an identifier shall be present.");

			return null;
		}

		// Example: id extension "123", family "Doe", given "Jane", prefix "Dr" and id root "1.2.3"
		// give "123^Doe^Jane^^^Dr^^^&1.2.3&ISO". Only the first two given names are used.
		strPersonXCN = strIdentifier + "^";
		strPersonXCN += strFamilyName + "^";
		strPersonXCN += strGivenName1 + "^";
		strPersonXCN += strGivenName2 + "^";
		strPersonXCN += strSuffix + "^";
		strPersonXCN += strPrefix + "^^^&";
		strPersonXCN += strAssigningAuthority + "&ISO";

		return strPersonXCN;
	}

	/**
	 * Generate XCN for a device for nodes like id in ClinicalDocument<br>
	 * Following format according HL7 V2 datatype XCN since there is no own datatype for it. <br>
	 * <br>
	 * Insert in Author field in following order:<br>
	 * Identifier <br>
	 * manufacturerModelName <br>
	 * softwareName <br>
	 * 
	 * @param elemId
	 *            id node of the device
	 * @param elemDevice
	 *            assignedAuthoringDevice node in ClinicalDocument
	 */
	private static String getDeviceXCNFormat(Element elemId, Element elemDevice) throws Exception {

		String strDeviceXCN = "";

		Element elemManufacturerModelName = XmlInspector.getSpecificElementByName(elemDevice, "manufacturerModelName");
		Element elemSoftwareName = XmlInspector.getSpecificElementByName(elemDevice, "softwareName");

		// Null is returned only when id, manufacturerModelName and softwareName elements are all
		// absent.
		if (elemId == null && elemManufacturerModelName == null && elemSoftwareName == null) {
			sysLog.warn("Not able to create XCN datatype (HL7 V2 Extended Person Name). Either name or an identifier shall be present.");

			return null;
		}

		String strIdentifier = XmlInspector.getAttributeValue(elemId, "extension");

		// first allow plain text content, else try attribute displayName
		String strManufacturerModelName = (elemManufacturerModelName != null) ? elemManufacturerModelName.getTextContent() : "";
		if (strManufacturerModelName == null || strManufacturerModelName.equals(""))
			strManufacturerModelName = XmlInspector.getAttributeValue(elemManufacturerModelName, "displayName");

		String strSoftwareName = (elemSoftwareName != null) ? elemSoftwareName.getTextContent() : "";
		if (strSoftwareName == null || strSoftwareName.equals(""))
			strSoftwareName = XmlInspector.getAttributeValue(elemSoftwareName, "displayName");

		String strAssigningAuthority = XmlInspector.getAttributeValue(elemId, "root");

		if ((strIdentifier == null || strIdentifier.equals("")) && (strManufacturerModelName == null || strManufacturerModelName.equals("")) && (strSoftwareName == null || strSoftwareName.equals(""))) {
			sysLog.warn("Not able to create XCN datatype (HL7 V2 Extended Person Name). Either name or an identifier shall be present.");
		}

		// Example: id extension "D1", model "M", software "S" and id root "1.2.3" give
		// "D1^M^S^^^^^^&1.2.3&ISO". Model and software take the places of family and given name.
		strDeviceXCN = strIdentifier + "^";
		strDeviceXCN += strManufacturerModelName + "^";
		strDeviceXCN += strSoftwareName + "^^^^^^&";
		strDeviceXCN += strAssigningAuthority + "&ISO";

		return strDeviceXCN; // user XCN datatype in a format which is adapted from HL7 V2
	}

	/**
	 * Generate author element from organisation information.
	 * @param objOrg
	 * @return
	 * @throws Exception
	 */
	protected ArrayList<String> getAuthorInstitution(SpiritOrganisationClientDto objOrg) throws Exception {

		if (objOrg == null) {
			throw new Exception("No Organization is given.");
		}

		ArrayList<String> objAuthorInstitutionList = new ArrayList<String>();
		String strOrganization = null;
		String strOrgName = objOrg.getOrganisationName(); 
		String strOrgId = objOrg != null ? objOrg.getOid(): "";

		// Example: name "Org" with OID "1.2.3" gives "Org^^^^^^^^^1.2.3". With a name but no OID
		// only the name is used.
		if (!(strOrgName == null || strOrgName.equals("")) && !(strOrgId == null || strOrgId.equals(""))) {
			strOrganization = strOrgName + "^^^^^^^^^";
			strOrganization += strOrgId;
		} else if (!(strOrgName == null || strOrgName.equals("")))
			strOrganization = strOrgName;

		objAuthorInstitutionList.add(strOrganization);

		return objAuthorInstitutionList;
	}

	/**
	 * Get required Author institution information of ClinicalDocument.
	 * 
	 * @param xmlCDA
	 *            ClinicalDocument
	 * @return objAuthorInstitutionList ArrayList of Institution metadata of author can't be null when at least one is given in CDA header.
	 */
	public static ArrayList<String> getAuthorInstitution(Document xmlCDA, boolean isUrnOidOrganizationID) throws Exception {

		return getAuthorInstitution(xmlCDA.getDocumentElement(), isUrnOidOrganizationID);
	}

	protected static ArrayList<String> getAuthorInstitution(Element elemClinicalDocument, boolean isUrnOidOrganizationID) throws Exception {
		ArrayList<String> objAuthorInstitutionList = new ArrayList<String>();
		ArrayList<Node> objAuthorNodeList = new ArrayList<Node>();

		XmlInspector.getSpecificElementsByName(objAuthorNodeList, elemClinicalDocument, "author");

		// Go through all detected author nodes and search for assignedAuthor nodes
		for (int i = 0; i < objAuthorNodeList.size(); i++) {
			// Get element representedOrganization of this author
			Element elemRepOrganization = XmlInspector.getSpecificElementByNameAndParent((Element) objAuthorNodeList.get(i), "assignedAuthor", "representedOrganization", false);

			String strAuthorInstitution = getOrganizationXONFormat(elemRepOrganization, isUrnOidOrganizationID);

			if (!(strAuthorInstitution == null || strAuthorInstitution.equals(""))) {
				sysLog.info("** " + (i + 1) + ". AuthorInstitution: " + strAuthorInstitution);
				objAuthorInstitutionList.add(strAuthorInstitution);
			}
		}

		if (!objAuthorInstitutionList.isEmpty())
			return objAuthorInstitutionList;
		else
			return null;
	}

	/**
	 * Generate XON - Extended Composite Name of Organization for nodes like id in ClinicalDocument<br>
	 * <br>
	 * Insert in Author field in following order:<br>
	 * Organization Name <br>
	 * Organization Name Type Code <br>
	 * ID Number <br>
	 * Check Digit<br>
	 * Check Digit Scheme <br>
	 * Assigning Authority <br>
	 * Identifier Type Code <br>
	 * Assigning Facility ID <br>
	 * Name Representation Code <br>
	 * Organization Identifier <br>
	 * 
	 * @param elemOrganization
	 *            organization node in ClinicalDocument
	 */
	private static String getOrganizationXONFormat(Element elemOrganization, boolean isUrnOidOrganizationID) throws Exception {

		String strOrganizationXON = null;
		if (elemOrganization != null) {

			Element elemId = XmlInspector.getSpecificElementByName(elemOrganization, "id", false);

			String strOrgName = XmlInspector.getContentByElementName(elemOrganization, "name");
			String strOrgId = XmlInspector.getAttributeValue(elemId, "root");
			String strOrgIdExt = XmlInspector.getAttributeValue(elemId, "extension");

			// Add the urn:oid: prefix when requested
			if (strOrgId != null && !strOrgId.isEmpty() && isUrnOidOrganizationID) {
				// The prefix is added only once. For example, "1.2.3" becomes "urn:oid:1.2.3", and
				// a value already starting with "urn:oid:" is kept as it is.
				if (!strOrgId.startsWith("urn:oid:")) {
					strOrgId = "urn:oid:" + strOrgId;
				}
			}

			// Example with name "Org", root "1.2.3" and extension "7": "Org^^^^^1.2.3&ISO^^^^7".
			// Without the extension it is "Org^^^^^^^^^1.2.3", and with only a name it is "Org".
			// Without a name the result is null even when an id is present.
			if (!(strOrgName == null || strOrgName.equals("")) && !(strOrgId == null || strOrgId.equals("")) && !(strOrgIdExt == null || strOrgIdExt.equals(""))) {
				strOrganizationXON = strOrgName + "^^^^^";
				strOrganizationXON += strOrgId + "&ISO^^^^";
				strOrganizationXON += strOrgIdExt;
			} else if (!(strOrgName == null || strOrgName.equals("")) && !(strOrgId == null || strOrgId.equals("")))
				strOrganizationXON = strOrgName + "^^^^^^^^^" + strOrgId;
			else if (!(strOrgName == null || strOrgName.equals("")))
				strOrganizationXON = strOrgName;
		}

		return strOrganizationXON;
	}

	/**
	 * 
	 * Get optional Author institution eMail from ClinicalDocument. Returns null, if no eMail is given.
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @return objTelecomList List of telecom (first mail address to be used)
	 */
	protected static ArrayList<String> getAuthorInstitutionMail(Element elemClinicalDocument) throws Exception {
		ArrayList<Node> objAuthorNodeList = new ArrayList<Node>();

		XmlInspector.getSpecificElementsByName(objAuthorNodeList, elemClinicalDocument, "author");

		// Go through all detected author nodes and search for assignedAuthor nodes
		for (int i = 0; i < objAuthorNodeList.size(); i++) {
			// Get element representedOrganization of this author
			Element elemRepOrganization = XmlInspector.getSpecificElementByNameAndParent((Element) objAuthorNodeList.get(i), "assignedAuthor", "representedOrganization", false);

			ArrayList<Node> objTelecomNodeList = new ArrayList<Node>();
			XmlInspector.getSpecificElementsByName(objTelecomNodeList, elemRepOrganization, "telecom");

			for (Node objTelecomNode : objTelecomNodeList) {
				String telecomValue = ((Element) objTelecomNode).getAttribute("value");

				// The first mailto value across all authors wins and is returned as a one-element
				// list. For example, "mailto:x" becomes "^^Internet^x".
				if (telecomValue != null && telecomValue.startsWith("mailto:")) {

					ArrayList<String> objTelecomList = new ArrayList<String>();
					objTelecomList.add(telecomValue.replaceAll("mailto:", "^^Internet^"));
					return objTelecomList;
				}
			}
		}

		return null;
	}

	/**
	 * 
	 * Get optional Author role to map against ELGA attribute.
	 * Returns null, if no role is given.
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @return objRoleCodeList List of role code (first to be used)
	 */
	protected static ArrayList<String> getAuthorRole(Element elemClinicalDocument) throws Exception {
		ArrayList<Node> objAuthorNodeList = new ArrayList<Node>();

		XmlInspector.getSpecificElementsByName(objAuthorNodeList, elemClinicalDocument, "author");

		// Go through all detected author nodes and search for functionCode nodes
		for (int i = 0; i < objAuthorNodeList.size(); i++) {
			// Get element functionCode of this author
			Element elemFunctionCode = XmlInspector.getSpecificElementByName((Element) objAuthorNodeList.get(i), "functionCode");

			if (elemFunctionCode != null) {
				String roleCode = elemFunctionCode.getAttribute("code");

				// The first non-empty functionCode across all authors is returned as a one-element
				// list. The result is null when there is none.
				if (roleCode != null && roleCode.length() != 0) {

					ArrayList<String> objRoleCodeList = new ArrayList<String>();
					objRoleCodeList.add(roleCode);
					return objRoleCodeList;
				}
			}
		}

		return null;
	}

	/**
	 * 
	 * Get optional Author specialty to map against ELGA attribute.
	 * Returns null, if no specialty is given.
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @return objSpecialtyList List of specialty code (first to be used)
	 */
	protected static ArrayList<String> getAuthorSpecialty(Element elemClinicalDocument) throws Exception {
		ArrayList<Node> objAuthorNodeList = new ArrayList<Node>();

		XmlInspector.getSpecificElementsByName(objAuthorNodeList, elemClinicalDocument, "author");

		// Go through all detected author nodes and search for assignedAuthor nodes
		for (int i = 0; i < objAuthorNodeList.size(); i++) {
			Element elemAssignedAuthor = XmlInspector.getSpecificElementByName((Element) objAuthorNodeList.get(i), "assignedAuthor");

			// Get element code of this assignedAuthor
			if (elemAssignedAuthor != null) {

				Element elemCode = XmlInspector.getSpecificElementByName(elemAssignedAuthor, "code");

				if (elemCode != null) {

					String specialtyCode = elemCode.getAttribute("code");

					// The first non-empty assignedAuthor code across all authors is returned as a
					// one-element list. The result is null when there is none.
					if (specialtyCode != null && specialtyCode.length() != 0) {

						ArrayList<String> objSpecialtyList = new ArrayList<String>();
						objSpecialtyList.add(specialtyCode);
						return objSpecialtyList;
					}
				}
			}
		}

		return null;
	}

	//// LEGAL AUTHENTICATOR //////////////////////////////////////////////////////////////

	/**
	 * Get legal authenticator information of ClinicalDocument.
	 * Returns null, when optional information is not available.
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @return strLegalAuthenticatorPerson Person metadata of legal authenticator
	 */
	@SuppressWarnings("unchecked")
	private String getLegalAuthenticator(Element elemClinicalDocument) throws Exception {

		ArrayList<Node> objLegalAuthenticatorNodeList = new ArrayList<Node>();

		XmlInspector.getSpecificElementsByName(objLegalAuthenticatorNodeList, elemClinicalDocument, "legalAuthenticator");

		// Go through all detected legalAuthenticator nodes and search for assignedEntity nodes
		for (int i = 0; i < objLegalAuthenticatorNodeList.size(); i++) {
			Element elemAssignedEntity = XmlInspector.getSpecificElementByName((Element) objLegalAuthenticatorNodeList.get(i), "assignedEntity");

			// Every legalAuthenticator must have assignedEntity. The first one that yields a
			// usable XCN is returned, and null is returned when none does.
			if (elemAssignedEntity == null)
				throw new Exception("The element 'legalAuthenticator' has no child element 'assignedEntity'.");
			else {
				Element elemId = XmlInspector.getSpecificElementByName(elemAssignedEntity, "id");

				Element elemAssignedPerson = XmlInspector.getSpecificElementByName(elemAssignedEntity, "assignedPerson");

				String strLegalAuthenticator = getPersonXCNFormat(elemId, elemAssignedPerson);

				if (!(strLegalAuthenticator == null || strLegalAuthenticator.equals(""))) {
					sysLog.info("** " + (i + 1) + ". LegalAuthenticator: " + strLegalAuthenticator);
					return strLegalAuthenticator;
				}
			}
		}

		return null;
	}

	//// DOCUMENTMETADATA //////////////////////////////////////////////////////////////

	/**
	 * Get first title tag of ClinicalDocument as DocumentName.<br>
	 * Because ClinicalDocument should be already validated against CDA XSD it is not necessary to throws an exception when title doesn't exist.
	 * 
	 * @param xmlCDA
	 *            ClinicalDocument
	 * @return strDocumentName Name of Document
	 */
	public static String getDocumentName(Document xmlCDA) throws Exception {

		return getDocumentName(xmlCDA.getDocumentElement());
	}

	/**
	 * Document name.
	 */
	@SuppressWarnings("unchecked")
	protected static String getDocumentName(Element elemClinicalDocument) throws Exception {
		String strDocumentName = XmlInspector.getContentByElementName(elemClinicalDocument, "title");
		sysLog.info("** DocumentName: " + strDocumentName);
		if (strDocumentName == null || strDocumentName.equals(""))
			sysLog.warn("No title in CDA header found. Cannot set name of Document Metadata.");

		return strDocumentName;
	}

	/**
	 * Get first title tag of ClinicalDocument as DocumentDescription.<br>
	 * 
	 * @param xmlCDA
	 *            ClinicalDocument
	 * @return strDocumentDescription Description of Document
	 */
	public static String getDocumentDescription(Document xmlCDA) throws Exception {

		return getDocumentDescription(xmlCDA.getDocumentElement());
	}

	/**
	 * Get first title tag of ClinicalDocument as DocumentDescription and print warning message when it is missing.
	 * 
	 * @param elemClinicalDocument
	 * @return Description of Document (first title inside header metadata)
	 * @throws Exception
	 */
	protected static String getDocumentDescription(Element elemClinicalDocument) throws Exception {

		String strDocumentDescription = "";

		Element elemStructuredBody = XmlInspector.getSpecificElementByName(elemClinicalDocument, "structuredBody", false);

		Element elemCode = XmlInspector.getSpecificElementByNameAndParentAndAttribute(elemStructuredBody, "section", "code", "code", "29299-5");

		if (elemCode != null) {
			strDocumentDescription = XmlInspector.getContentByElementName((Element) elemCode.getParentNode(), "text");
		}

		// the title is used as description in any case
		strDocumentDescription = XmlInspector.getContentByElementName(elemClinicalDocument, "title");

		sysLog.info("** DocumentDescription: " + strDocumentDescription);
		if (strDocumentDescription == null || strDocumentDescription.equals(""))
			sysLog.warn("No title in CDA header found. Cannot set description of Document Metadata.");

		return strDocumentDescription;
	}

	/**
	 * Get languageCode from ClinicalDocument.
	 * If no languageCode is found, the default languagecode de-AT is taken.
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @return strLanguageCode Language identifier with locale
	 */
	protected String getLanguageCode(Element elemClinicalDocument) throws Exception {

		String strLanguageCode = XmlInspector.getAttributeValueFromChildByNameAndAttribute(elemClinicalDocument, "languageCode", "code"); 
		sysLog.info("** LanguageCode: " + strLanguageCode);

		// An absent or empty languageCode falls back to "de-AT", so callers always receive a
		// non-empty value.
		if (strLanguageCode == null || strLanguageCode.equals("")) {

			sysLog.warn("No languageCode in CDA header found. Cannot set languageCode of Document Metadata.");
			strLanguageCode = "de-AT";
			sysLog.info("** Default LanguageCode: " + strLanguageCode);
		}

		return strLanguageCode;
	}

	/**
	 * Get MimeType of hard coded string text/xml.
	 * There is no check of MimeType inside the CDA document because they are always XML document.
	 * 
	 * @return strMimeType MimeType (text/xml)
	 */
	protected String getMimeType() {
		String strMimeType = "text/xml";
		sysLog.info("** MimeType: " + strMimeType);
		return strMimeType;
	}

	//// CLASSIFICATIONS //////////////////////////////////////////////////////////////

	/**
	 * Read contentTypeCode from CDA header as IHE classification.<br>
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @param strLanguageCode
	 *            Language of values
	 * @return IHEClassification IHE classification
	 */
	private static IHEClassification getContentTypeCode(Element elemClinicalDocument, String strLanguageCode) throws Exception {

		Node objTypeCodeNode = XmlInspector.getSpecificElementByName(elemClinicalDocument, "code");

		String strTypeCode = XmlInspector.getAttributeValue(objTypeCodeNode, "code");
		String strValue = XmlInspector.getAttributeValue(objTypeCodeNode,
				"displayName");
		String strSchema = XmlInspector.getAttributeValue(objTypeCodeNode,
				"codeSystem");

		// All three attributes must be non-empty for the CDA code to be taken as it is. Otherwise
		// only the code attribute is looked up in the ClassCodes scheme set, and an unknown code
		// throws.
		if (strTypeCode.length() != 0 && strValue.length() != 0 && strSchema.length() != 0) {

			sysLog.info("Generate typeCode from cda: " + strTypeCode + ":"
					+ strValue + ":" + strSchema);

			return new IHEClassification(strTypeCode, strValue, strSchema);
		}

		sysLog.info("Try to map typeCode to content typeCode: " + strTypeCode);

		return getCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.ClassCodes, strLanguageCode, strTypeCode);
	}

	/**
	 * Read contentTypeCode with NodeRepresentation as IHE classification.<br>
	 * 
	 * @param strContentTypeCode
	 *            Code of contentTypeCode
	 * @param strLanguageCode
	 *            Language of values
	 * @return IHEClassificationClientDto IHE classification
	 */
	protected static IHEClassificationClientDto getContentTypeCode(String strContentTypeCode, String strLanguageCode) throws Exception {

		return getDtoCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.ContentTypeCodes,
				strLanguageCode, strContentTypeCode);
	}

	/**
	 * Get defined IHE classification.<br>
	 * Raise exception, if defined value not found within schemeset for given language.
	 * 
	 * @param strFormatCode
	 * @param strLanguageCode
	 * @return IHEClassification IHE classification
	 */
	public static IHEClassificationClientDto getFormatCode(String strFormatCode, String strLanguageCode) throws Exception {

		return getDtoCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.FormatCodes,
				strLanguageCode, strFormatCode);
	}

	/**
	 * Get format code in the language of the CDA document.<br>
	 * Raise exception, if defined value not found within schemeset for given language.
	 * 
	 * @param xmlCDA
	 *            CDA document
	 * @param strFormatCode
	 * @return IHEClassification IHE classification
	 */
	public IHEClassification getFormatCode(Document xmlCDA, String strFormatCode) throws Exception {

		String strLanguageCode = Translation.getLanguageFromLocale(getLanguageCode(xmlCDA.getDocumentElement()));

		return getCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.FormatCodes, strLanguageCode, strFormatCode);
	}

	/**
	 * Get defined IHE classification.<br>
	 * Raise exception, if defined value not found within schemeset for given language.
	 * 
	 * @param strClassCode
	 * @param strLanguageCode
	 * @return IHEClassification IHE classification
	 */
	public static IHEClassificationClientDto getClassCode(String strClassCode, String strLanguageCode) throws Exception {

		return getDtoCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.ClassCodes, strLanguageCode, strClassCode);
	}

	/**
	 * Read classCode from CDA header.<br>
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @param strLanguageCode
	 *            Language of values
	 * @return IHEClassification IHE classification
	 */
	private static IHEClassification getClassCodeFromCDA(Element elemClinicalDocument, String strLanguageCode) throws Exception {

		Node objTypeCodeNode = XmlInspector.getSpecificElementByName(elemClinicalDocument, "code");

		String strTypeCode = XmlInspector.getAttributeValue(objTypeCodeNode, "code");
		String strValue = XmlInspector.getAttributeValue(objTypeCodeNode, "displayName");
		String strSchema = XmlInspector.getAttributeValue(objTypeCodeNode, "codeSystem");

		// A complete code, displayName and codeSystem is used directly. Otherwise the code alone
		// is looked up in ClassCodes, which throws when it is not found.
		if (strTypeCode.length() != 0 && strValue.length() != 0 && strSchema.length() != 0) {

			sysLog.info("Generate typeCode from cda: " + strTypeCode + ":"
					+ strValue + ":" + strSchema);

			return new IHEClassification(strTypeCode, strValue, strSchema);
		}

		sysLog.info("Try to map typeCode to classCode: " + strTypeCode);

		return getCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.ClassCodes, strLanguageCode, strTypeCode);
	}

	/**
	 * Get class code in the language of the CDA document.<br>
	 * Raise exception, if defined value not found within schemeset for given language.
	 * 
	 * @param xmlCDA
	 *            CDA document
	 * @param strClassCode
	 * @return IHEClassification IHE classification
	 */
	public IHEClassification getClassCode(Document xmlCDA, String strClassCode) throws Exception {

		String strLanguageCode = Translation.getLanguageFromLocale(getLanguageCode(xmlCDA.getDocumentElement()));

		return getCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.ClassCodes, strLanguageCode, strClassCode);
	}

	/**
	 * Get class code for different configured attributes of code tag of ClinicalDocument.<br>
	 * 
	 * @param xmlCDA
	 *            CDA document
	 * @param strAttribute
	 *            Name of attribute in code tag
	 * @return Value of attribute
	 */
	public static String getClassCodeFromAttribute(Document xmlCDA, String strAttribute) throws Exception {

		Node objCodeNode = XmlInspector.getSpecificElementByName(xmlCDA.getDocumentElement(), "code");

		// Accepted names are "code", "display" (which reads displayName), "codeSystem" and
		// "codeSystemName". Any other name throws.
		if (strAttribute.equals("code")) {
			return XmlInspector.getAttributeValue(objCodeNode, "code");
		} else if (strAttribute.equals("display")) {
			return XmlInspector.getAttributeValue(objCodeNode, "displayName");
		} else if (strAttribute.equals("codeSystem")) {
			return XmlInspector.getAttributeValue(objCodeNode, "codeSystem");
		} else if (strAttribute.equals("codeSystemName")) {
			return XmlInspector.getAttributeValue(objCodeNode, "codeSystemName");
		} else
			throw new Exception("getClassCode: unknown attribute: " + strAttribute);
	}

	public String getDocTypeCode(Element elemClinicalDocument) throws Exception {

		Node objTypeCodeNode = XmlInspector.getSpecificElementByName(elemClinicalDocument, "code");

		return XmlInspector.getAttributeValue(objTypeCodeNode, "code");
	}

	/**
	 * Read typeCode from CDA header.<br>
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @param strLanguageCode
	 *            Language of values
	 * @return IHEClassification IHE classification
	 */
	private IHEClassificationClientDto getTypeCode(Element elemClinicalDocument, String strLanguageCode) throws Exception {

		Node objTypeCodeNode = XmlInspector.getSpecificElementByName(elemClinicalDocument, "code");

		String strTypeCode = XmlInspector.getAttributeValue(objTypeCodeNode, "code");
		String strValue = XmlInspector.getAttributeValue(objTypeCodeNode, "displayName");
		String strSchema = XmlInspector.getAttributeValue(objTypeCodeNode, "codeSystem");

		// A complete code is used as it is, with a one-element schema array. Otherwise the code is
		// looked up in TypeCodes for the given language and throws when unknown.
		if (strTypeCode.length() != 0 && strValue.length() != 0 && strSchema.length() != 0) {

			sysLog.info("Generate typeCode from cda: " + strTypeCode + ":" + strValue + ":" + strSchema);

			IHEClassificationClientDto classification = new IHEClassificationClientDto();
			classification.setNodeRepresentation(strTypeCode);
			classification.setValue(strValue);
			classification.setSchema(new String[] { strSchema });

			return classification;
		}

		return getTypeCode(strTypeCode, strLanguageCode);
	}

	/**
	 * Read practiceSettingCode from asOrganizationPartOf/code/@code of the author.
	 * No default value is taken.
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @param strLanguageCode
	 *            Language of values
	 * @param bolIsNullable
	 *            Return null instead of raising an exception when the code is not found in the SchemeSet
	 * @return IHEClassification IHE classification or null when nothing was found
	 */
	protected IHEClassificationClientDto getPracticeSettingCode(Element elemClinicalDocument, String strLanguageCode, boolean bolIsNullable) throws Exception {

		ArrayList<Element> objAuthorList = new ArrayList<Element>();
		// This lookup is namespace-qualified with the CDA namespace, unlike the other element
		// lookups in this class.
		XmlInspector.getSpecificElementsByName(objAuthorList, elemClinicalDocument, "author",NS_Cda);

		for (Element elemAuthor : objAuthorList) {

			Element elemRepresentedOrganization = XmlInspector.getSpecificElementByNameAndParent(elemAuthor, "assignedAuthor", "representedOrganization",NS_Cda);

			if (elemRepresentedOrganization != null) {

				// If asOrganizationPartOf exist go to next level
				Element elemPracticeSettingCode = XmlInspector.getSpecificElementByNameAndParent(elemRepresentedOrganization, "asOrganizationPartOf", "code",NS_Cda);

				// Only the first author that has representedOrganization/asOrganizationPartOf/code
				// decides, since both branches below return. Later authors are not examined.
				if (elemPracticeSettingCode != null) {

					String strPracticeSettingCode = XmlInspector.getAttributeValue(elemPracticeSettingCode, "code");
					String strValue = XmlInspector.getAttributeValue(elemPracticeSettingCode, "displayName");
					String strSchema = XmlInspector.getAttributeValue(elemPracticeSettingCode, "codeSystem");

					// Complete attributes are used directly. Otherwise the code is looked up, and
					// bolIsNullable decides whether a failed lookup yields null with a warning or
					// is rethrown.
					if (strPracticeSettingCode.length() != 0 && strValue.length() != 0 && strSchema.length() != 0) {

						sysLog.info("Generate practiceSetting from cda: " + strPracticeSettingCode + ":" + strValue + ":" + strSchema);

						IHEClassificationClientDto classification = new IHEClassificationClientDto();
						classification.setNodeRepresentation(strPracticeSettingCode);
						classification.setValue(strValue);
						classification.setSchema(new String[] { strSchema });

						return classification;
					} else {
						try {
							IHEClassificationClientDto classification = getPracticeSettingCode(strPracticeSettingCode, strLanguageCode);

							return classification;
						} catch (Exception e) {
							if (bolIsNullable) {
								sysLog.warn("getPracticeSettingCode: Couldn't find value '" + strPracticeSettingCode + "' in SchemeSet '" + SchemeSetDefinition.PracticeSettingCode + "'. " + e.getMessage());

								return null;
							}

							throw e;
						}
					}
				}
			}
		}

		sysLog.info("getPracticeSettingCode: No practiceSettingCode found in asOrganizationPartOf of the author.");

		return null;
	}

	/**
	 * Get typeCode.<br>
	 * Raise exception, if defined value not found within schemeset for given language.
	 * 
	 * @param strTypeCode
	 * @param strLanguageCode
	 * @return IHEClassificationClientDto IHE classification
	 */
	public static IHEClassificationClientDto getTypeCode(String strTypeCode, String strLanguageCode) throws Exception {

		return getDtoCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.TypeCodes, strLanguageCode, strTypeCode);
	}

	/**
	 * Get practiceSettingCode.<br>
	 * Raise exception, if defined value not found within schemeset for given language.
	 * 
	 * @param strPracticeSettingCode
	 * @param strLanguageCode
	 * @return IHEClassificationClientDto IHE classification
	 */
	protected IHEClassificationClientDto getPracticeSettingCode(String strPracticeSettingCode, String strLanguageCode) throws Exception {

		return getDtoCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.PracticeSettingCode, strLanguageCode, strPracticeSettingCode);
	}

	/**
	 * Get value for practice setting code.
	 * Raise exception, if defined value not found within schemeset for given language.
	 * 
	 * @param strPracticeSettingCode
	 *            Code for practice setting code
	 * @param strLanguageCode
	 * @return IHEClassification IHE classification
	 * @throws Exception  - when not found
	 */
	public static IHEClassification getXdsPracticeSettingCode(String strPracticeSettingCode, String strLanguageCode) throws Exception {

		return getCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.PracticeSettingCode, strLanguageCode,
				strPracticeSettingCode);
	}

	/**
	 * Get value for healthCare facility type code.
	 * Raise exception, if defined value not found within schemeset for given language.
	 * 
	 * @param strHealthcareFacilityTypeCode
	 *            Code for healthCare facility type code
	 * @param strLanguageCode
	 *            Language of values
	 * @return IHEClassification IHE classification
	 */
	public static IHEClassificationClientDto getHealthcareFacilityTypeCode(String strHealthcareFacilityTypeCode, String strLanguageCode) throws Exception {

		return getDtoCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode,
				strLanguageCode, strHealthcareFacilityTypeCode);
	}

	/** 
	 * Get code for nationality.
	 * 
	 * @param strCountryCode
	 * @param strLanguageCode
	 * @return IHEClassification IHE classification
	 * @throws Exception
	 */
	public static IHEClassificationClientDto getCountryCode(String strCountryCode, String strLanguageCode) throws Exception {

		return getDtoCode(CodeSystemDef.PatientDemographics,
				SchemeSetDefinition.Nationality, strLanguageCode,
				strCountryCode);
	}

	/**
	 * Get value for confidentialityCode.
	 * If code, displayName or codeSystem is missing in the CDA, the code is looked up in the SchemeSet.
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @param strLanguageCode
	 *            Language of values
	 * @return IHEClassification IHE classification
	 */
	protected ArrayList<IHEClassificationClientDto> getConfidentialityCode(Element elemClinicalDocument, String strLanguageCode) throws Exception {

		Node objConfidentialityCodeNode = XmlInspector.getSpecificElementByName(elemClinicalDocument, "confidentialityCode");

		String strConfidentialityCode = XmlInspector.getAttributeValue(objConfidentialityCodeNode, "code");
		String strValue = XmlInspector.getAttributeValue(objConfidentialityCodeNode, "displayName");
		String strSchema = XmlInspector.getAttributeValue(objConfidentialityCodeNode, "codeSystem");

		ArrayList<IHEClassificationClientDto> list = new ArrayList<IHEClassificationClientDto>();

		// The returned list always holds exactly one entry: either the code as given in the CDA or
		// the scheme-set value, and the lookup throws when the code is unknown.
		if (strConfidentialityCode.length() != 0 && strValue.length() != 0 && strSchema.length() != 0) {

			sysLog.info("Generate confidentialityCode from cda: " + strConfidentialityCode + ":" + strValue + ":" + strSchema);

			IHEClassificationClientDto classification = new IHEClassificationClientDto();
			classification.setNodeRepresentation(strConfidentialityCode);
			classification.setValue(strValue);
			classification.setSchema(new String[] { strSchema });

			list.add(classification);
		} else
			list.add(getDtoCode(CodeSystemDef.XdsCodes, SchemeSetDefinition.ConfidentialityCode, strLanguageCode, strConfidentialityCode));

		return list;
	}

	/**
	 * Look up the given code and return it as DTO.
	 * 
	 * @param objSchemeSetDefinition SchemeSet
	 * @param strCode Code to look up
	 * @return IHE classification DTO
	 * @throws Exception when the code is not found
	 */
	private static IHEClassificationClientDto getDtoCode(CodeSystemDef objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode) throws Exception {

		Code objCode = EhrBaseCodeSystemTool.getCode(objCodeSystemDef, objSchemeSetDefinition, strLanguage, strCode);

		// An unknown code always throws. The DTO schema is a one-element array holding the coding
		// scheme.
		if (objCode == null)
			throw new Exception("No value found for code '" + strCode + "' in SchemeSet '" + objSchemeSetDefinition.toString() + "'.");

		IHEClassificationClientDto objClassification = new IHEClassificationClientDto();
		objClassification.setNodeRepresentation(objCode.getCode());
		objClassification.setValue(objCode.getDisplay());
		objClassification.setSchema(new String[] { objCode.getCodingScheme() });

		sysLog.info("** " + objSchemeSetDefinition.toString() + ": \n    - Value: " + objClassification.getValue() + "\n    - NodeRepresentation: " + objClassification.getNodeRepresentation() + "\n    - Schema: " + Arrays.toString(objClassification.getSchema()));

		return objClassification;
	}

	/**
	 * Look up the given code and return it as IHE classification.
	 * 
	 * @param strLanguage
	 * @param objSchemeSetDefinition SchemeSet
	 * @param strCode Code to look up
	 * @return IHE classification
	 * @throws Exception when the code is not found
	 */
	public static IHEClassification getCode(CodeSystemDef objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode) throws Exception {

		Code objCode = EhrBaseCodeSystemTool.getCode(objCodeSystemDef, objSchemeSetDefinition, strLanguage, strCode);

		// An unknown code always throws. The logged value comes from getValue, while the
		// classification holds getDisplay.
		if (objCode == null) 
			throw new Exception("No value found for code '" + strCode + "' in SchemeSet '" + objSchemeSetDefinition.toString() + "'.");

		IHEClassification objClassification = new IHEClassification(objCode.getCode(), objCode.getDisplay(),
				objCode.getCodingScheme());

		sysLog.info("** " + objSchemeSetDefinition.toString() + ": \n    - Value: " + objCode.getValue() + "\n    - NodeRepresentation: " + objClassification.getNodeRepresentation() + "\n    - Schema: " + objClassification.getSchema());

		return objClassification;
	}

	private void setServiceEvents(DocumentMetadata objDocMetadata, Element elemClinicalDocument, String strTemplateId) throws Exception {

		ArrayList<IHEClassificationClientDto> objEventCodeList = new ArrayList<IHEClassificationClientDto>();
		String[] strServiceTimeRange = new String[2];

		setServiceEvents(elemClinicalDocument, strTemplateId, objEventCodeList, strServiceTimeRange);
		
		// The event code is only set when at least one code was found, so an earlier event code on
		// objDocMetadata is otherwise left in place. Start and stop times are always written.
		if (objEventCodeList.size() > 0)
			objDocMetadata.setEventCode(convertIHEClassificationArrayList2Array(objEventCodeList));
		objDocMetadata.setServiceStartTime(strServiceTimeRange[0]);
		objDocMetadata.setServiceStopTime(strServiceTimeRange[1]);
	}

	private void setServiceEvents(DocumentClientDto objDocument, Element elemClinicalDocument, String strTemplateId) throws Exception {

		ArrayList<IHEClassificationClientDto> objEventCodeList = new ArrayList<IHEClassificationClientDto>();
		String[] strServiceTimeRange = new String[2];

		setServiceEvents(elemClinicalDocument, strTemplateId, objEventCodeList, strServiceTimeRange);
		
		// The event code is only set when at least one code was found. Start and stop times are
		// always written.
		if (objEventCodeList.size() > 0)
			objDocument.setEventCode(objEventCodeList);
		objDocument.setServiceStartTime(strServiceTimeRange[0]);
		objDocument.setServiceStopTime(strServiceTimeRange[1]);
	}
	
	private void setServiceEvents(Element elemClinicalDocument, String strTemplateId, ArrayList<IHEClassificationClientDto> objEventCodeList,
			String[] strServiceTimeRange) throws Exception {

		Date datServiceStartTime = null;
		Date datServiceStopTime = null;

		ArrayList<Node> objDocumentationOfNodeList = new ArrayList<Node>();

		XmlInspector.getSpecificElementsByName(
				objDocumentationOfNodeList, elemClinicalDocument,
				"documentationOf");

		Element elemServiceEvent;

		for (int i = 0; i < objDocumentationOfNodeList.size(); i++) {

			elemServiceEvent = XmlInspector
					.getSpecificElementByName(
							(Element) objDocumentationOfNodeList.get(i),
							"serviceEvent");

			// A null or empty template id accepts every serviceEvent. Otherwise the templateId
			// root of the serviceEvent must match exactly.
			if (strTemplateId == null
					|| strTemplateId.equals("")
					|| XmlInspector.getAttributeValueFromChildByNameAndAttribute(elemServiceEvent, "templateId",  "root") 
							.equals(strTemplateId)) {

				Node objCodeNode = XmlInspector.getSpecificElementByName(
						elemServiceEvent, "code");

				// If code exist in entry go to import
				if (objCodeNode != null && objCodeNode.getAttributes() != null
						&& objCodeNode.hasAttributes()) {

					IHEClassificationClientDto objEventCode = new IHEClassificationClientDto();

					String strCode = XmlInspector.getAttributeValue(
							objCodeNode, "code");
					String strDisplayName = XmlInspector.getAttributeValue(
							objCodeNode, "displayName");
					String strCodeSystem = XmlInspector.getAttributeValue(
							objCodeNode, "codeSystem");

					// Attributes code, displayName and codeSystem must not be empty when present.
					if ((strCode == null || strCode.equals(""))
							&& XmlInspector.hasSpecificAttribute(objCodeNode,
									"code")) {
						sysLog.error("** ServiceEvent: \n    - code: "
								+ strCode + "\n    - displayName: "
								+ strDisplayName + "\n    - codeSystem: "
								+ strCodeSystem);

						throw new Exception(
								"The attribute 'code' of the element code of parent serviceEvent in documentationOf section is NOT valid. "
										+ "Value with length '0' is not facet-valid with respect to minLength '1' to its type.");
					}

					if ((strDisplayName == null || strDisplayName.equals(""))
							&& XmlInspector.hasSpecificAttribute(objCodeNode,
									"displayName")) {
						sysLog.error("** ServiceEvent: \n    - code: "
								+ strCode + "\n    - displayName: "
								+ strDisplayName + "\n    - codeSystem: "
								+ strCodeSystem);

						throw new Exception(
								"The attribute 'displayName' of the element code of parent serviceEvent in documentationOf section is NOT valid. "
										+ "Value with length '0' is not facet-valid with respect to minLength '1' to its type.");
					}

					if ((strCodeSystem == null || strCodeSystem.equals(""))
							&& XmlInspector.hasSpecificAttribute(objCodeNode,
									"codeSystem")) {
						sysLog.error("** ServiceEvent: \n    - code: "
								+ strCode + "\n    - displayName: "
								+ strDisplayName + "\n    - codeSystem: "
								+ strCodeSystem);

						throw new Exception(
								"The attribute 'codeSystem' of the element code from parent serviceEvent in documentationOf section is NOT valid. "
										+ "Value with length '0' is not facet-valid with respect to minLength '1' to its type.");
					}

					objEventCode.setNodeRepresentation(strCode);
					objEventCode.setValue(strDisplayName);
					objEventCode.setSchema(new String[] { strCodeSystem });

					sysLog.info("** " + (i + 1) + ". ServiceEvent: \n    - Value: " + objEventCode.getValue() + "\n    - NodeRepresentation: " + objEventCode.getNodeRepresentation() + "\n    - Schema: " + Arrays.toString(objEventCode.getSchema()));

					// Only entries with a non-empty code value are added to the event code list.
					if (!(objEventCode.getNodeRepresentation() == null || objEventCode.getNodeRepresentation().equals("")) && objEventCode.getSchema().length > 0)
						objEventCodeList.add(objEventCode);
				}

				Node objLowNode = XmlInspector.getSpecificElementByNameAndParent(
						elemServiceEvent, "effectiveTime", "low", false);

				if (objLowNode != null) {

					String strEffectiveTimeLow = XmlInspector
							.getAttributeValue(objLowNode, "value");

					// Across all matching serviceEvents the earliest low value is kept as service
					// start time.
					datServiceStartTime = setServiceStartTime(
							datServiceStartTime,
							DateTimeUtilities.getDate(strEffectiveTimeLow));
				}

				Node objHighNode = XmlInspector
						.getSpecificElementByNameAndParent(elemServiceEvent,
								"effectiveTime", "high", false);

				if (objHighNode != null) {

					String strEffectiveTimeHigh = XmlInspector
							.getAttributeValue(objHighNode, "value");

					datServiceStopTime = setServiceStopTime(
							datServiceStopTime,
							DateTimeUtilities.getDate(strEffectiveTimeHigh));
				}
			}
		}

		strServiceTimeRange[0] = DateTimeUtilities.getDateUTC(
				datServiceStartTime, "yyyyMMddHHmmss");
		strServiceTimeRange[1] = DateTimeUtilities.getDateUTC(
				datServiceStopTime, "yyyyMMddHHmmss");

		sysLog.info("** ServiceStartTime: " + datServiceStartTime);
		sysLog.info("** ServiceStopTime: " + datServiceStopTime);
	}

	// Extracts event codes from the notifiable condition organizers and subjects of a laboratory report.
	private ArrayList<com.melvitro.cldtoehr.xds.IHEClassificationClientDto> getLabServiceEvents(Element elemClinicalDocument) throws Exception {

		ArrayList<com.melvitro.cldtoehr.xds.IHEClassificationClientDto> objEventCodeList = new ArrayList<com.melvitro.cldtoehr.xds.IHEClassificationClientDto>();
		ArrayList<Node> objActNodeList = new ArrayList<Node>();

		//// For Laboratory Report ServiceEvent should only be Notification
		//// Organizers/Observation code
		XmlInspector.getSpecificElementsByNameAndParent(objActNodeList,
				elemClinicalDocument, "entry", "act", false);

		ArrayList<Node> objNotificationOrganizerNodeList = new ArrayList<Node>();
		ArrayList<Node> objSubjectNodeList = new ArrayList<Node>();

		// Organizers and subjects are first gathered from all entry/act elements and only then
		// turned into codes. All organizer codes therefore come before all subject codes.
		for (int j = 0; j < objActNodeList.size(); j++) {

			Element elemAct = (Element) objActNodeList.get(j);

			XmlInspector.getSpecificElementsByNameAndAttribute(
					objNotificationOrganizerNodeList, elemAct, "organizer",
					"templateId", "1.3.6.1.4.1.19376.1.3.1.1", false);

			XmlInspector.getSpecificElementsByName(objSubjectNodeList, elemAct,
					"subject");
		}

		for (int i = 0; i < objNotificationOrganizerNodeList.size(); i++) {

			ArrayList<Node> objNotifiableConditionNodeList = new ArrayList<Node>();

			XmlInspector.getSpecificElementsByNameAndAttribute(
					objNotifiableConditionNodeList,
					(Element) objNotificationOrganizerNodeList.get(i),
					"observation", "templateId", "1.3.6.1.4.1.19376.1.3.1.1.1",
					false);

			for (int j = 0; j < objNotifiableConditionNodeList.size(); j++) {

				Node objCodeNode = XmlInspector
						.getSpecificElementByName(
								(Element) objNotifiableConditionNodeList.get(j),
								"code");

				// If code exist in entry go to import
				if (objCodeNode != null) {

					IHEClassificationClientDto objEventCode = new IHEClassificationClientDto();

					objEventCode.setNodeRepresentation(XmlInspector
							.getAttributeValue(objCodeNode, "code"));
					objEventCode.setValue(XmlInspector.getAttributeValue(
							objCodeNode, "displayName"));
					// The schema here is taken from codeSystemName, whereas serviceEvent codes use
					// the codeSystem attribute.
					objEventCode.setSchema(new String[] { XmlInspector
							.getAttributeValue(objCodeNode, "codeSystemName") });

					sysLog.info("** " + (i + 1) + ". ServiceEvent: \n    - Value: " + objEventCode.getValue() + "\n    - NodeRepresentation: " + objEventCode.getNodeRepresentation() + "\n    - Schema: " + Arrays.toString(objEventCode.getSchema()));

					if (!(objEventCode.getNodeRepresentation() == null || objEventCode.getNodeRepresentation().equals("")) && objEventCode.getSchema().length > 0)
						objEventCodeList.add(objEventCode);
				}
			}
		}

		for (int i = 0; i < objSubjectNodeList.size(); i++) {

			Node objCodeNode = XmlInspector.getSpecificElementByName(
					(Element) objSubjectNodeList.get(i), "code");

			// If code exist in entry go to import
			if (objCodeNode != null) {

				IHEClassificationClientDto objEventCode = new IHEClassificationClientDto();

				objEventCode.setNodeRepresentation(XmlInspector
						.getAttributeValue(objCodeNode, "code"));
				objEventCode.setValue(XmlInspector.getAttributeValue(
						objCodeNode, "displayName"));
				// As with organizers, the schema comes from codeSystemName. A code without a code
				// value is dropped.
				objEventCode.setSchema(new String[] { XmlInspector
						.getAttributeValue(objCodeNode, "codeSystemName") });

				sysLog.info("** " + (i + 1) + ". ServiceEvent: \n    - Value: " + objEventCode.getValue() + "\n    - NodeRepresentation: " + objEventCode.getNodeRepresentation() + "\n    - Schema: " + Arrays.toString(objEventCode.getSchema()));

				if (!(objEventCode.getNodeRepresentation() == null || objEventCode.getNodeRepresentation().equals("")) && objEventCode.getSchema().length > 0)
					objEventCodeList.add(objEventCode);
			}
		}

		return objEventCodeList;
	}

	/**
	 * Get the service time range of the first documentationOf/serviceEvent.
	 * 
	 * @param elemClinicalDocument
	 *            Root element of CDA
	 * @return Array with start and stop time, or null if no effectiveTime is given
	 */
	private String[] getServiceTime(Element elemClinicalDocument) throws Exception {
		// first effectiveTime is set as servicetime

		String[] strServiceTimeArray = null;

		Node objDocumentationOfNode = XmlInspector.getSpecificElementByName(
				elemClinicalDocument, "documentationOf");

		// Only the first documentationOf is read. With low and high the result is [low, high].
		// With low only it is [low, null]. With a plain value V it is [V, V]. With an
		// effectiveTime that has neither low nor value it is [null, null]. Without an
		// effectiveTime the result is null.
		if (objDocumentationOfNode != null) {
			Node objEffectiveTimeNode = XmlInspector
					.getSpecificElementByNameAndParent(
							(Element) objDocumentationOfNode, "serviceEvent",
							"effectiveTime", false);

			if (objEffectiveTimeNode != null) {

				strServiceTimeArray = new String[2];
				Node objLowNode = XmlInspector.getSpecificElementByName(
						(Element) objEffectiveTimeNode, "low");

				if (objLowNode != null) {

					String strEffectiveTimeLow = XmlInspector
							.getAttributeValue(objLowNode, "value");
					strServiceTimeArray[0] = strEffectiveTimeLow;

					Node objHighNode = XmlInspector.getSpecificElementByName(
							(Element) objEffectiveTimeNode, "high");

					if (objHighNode != null) {

						String strEffectiveTimeHigh = XmlInspector
								.getAttributeValue(objHighNode, "value");
						strServiceTimeArray[1] = strEffectiveTimeHigh;
					}
				} else {

					String strEffectiveTime = XmlInspector.getAttributeValue(
							objEffectiveTimeNode, "value");

					if (!(strEffectiveTime == null || strEffectiveTime
							.equals(""))) {

						strServiceTimeArray[0] = strEffectiveTime;
						strServiceTimeArray[1] = strEffectiveTime;
					}
				}
			}
		}

		return strServiceTimeArray;
	}

	/**
	 * Compares actual and new date and returns the earliest one. Only needed for effectiveTime.
	 * 
	 * @throws Exception
	 */
	private Date setServiceStartTime(Date datCurrentServiceStartTime, Date datCompareDate) throws Exception {
		// While no start time is known, the new value is taken as it is, even null. Once a start
		// time is known, a null compare date throws.
		if (datCurrentServiceStartTime == null)
			return datCompareDate;
		else {
			if (datCompareDate == null)
				throw new Exception("Error: There is not low effectiveTime set in CDA.");
			else {
				if (datCurrentServiceStartTime.compareTo(datCompareDate) > 0)
					return datCompareDate;
				else
					return datCurrentServiceStartTime;
			}
		}
	}

	/**
	 * Compares actual and new date and returns the latest one.
	 * 
	 * @throws Exception
	 */
	private Date setServiceStopTime(Date datCurrentServiceStopTime, Date datCompareDate) throws Exception {
		if (datCurrentServiceStopTime == null)
			return datCompareDate;
		else {
			if (datCompareDate == null)
				return datCurrentServiceStopTime;
			else {
				if (datCurrentServiceStopTime.compareTo(datCompareDate) < 0)
					return datCompareDate;
				else
					return datCurrentServiceStopTime;
			}
		}
	}

	/**
	 * Null gives null. Otherwise the result is a new list that can be modified.
	 */
	private static List<String> convertStringArrayToList(String[] values) {
		if (values != null)
			return new ArrayList<String>(Arrays.asList(values));

		return null;
	}

	/**
	 * Main for internal testing purposes
	 */
	public static void main(String[] args) {

		String strGivenName = "s";
		String strFamilyName = null;

		if (strGivenName != null && !strGivenName.equals("") || strFamilyName != null && !strFamilyName.equals(""))
			System.out.println(strGivenName + "^" + strFamilyName);
		else
			System.out.println("..");
	}
}
