/*
 * Builds IHE XDS registry metadata from HL7 CDA documents and, for some fields, from a logged-in
 * user. It produces two parallel forms: client DTOs (a submission set plus DocumentClientDto
 * entries inside a SourceSubmissionClientDto) and library metadata objects (SubmissionSetMetadata
 * and DocumentMetadata). The constructors create the source submission and derive its submission
 * set from the first or only CDA. They then call addDocumentMetadata for each document, which
 * appends a DocumentClientDto to the submission and points it back at the stored submission set.
 * Static readers walk the CDA DOM through XmlInspector and encode people, devices and
 * organisations as HL7 v2 XCN and XON strings. Codes are copied from CDA attributes when code,
 * displayName and codeSystem are all present; otherwise they are looked up by code through
 * EhrBaseCodeSystemTool.
 */
package com.lanbelor.ehr.base.plugin.cda.metadata;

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
import com.lanbelor.xml.reader.XmlReader;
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
import java.io.File;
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
 * Instance state is only the submission being built. The static readers depend only on the Element
 * they are given, so they can be called without an instance.
 */
public class XdsMetadata
{
	protected static final Logger sysLog = LogManager.getLogger (XdsMetadata.class.getSimpleName ());
	
	/**
	 * CDA namespace. It is passed only to the namespace-aware author searches in
	 * getPracticeSettingCodeFromCDA.
	 */
	private static String NS_Cda = "urn:hl7-org:v3";
	
	/**
	 * Compared with the node representation of the typeCode. A match restricts service events to
	 * the serviceEvent whose templateId root equals the fixed template id given to
	 * setServiceEvents.
	 */
	private static String strBPPCTypeCode = "57016-8";
	/**
	 * Compared with the node representation of the typeCode. A match also appends
	 * notifiable-condition codes from getLabServiceEvents to the event codes.
	 */
	private static String strLabTypeCode = "11502-2";
	
	/**
	 * Null after the no-argument constructor. In that case addDocumentMetadata builds documents
	 * without registering them anywhere.
	 */
	protected SourceSubmissionClientDto objSrcSubmission = null;
	
	/**
	 * Stored on every DocumentClientDto built by addDocumentMetadata(Document). It must therefore
	 * be assigned before documents are added.
	 */
	protected SubmissionSetClientDto objSubmissionSet = null;
	
	/**
	 * addDocumentMetadata registers documents through objSrcSubmission.getDocuments(), not through
	 * this field.
	 */
	protected ArrayList<DocumentClientDto> objDocumentList = new ArrayList<DocumentClientDto> ();

	/**
	 * Leaves objSrcSubmission and objSubmissionSet null. The getSubmissionSetMetadata and
	 * getDocumentMetadata paths need neither of them.
	 */
	public XdsMetadata () throws Exception
	{
		
	}
	
	/**
	 * Wraps an existing submission instead of reading a CDA. A null argument gives a null
	 * submission set and an empty document list.
	 */
	public XdsMetadata (SourceSubmissionClientDto objSrcSubmission) throws Exception
	{
		this.objSrcSubmission = objSrcSubmission;
		// The submission set is shared with the wrapped submission. Documents added later refer to
		// this same object.
		this.objSubmissionSet = objSrcSubmission != null ? objSrcSubmission.getSubmissionSet () : null;
		// With a null submission, the field gets a new empty list so that later loops over it do
		// not meet null.
		this.objDocumentList = objSrcSubmission != null ? objSrcSubmission.getDocuments () : new ArrayList<DocumentClientDto> ();
	}
	
	/**
	 * Builds one submission for several CDA documents. Name, description, author and recipients of
	 * the submission set come from the first document only. A null or empty list throws before any
	 * state is set.
	 */
	public XdsMetadata (SpiritUserClientDto objUser, ArrayList<Document> objDocumentList) throws Exception
	{
		if (objDocumentList != null && objDocumentList.size () > 0)
		{
			this.objSrcSubmission = new SourceSubmissionClientDto ();
			// The submission set has to exist before the loop, because addDocumentMetadata copies
			// objSubmissionSet into each document.
			this.objSubmissionSet = getSubmissionSet (objUser, objDocumentList.get (0));
			this.objSrcSubmission.setSubmissionSet (objSubmissionSet);
			this.objDocumentList = new ArrayList<DocumentClientDto> ();
			this.objSrcSubmission.setDocuments (this.objDocumentList);
			// Each document gets its own UUID and its own DocumentClientDto and is appended to the
			// submission in list order.
			for (Document xmlCDA : objDocumentList)
			{
				addDocumentMetadata (xmlCDA);
			}
		}
		else
		{
			// Thrown for both a null list and an empty list.
			throw new Exception ("No CDA Documents for creating Metadata available.");
		}
	}

	/**
	 * Single-document form with caller-supplied codes. The content type code selects the
	 * submission set contentTypeCode. The practice setting, facility, format and class codes go
	 * into the document entry.
	 */
	public XdsMetadata (SpiritUserClientDto objUser, Document xmlCDA, String strPracticeSettingCode, String strHealthcareFacilityTypeCode, String strFormatCode, String strClassCode, String strContentTypeCode) throws Exception
	{
		if (xmlCDA == null)
		{
			throw new Exception ("CDA Document is NULL.");
		}
		this.objSrcSubmission = new SourceSubmissionClientDto ();
		// An empty or null content type code makes getDtoCode return null, so the submission set
		// then has no contentTypeCode.
		this.objSubmissionSet = getSubmissionSet (objUser, xmlCDA, strContentTypeCode);
		this.objSrcSubmission.setSubmissionSet (objSubmissionSet);
		this.objDocumentList = new ArrayList<DocumentClientDto> ();
		this.objSrcSubmission.setDocuments (objDocumentList);
		// The five-argument addDocumentMetadata runs the plain CDA extraction first and then
		// applies the given codes on top.
		addDocumentMetadata (xmlCDA, strPracticeSettingCode, strHealthcareFacilityTypeCode, strFormatCode, strClassCode);
	}
	
	/**
	 * Same as the previous constructor, but it also links the new entry to objParentDoc with the
	 * given relationship. See the seven-argument addDocumentMetadata.
	 */
	public XdsMetadata (SpiritUserClientDto objUser, Document xmlCDA, String strPracticeSettingCode, String strHealthcareFacilityTypeCode, String strFormatCode, String strClassCode, String strContentTypeCode, DocumentClientDto objParentDoc, String strParentDocumentRelationship) throws Exception
	{
		if (xmlCDA == null)
		{
			throw new Exception ("CDA Document is NULL.");
		}
		this.objSrcSubmission = new SourceSubmissionClientDto ();
		this.objSubmissionSet = getSubmissionSet (objUser, xmlCDA, strContentTypeCode);
		this.objSrcSubmission.setSubmissionSet (objSubmissionSet);
		this.objDocumentList = new ArrayList<DocumentClientDto> ();
		this.objSrcSubmission.setDocuments (objDocumentList);
		// When the parent has no UUID yet, one is created on objParentDoc itself, so the caller's
		// object is modified.
		addDocumentMetadata (xmlCDA, strPracticeSettingCode, strHealthcareFacilityTypeCode, strFormatCode, strClassCode, objParentDoc, strParentDocumentRelationship);
	}
	
	public SourceSubmissionClientDto getSrcSubmission ()
	{
		return objSrcSubmission;
	}

	public void setSrcSubmission (SourceSubmissionClientDto objSrcSubmission)
	{
		this.objSrcSubmission = objSrcSubmission;
	}

	/**
	 * Builds a submission set from the user instead of a CDA. The single author gets the XON of
	 * the user's login organisation and the XCN of the user. objUser must not be null because it
	 * is dereferenced first, and a null login organisation throws in getAuthorInstitution.
	 */
	public SubmissionSetClientDto getSubmissionSet (SpiritUserClientDto objUser, String strPatientId, String strName, String strDescription, String strContentTypeCode, String strLanguageCode) throws Exception
	{
		// get Assignee Institution
		SpiritOrganisationClientDto objOrg = objUser.getLoginOrganisation ();

		// Patient id, name and description are stored exactly as given, without checks.
		SubmissionSetClientDto objSubmissionSet = new SubmissionSetClientDto ();
		objSubmissionSet.setPatientId (strPatientId);
		objSubmissionSet.setName (strName);
		objSubmissionSet.setDescription (strDescription);
		ArrayList<AuthorMetadataClientDto> authors = new ArrayList<AuthorMetadataClientDto> ();
		AuthorMetadataClientDto author = new AuthorMetadataClientDto ();
		// getAuthorInstitution(SpiritOrganisationClientDto) returns a one-element list. The
		// element is null when the organisation has no name.
		author.setInstitution (getAuthorInstitution (objOrg));
		author.setPerson (getAuthorPerson (objUser));
		authors.add (author);
		objSubmissionSet.setAuthor (authors);
		// Lookup in the ContentTypeCodes scheme set. An unknown code throws; a null or empty code
		// yields null.
		objSubmissionSet.setContentTypeCode (getContentTypeCode (strContentTypeCode, strLanguageCode));
		
		return objSubmissionSet;
	}
	
	/**
	 * Reads the whole submission set from the CDA header. It uses one author entry: all author
	 * institutions, the first author person, and the first role, specialty and mailto telecom
	 * found. Each of these is set only when present.
	 */
	private SubmissionSetClientDto getSubmissionSet (SpiritUserClientDto objUser, Document xmlCDA, String strContentTypeCode) throws Exception
	{
		SubmissionSetClientDto objSubmissionSet = new SubmissionSetClientDto ();
		// The CDA title becomes the name. A missing title only logs a warning and leaves the name
		// as returned.
		objSubmissionSet.setName (getSubmissionSetName (xmlCDA.getDocumentElement ()));
		objSubmissionSet.setDescription (getSubmissionSetDescription (xmlCDA.getDocumentElement ()));
		ArrayList<AuthorMetadataClientDto> authors = new ArrayList<AuthorMetadataClientDto> ();
		AuthorMetadataClientDto author = new AuthorMetadataClientDto ();
		author.setInstitution (getAuthorInstitution (xmlCDA.getDocumentElement ()));
		// Only the first XCN is used. Further authors and authoring devices in the CDA are dropped
		// here.
		List<String> personList = getAuthorPerson (xmlCDA.getDocumentElement ());
		if (personList != null && personList.size () != 0)
			author.setPerson (personList.get (0));
		
		// Role and specialty each hold at most one code: the first functionCode and the first
		// assignedAuthor code found.
		ArrayList<String> roleList = getAuthorRole (xmlCDA.getDocumentElement ());
		if (roleList != null && roleList.size () != 0)
			author.setRole (roleList);
		ArrayList<String> specialtyList = getAuthorSpecialty (xmlCDA.getDocumentElement ());
		if (specialtyList != null && specialtyList.size () != 0)
			author.setSpecialty (specialtyList);
		ArrayList<String> telecomList = getAuthorInstitutionMail(xmlCDA.getDocumentElement ());
		if (telecomList != null && telecomList.size () != 0)
			author.setTelecommunication (telecomList);
		authors.add (author);
		objSubmissionSet.setAuthor (authors);
		// get languageCode
		String strLanguageCode = Translation.getLanguageFromLocale (getLanguageCode (xmlCDA.getDocumentElement ()));
		// The CDA locale goes through Translation.getLanguageFromLocale before the lookup. This
		// differs from getDocumentMetadata, which passes the raw locale such as de-AT.
		objSubmissionSet.setContentTypeCode (getContentTypeCode (strContentTypeCode, strLanguageCode));
		// Null when the CDA has no intendedRecipient that has both a person and an organisation.
		objSubmissionSet.setIntendedRecipient (getIntendedRecipient (xmlCDA.getDocumentElement ()));
		
		return objSubmissionSet;
	}
	
	/**
	 * Multi-document variant. It sets no content type code, role, specialty or telecom. An author
	 * entry is added only when the CDA yields an institution or a person.
	 */
	private SubmissionSetClientDto getSubmissionSet (SpiritUserClientDto objUser, Document xmlCDA) throws Exception
	{
		SubmissionSetClientDto objSubmissionSet = new SubmissionSetClientDto ();
		objSubmissionSet.setName (getSubmissionSetName (xmlCDA.getDocumentElement ()));
		objSubmissionSet.setDescription (getSubmissionSetDescription (xmlCDA.getDocumentElement ()));
		ArrayList<String> authorInstitutions = getAuthorInstitution (xmlCDA.getDocumentElement ());
		List<String> authorPersons = getAuthorPerson (xmlCDA.getDocumentElement ());
		// The author entry is skipped only when both readers return null, which they do when no
		// author yields a usable value.
		if (getAuthorInstitution (xmlCDA.getDocumentElement ()) != null || getAuthorPerson(xmlCDA.getDocumentElement ()) != null)
		{
			ArrayList<AuthorMetadataClientDto> authors = new ArrayList<AuthorMetadataClientDto> ();
			AuthorMetadataClientDto author = new AuthorMetadataClientDto ();
			if (authorInstitutions != null)
			{
				author.setInstitution (authorInstitutions);
			}
			if (authorPersons != null)
			{
				// Only the first author XCN is kept, as in the other submission set builders.
				author.setPerson (authorPersons.get (0));
			}
			authors.add (author);
			objSubmissionSet.setAuthor (authors);
		}
		// Recipients come from the first document only, like the rest of this set.
		objSubmissionSet.setIntendedRecipient (getIntendedRecipient (xmlCDA.getDocumentElement ()));
		
		return objSubmissionSet;
	}
	
	/**
	 * With no content type code, the content type is derived from the CDA code element. With no
	 * submission time, the CDA effectiveTime is used. With no source id, the patient id is stored
	 * through the source id branch.
	 */
	public SubmissionSetMetadata getSubmissionSetMetadata (Element elemClinicalDocument, String strPatientID) throws Exception
	{
		return getSubmissionSetMetadata (elemClinicalDocument, null, strPatientID, null, null);
	}
	
	/**
	 * The boolean argument is not passed on. The call is the same as the four-argument form
	 * without a submission time.
	 */
	public SubmissionSetMetadata getSubmissionSetMetadata (Element elemClinicalDocument, String strContentTypeCode, String strPatientID, boolean isUrnOidOrganizationID) throws Exception
	{
		return getSubmissionSetMetadata (elemClinicalDocument, strContentTypeCode, strPatientID, null, null);
	}
	
	public SubmissionSetMetadata getSubmissionSetMetadata (Element elemClinicalDocument, String strContentTypeCode, String strPatientID, String strSubmissionTime) throws Exception
	{
		return getSubmissionSetMetadata (elemClinicalDocument, strContentTypeCode, strPatientID, strSubmissionTime, null);
	}
	
	/**
	 * Builds the library SubmissionSetMetadata. The CDA must have at least one author institution
	 * and one author person, or it throws. Only the first person is used. Submission time and
	 * content type come from the arguments when they are non-empty, and from the CDA otherwise.
	 */
	public SubmissionSetMetadata getSubmissionSetMetadata (Element elemClinicalDocument, String strContentTypeCode, String strPatientID, String strSubmissionTime, String sourceId) throws Exception
	{
		if (elemClinicalDocument == null)
		{
			throw new Exception ("Error: CDA Document is NULL.");
		}

		SubmissionSetMetadata objSubSetMetadata = new SubmissionSetMetadata ();
		// A null or empty sourceId is not set. Instead a warning is logged and the patient id is
		// set here; it is set again further down in both cases.
		if (sourceId != null && !sourceId.equals (""))
		{
			objSubSetMetadata.setSourceID (sourceId);
		}
		else
		{
			sysLog.warn ("XDS SourceID is null, setting patient ID as this was previously set here...");
			objSubSetMetadata.setPatientID (strPatientID);
		}
		// authorInstitution is required in submissionSet.author
		ArrayList<String> objAuthorInstitutionList = getAuthorInstitution (elemClinicalDocument);
		// getAuthorInstitution returns null instead of an empty list, so the null test is the case
		// that normally fires.
		if (objAuthorInstitutionList == null || objAuthorInstitutionList.isEmpty () == true)
		{
			throw new Exception ("No required author institution information available in ClinicalDocument.");
		}
		else
		{
			// authorPerson is required in submissionSet.author
			ArrayList<String> objAuthorList = getAuthorPerson (elemClinicalDocument);
			// getAuthorPerson also returns null when it finds nothing. It throws outright when an
			// author has no assignedAuthor.
			if (objAuthorList == null || objAuthorList.size () <= 0)
			{
				throw new Exception ("No required author information available in ClinicalDocument.");
			}

			else
			{
				// With two authors, for example a person and a device, only the first XCN in
				// document order reaches the metadata.
				String strAuthor = objAuthorList.get (0);

				List <AuthorMetadata> authors = new ArrayList<AuthorMetadata> ();
				// All distinct institutions found in the CDA go with this single person. The third
				// constructor argument is passed as null.
				AuthorMetadata author = new AuthorMetadata (objAuthorInstitutionList, strAuthor, null);
				authors.add (author);
				objSubSetMetadata.setAuthor (authors);

				objSubSetMetadata.setDescription (getSubmissionSetDescription (elemClinicalDocument));

				// Converts the recipient DTOs one to one. A null list stays null, so the metadata
				// has no recipients.
				objSubSetMetadata.setIntendedRecipients (convertIntendedRecipientArrayList2Array (getIntendedRecipient (elemClinicalDocument)));

				objSubSetMetadata.setName (getSubmissionSetName (elemClinicalDocument));

				// Set in both sourceId branches, so the patient id is always present in the
				// result.
				objSubSetMetadata.setPatientID (strPatientID);

				// An explicit time is normalised through DateTimeUtilities.convertDateTimeToUTC_0.
				// Without one, getCreationTime reads effectiveTime and throws if the CDA has none.
				if (strSubmissionTime != null && !strSubmissionTime.equals (""))
				{
					objSubSetMetadata.setSubmissionTime (DateTimeUtilities.convertDateTimeToUTC_0 (strSubmissionTime));
				}
				else
				{
					// use value from cda
					objSubSetMetadata.setSubmissionTime (getCreationTime (elemClinicalDocument));
				}

				// get languageCode
				String strLanguageCode = Translation.getLanguageFromLocale (getLanguageCode (elemClinicalDocument));
				
				// A given code is looked up in ContentTypeCodes. Otherwise
				// getContentTypeCode(Element, …) copies the CDA code triple, or maps the code
				// through the ClassCodes scheme set when displayName or codeSystem is missing.
				if (strContentTypeCode != null && !strContentTypeCode.equals (""))
				{
					objSubSetMetadata.setContentTypeCode (convertIHEClassification (getContentTypeCode (strContentTypeCode, strLanguageCode)));
				}
				else
				{
					objSubSetMetadata.setContentTypeCode (getContentTypeCode (elemClinicalDocument, strLanguageCode));
				}

				return objSubSetMetadata;

			}

		}
		
		
	}
	
	/**
	 * Convenience form with no parent document, no reference ids and no custom slot.
	 */
	public DocumentMetadata getDocumentMetadata (Element elemClinicalDocument, String strPracticeSettingCode, String strHealthcareFacilityTypeCode, String strFormatCode, String strClassCode, String strPatientID, String strSourceRecordTargetID) throws Exception
	{
		return getDocumentMetadata (elemClinicalDocument, strPracticeSettingCode, strHealthcareFacilityTypeCode, strFormatCode, strClassCode, null, null, strPatientID, strSourceRecordTargetID, null, null, null);
	}
	
	/**
	 * Builds the library DocumentMetadata. It generates a fresh entry UUID and reads uniqueId,
	 * name, first author, language, legal authenticator, type, confidentiality and creation time
	 * from the CDA. Class, practice setting, format and facility codes come from the arguments or
	 * the CDA as described below. Service events and times come from documentationOf, and the
	 * parent document is set last.
	 */
	public DocumentMetadata getDocumentMetadata (Element elemClinicalDocument, String strPracticeSettingCode, String strHealthcareFacilityTypeCode, String strFormatCode, String strClassCode, String strParentDocumentUUID, String strParentDocumentRelation, String strPatientID, String strSourceRecordTargetID, List<String> objReferenceIdList, String customSlot, String customSlotValue) throws Exception
	{
		if (elemClinicalDocument == null)
		{
			throw new Exception ("Error: CDA Document is NULL.");
		}

		DocumentMetadata objDocMetadata = new DocumentMetadata ();
		// The patient id and the source record target id are both taken as given. The latter also
		// feeds the PID-3 entry built by getPatientInfo.
		objDocMetadata.setPatientID (strPatientID);
		objDocMetadata.setSourceRecordTargetID (strSourceRecordTargetID);
		// Throws when the CDA has no recordTarget/patientRole. The document metadata therefore
		// cannot be built for such a CDA.
		objDocMetadata.setSourceRecordTargetInfo (getPatientInfo (elemClinicalDocument, strSourceRecordTargetID));
		// A new random URN on every call, so two calls for the same CDA give two different entry
		// UUIDs.
		objDocMetadata.setUUID (createUUID ());
		// Throws when the CDA id element has no extension attribute.
		objDocMetadata.setUniqueID (getUniqueId (elemClinicalDocument));

		objDocMetadata.setName (getDocumentName (elemClinicalDocument));

		objDocMetadata.setDescription (getDocumentDescription (elemClinicalDocument));

		List <AuthorMetadata> authors = new ArrayList<AuthorMetadata> ();
		// Unlike the submission set path, an author list is accepted here without an institution.
		// getAuthorInstitution may return null, and that null is passed into AuthorMetadata.
		ArrayList<String> objAuthorList = getAuthorPerson (elemClinicalDocument);
		if (objAuthorList == null)
		{
			throw new Exception ("No required author information available in ClinicalDocument.");
		}
		AuthorMetadata author = new AuthorMetadata (getAuthorInstitution (elemClinicalDocument), objAuthorList.get (0), null);
		authors.add (author);
		objDocMetadata.setAuthor (authors);

		// get languageCode
		String strLanguageCode = getLanguageCode (elemClinicalDocument);
		// A locale written with a three-letter country code, de-AUT, is normalised to de-AT. That
		// form is then used for every code lookup below and stored as languageCode.
		if (strLanguageCode == null)
		{
			strLanguageCode = "de-AT";
		}
		else if (strLanguageCode.equals ("de-AUT"))
		{
			strLanguageCode = "de-AT";
		}
		objDocMetadata.setLanguageCode (strLanguageCode);

		objDocMetadata.setLegalAuthenticator (getLegalAuthenticator (elemClinicalDocument));

		// The type code comes from the translation child of the CDA code if there is one, and from
		// the code itself otherwise. It is looked up in TypeCodes when displayName or codeSystem
		// is missing.
		objDocMetadata.setTypeCode (convertIHEClassification (getTypeCodeFromCDA (elemClinicalDocument, strLanguageCode)));

		// Always a one-element list. The element is the CDA triple, or the lookup result, which is
		// null when the code attribute is empty.
		objDocMetadata.setConfidentialityCode (convertIHEClassificationArrayList2Array (getConfidentialityCode (elemClinicalDocument, strLanguageCode)));

		// The same constant text/xml is passed for both MimeType arguments.
		objDocMetadata.setMimeType (new MimeType (getMimeType (), getMimeType ()));

		objDocMetadata.setCreationTime (getCreationTime (elemClinicalDocument));

		objDocMetadata.setReferenceIdList (objReferenceIdList);
		
		// The custom slot is added only when both the slot name and its value are non-null. Empty
		// strings are still added.
		if (customSlot != null && customSlotValue != null)
		{
			objDocMetadata.addCustomSlot (customSlot, customSlotValue);
		}
		
		// A given class code takes precedence over the CDA. The CDA fallback returns an empty
		// IHEClassification, not null, when the CDA code attribute is empty.
		if (strClassCode != null && !strClassCode.equals (""))
		{
			objDocMetadata.setClassCode (convertIHEClassification (getClassCode (strClassCode, strLanguageCode)));
		}
		else
		{
			objDocMetadata.setClassCode (getClassCodeFromCDA (elemClinicalDocument, strLanguageCode));
		}
		// Passing true makes a failed scheme-set lookup return null instead of throwing. The
		// argument code can then still be used.
		IHEClassificationClientDto objPracticeSettingCode = getPracticeSettingCodeFromCDA (elemClinicalDocument, strLanguageCode, true);
		if (objPracticeSettingCode != null)
		{
			objDocMetadata.setPracticeSettingCode (convertIHEClassification (objPracticeSettingCode));
		}
		else
		{
			// With neither a CDA practice setting nor an argument, metadata creation fails. A
			// practiceSettingCode is therefore mandatory on this path.
			if (strPracticeSettingCode == null || strPracticeSettingCode.equals (""))
			{
				throw new Exception ("No practiceSettingCode to set.");
			}
			else
			{
				objDocMetadata.setPracticeSettingCode (convertIHEClassification (getPracticeSettingCode (strPracticeSettingCode, strLanguageCode)));
			}
		}

		// Without an argument, the format code is read from the formatCode element in the
		// urn:hl7-at:v3 namespace. It is null when that element is absent.
		if (strFormatCode != null && !strFormatCode.equals (""))
		{
			objDocMetadata.setFormatCode (convertIHEClassification (getFormatCode (strFormatCode, strLanguageCode)));
		}
		else
		{
			objDocMetadata.setFormatCode (getFormatCodeFromCDA (elemClinicalDocument));
		}

		// The healthcare facility code comes only from the argument. The CDA is never consulted
		// for it, and an empty argument leaves it unset.
		if (strHealthcareFacilityTypeCode != null && !strHealthcareFacilityTypeCode.equals (""))
		{
			objDocMetadata.setHealthcareFacilityCode (convertIHEClassification (getHealthcareFacilityTypeCode (strHealthcareFacilityTypeCode, strLanguageCode)));
		}

		// The event source depends on the type code. A lab report gets all serviceEvents plus
		// notifiable-condition codes. A BPPC document gets only serviceEvents carrying the fixed
		// template id. Every other type gets all serviceEvents.
		if (objDocMetadata.getTypeCode () != null && objDocMetadata.getTypeCode ().getNodeRepresentation ().equals (strLabTypeCode) == true)
		{
			setServiceEvents (objDocMetadata, elemClinicalDocument, null);
			// Lab codes are appended after the serviceEvent codes, so the serviceEvent codes come
			// first. Duplicates are not removed.
			List<IHEClassification> objLabServiceEventList = convertIHEClassificationArrayList2Array (getLabServiceEvents (elemClinicalDocument));
			if (objLabServiceEventList != null && objLabServiceEventList.size () > 0)
			{
				// The append goes into the list already stored on the metadata. A new list is
				// stored only when there were no serviceEvent codes.
				if (objDocMetadata.getEventCode () != null && objDocMetadata.getEventCode ().size () > 0)
				{
					objDocMetadata.getEventCode ().addAll (objLabServiceEventList);
				}
				else
				{
					objDocMetadata.setEventCode (objLabServiceEventList);
				}
			}
		}
		else if (objDocMetadata.getTypeCode () != null && objDocMetadata.getTypeCode ().getNodeRepresentation ().equals (strBPPCTypeCode) == true)
		{
			// Only serviceEvents whose templateId root equals this id contribute codes and times.
			setServiceEvents (objDocMetadata, elemClinicalDocument, "1.3.6.1.4.1.19376.1.5.3.1.2.6");
		}
		else
		{
			setServiceEvents (objDocMetadata, elemClinicalDocument, null);
		}
		// An empty event list is turned into null, so the metadata carries no eventCode instead of
		// an empty one.
		if (objDocMetadata.getEventCode () != null && objDocMetadata.getEventCode ().isEmpty () == true)
		{
			objDocMetadata.setEventCode (null);
		}

		// optional
		String[] strServiceTimeArray = getServiceTime (elemClinicalDocument);
		// getServiceTime returns either null or a two-slot array. When the first documentationOf
		// has a serviceEvent effectiveTime, its low/high, or its single value, replaces the range
		// that setServiceEvents computed.
		if (strServiceTimeArray != null && strServiceTimeArray.length==2)
		{
			objDocMetadata.setServiceStartTime (DateTimeUtilities.convertDateTimeToUTC_0 (strServiceTimeArray[0]));
			objDocMetadata.setServiceStopTime (DateTimeUtilities.convertDateTimeToUTC_0 (strServiceTimeArray[1]));
		}

		// Runs last. It changes the metadata only when both the parent UUID and the relation are
		// non-empty.
		setParentDocument (objDocMetadata, strParentDocumentUUID, strParentDocumentRelation);

		return objDocMetadata;
	}
	
	/**
	 * Requires a non-empty parent UUID and a non-empty relation. If either is missing, the
	 * metadata stays unchanged and nothing is logged.
	 */
	public void setParentDocument (DocumentMetadata objDocMetadata, String strParentDocumentUUID, String strParentDocumentRelation) throws Exception
	{
		if (strParentDocumentUUID != null && !strParentDocumentUUID.equals ("") && strParentDocumentRelation != null && !strParentDocumentRelation.equals (""))
		{
			objDocMetadata.setParentDocumentID (strParentDocumentUUID);
			objDocMetadata.setParentDocumentRelationship (strParentDocumentRelation);
			sysLog.info ("** ParentDocument UUID: " + strParentDocumentUUID + "\n** Relation: " + strParentDocumentRelation);
		}
	}
	
	/**
	 * Copies organisation, person and INet of each DTO into the library IntendedRecipient type,
	 * keeping the order. Null input gives null, and an empty list gives an empty list.
	 */
	private List<IntendedRecipient> convertIntendedRecipientArrayList2Array (ArrayList<IntendedRecipientClientDto> objList) throws Exception
	{
		if (objList == null)
		{
			return null;
		}
		
		List<IntendedRecipient> recipient = new ArrayList<IntendedRecipient> ();
		for (int i=0; i<objList.size (); i++)
		{
			IntendedRecipientClientDto objIntendedRecipient = objList.get (i);
			recipient.add (new IntendedRecipient(objIntendedRecipient.getOrganisation(), objIntendedRecipient.getPerson(), objIntendedRecipient.getINet()));
		}
		
		return recipient;
	}
	
	/**
	 * Converts element by element. A null list gives null, and a null element becomes a null entry
	 * through convertIHEClassification.
	 */
	private List<IHEClassification> convertIHEClassificationArrayList2Array (ArrayList<IHEClassificationClientDto> objList) throws Exception
	{
		if (objList == null)
		{
			return null;
		}
		
		List<IHEClassification> classificationList = new ArrayList<IHEClassification> ();
		for (int i=0; i<objList.size (); i++)
		{
			IHEClassificationClientDto objClassificationDto = objList.get (i);
			classificationList.add (convertIHEClassification (objClassificationDto));
		}
		
		return classificationList;
	}
	
	/**
	 * Maps node representation and value directly and turns the schema array into a list. A null
	 * DTO gives null.
	 */
	private static IHEClassification convertIHEClassification (IHEClassificationClientDto objClassificationDto)
	{
		if (objClassificationDto != null)
		{
			// convertStringArrayToList returns null for a null schema array, so the classification
			// then has a null schema list.
			return new IHEClassification (objClassificationDto.getNodeRepresentation(), objClassificationDto.getValue(), convertStringArrayToList(objClassificationDto.getSchema()));
		}
		
		return null;
	}
	
	/**
	 * Builds a folder DTO with the given name, description and codes, flagged for creation.
	 */
	private FolderClientDto getFolder (String strName, String strDescription, ArrayList<IHEClassificationClientDto> objCodeList) throws Exception
	{
		FolderClientDto objFolder = new FolderClientDto ();
		objFolder.setName (strName);
		objFolder.setDescription (strDescription);
		objFolder.setCodeList (objCodeList);
		objFolder.setCreateFolder (true);
		return objFolder;
	}
	
	/** Add DocumentMetadata with setting all values from SubmissionSetMetadata **/
	public DocumentClientDto addDocumentMetadata (Document xmlCDA, String strPracticeSettingCode, String strHealthcareFacilityTypeCode, String strFormatCode, String strClassCode, DocumentClientDto objParentDoc, String strParentDocumentRelation) throws Exception
	{
		// The plain CDA extraction and the code overrides run first. Linking to the parent happens
		// only afterwards, so the parent fields are never overwritten by those steps.
		DocumentClientDto objDoc = addDocumentMetadata (xmlCDA, strPracticeSettingCode, strHealthcareFacilityTypeCode, strFormatCode, strClassCode);
		if (objParentDoc != null && strParentDocumentRelation != null && !strParentDocumentRelation.equals (""))
		{
			// A parent without a UUID gets a new URN UUID and a generated OID uniqueId on the
			// caller's object. The child can then refer to it within the same submission.
			if (objParentDoc.getUUID () == null || objParentDoc.getUUID ().equals (""))
			{
				objParentDoc.setUUID (createUUID ());
				objParentDoc.setUniqueId (CdaUtilities.generateOID ());
			}
			// The child stores both the parent UUID and the parent object. The parent id is read
			// back from the parent, whether it was just created or already existed.
			objDoc.setParentDocumentId (objParentDoc.getUUID ());
			objDoc.setParentDocument (objParentDoc);
			objDoc.setParentDocumentRelationShip (strParentDocumentRelation);
		}
		
		return objDoc;
	}

	/** Add DocumentMetadata with setting all values from SubmissionSetMetadata **/
	public DocumentClientDto addDocumentMetadata (Document xmlCDA, String strPracticeSettingCode, String strHealthcareFacilityTypeCode, String strFormatCode, String strClassCode) throws Exception
	{
		// All fields first come from the CDA, and the document is registered in the submission.
		// The statements below then replace codes on that already registered object.
		DocumentClientDto objDoc = addDocumentMetadata (xmlCDA);
		// get languageCode
		String strLanguageCode = objDoc.getLanguageCode ();
		
		//TypeCode is set in addDocumentMetadata(xmlCDA)
		
		if (objDoc.getPracticeSettingCode () == null)
		{
			objDoc.setPracticeSettingCode (getPracticeSettingCode (strPracticeSettingCode, strLanguageCode));
		}
		
		// The healthcare facility code is always taken from the parameter; given format and class
		// codes replace the values read from the CDA.
		objDoc.setHealthcareFacilityCode (getHealthcareFacilityTypeCode (strHealthcareFacilityTypeCode, strLanguageCode));
		// Format and class codes from the arguments replace the values read from the CDA. Empty
		// arguments leave the CDA values in place.
		if (strFormatCode != null && !strFormatCode.equals (""))
		{
			objDoc.setFormatCode (getFormatCode (strFormatCode, strLanguageCode));
		}
		if (strClassCode != null && !strClassCode.equals (""))
		{
			objDoc.setClassCode (getClassCode (strClassCode, strLanguageCode));
		}
		
		return objDoc;
	}
	
	/** Add DocumentMetadata with setting all values from SubmissionSetMetadata **/
	public DocumentClientDto addDocumentMetadata (Document xmlCDA) throws Exception
	{
		// Thrown before any state changes. Nothing is added to the submission in that case.
		if (xmlCDA == null)
		{
			throw new Exception ("CDA Document is NULL.");
		}
		
		DocumentClientDto objDoc = new DocumentClientDto ();
		
		// Each entry gets a new random URN UUID. It differs from uniqueId, which comes from the
		// CDA id extension.
		objDoc.setUUID (createUUID ());
		
		// Throws when the CDA id has no extension. The entry is then not created.
		objDoc.setUniqueId (getUniqueId (xmlCDA.getDocumentElement ()));
		
		// Throws when effectiveTime is missing. A value of at most 14 characters that fails UTC
		// conversion is kept as written.
		objDoc.setCreationTime (getCreationTime (xmlCDA.getDocumentElement ()));
		
		// bytes ...
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
        // The stored bytes are the serialised DOM as it is at this point. Later changes to xmlCDA
        // are not reflected in the entry.
        new XmlSerializer ().serialize (xmlCDA, out);
        objDoc.setBytes (out.toByteArray());
		
		objDoc.setName (getDocumentName (xmlCDA.getDocumentElement ()));
		
		objDoc.setDescription (getDocumentDescription (xmlCDA.getDocumentElement ()));
		
		ArrayList<AuthorMetadataClientDto> authors = new ArrayList<AuthorMetadataClientDto> ();
		AuthorMetadataClientDto author = new AuthorMetadataClientDto ();
		// All distinct author institutions found in the CDA go into the one author entry. The
		// value is null when none are found.
		author.setInstitution (getAuthorInstitution (xmlCDA.getDocumentElement ()));
		// Only the first XCN is used as the author person, as in the submission set builders.
		List<String> personList = getAuthorPerson (xmlCDA.getDocumentElement ());
		if (personList != null && personList.size () != 0)
			author.setPerson(personList.get (0));
		// Role, specialty and telecommunication are set only when a value was found. Each list
		// holds at most one entry.
		ArrayList<String> roleList = getAuthorRole (xmlCDA.getDocumentElement ());
		if (roleList != null && roleList.size () != 0)
			author.setRole (roleList);
		ArrayList<String> specialtyList = getAuthorSpecialty (xmlCDA.getDocumentElement ());
		if (specialtyList != null && specialtyList.size () != 0)
			author.setSpecialty (specialtyList);
		ArrayList<String> telecomList = getAuthorInstitutionMail(xmlCDA.getDocumentElement ());
		if (telecomList != null && telecomList.size () != 0)
			author.setTelecommunication (telecomList);
		authors.add (author);
		objDoc.setAuthor (authors);
		
		// This is the raw CDA locale, with de-AT as the default. Unlike getDocumentMetadata,
		// de-AUT is not rewritten here.
		String strLanguageCode = getLanguageCode (xmlCDA.getDocumentElement ());
		objDoc.setLanguageCode (strLanguageCode);
		// Legal Authenticator is only optional
		objDoc.setLegalAuthenticator (getLegalAuthenticator (xmlCDA.getDocumentElement ()));
		// The type code is read before the service events because the lab and BPPC branches below
		// test its node representation.
		objDoc.setTypeCode (getTypeCodeFromCDA (xmlCDA.getDocumentElement (), strLanguageCode));
		// The result is always a one-element list. Its element is null when the CDA
		// confidentialityCode has an empty code.
		objDoc.setConfidentialityCode (getConfidentialityCode (xmlCDA.getDocumentElement (), strLanguageCode));
		
		// The MIME type is always text/xml, because getMimeType returns that constant.
		objDoc.setMimeType (getMimeType ());
		// Passing false makes a failed asOrganizationPartOf lookup throw instead of returning
		// null, so an unknown code aborts the whole entry.
		objDoc.setPracticeSettingCode (getPracticeSettingCodeFromCDA (xmlCDA.getDocumentElement (), strLanguageCode, false));
		// The library classification is copied into the DTO form, and the schema list is turned
		// into a String array.
		IHEClassification cl = getFormatCodeFromCDA (xmlCDA.getDocumentElement ());
		if(cl != null) {
            IHEClassificationClientDto classification = new IHEClassificationClientDto();
			classification.setNodeRepresentation(cl.getNodeRepresentation());
            classification.setValue(cl.getValue());
            classification.setSchema((String[]) cl.getSchema().toArray(new String[0]));
			objDoc.setFormatCode(classification);
		}
		// Passes null as the language. When the CDA code lacks displayName or codeSystem, the
		// ClassCodes lookup therefore runs without a language.
		cl = getClassCodeFromCDA (xmlCDA.getDocumentElement (), null);
		if(cl != null) {
			
            IHEClassificationClientDto classification = new IHEClassificationClientDto();
			classification.setNodeRepresentation(cl.getNodeRepresentation());
            classification.setValue(cl.getValue());
            classification.setSchema((String[]) cl.getSchema().toArray(new String[0]));
			objDoc.setClassCode(classification);
		}
		
		// Same type-based choice of event source as in getDocumentMetadata. Lab codes are appended
		// after any serviceEvent codes.
		if (objDoc.getTypeCode () != null && objDoc.getTypeCode ().getNodeRepresentation ().equals (strLabTypeCode) == true)
		{
			setServiceEvents (objDoc, xmlCDA.getDocumentElement (), null);
			ArrayList<IHEClassificationClientDto> objLabServiceEventList = getLabServiceEvents (xmlCDA.getDocumentElement ());
			if (objLabServiceEventList != null && objLabServiceEventList.size () > 0)
			{
				if (objDoc.getEventCode () != null && objDoc.getEventCode ().size () > 0)
				{
					objDoc.getEventCode ().addAll (objLabServiceEventList);
				}
				else
				{
					objDoc.setEventCode (objLabServiceEventList);
				}
			}
		}
		else if (objDoc.getTypeCode () != null && objDoc.getTypeCode ().getNodeRepresentation ().equals (strBPPCTypeCode) == true)
		{
			// Only serviceEvents carrying this templateId root contribute event codes and service
			// times.
			setServiceEvents (objDoc, xmlCDA.getDocumentElement (), "1.3.6.1.4.1.19376.1.5.3.1.2.6");
		}
		else
		{
			setServiceEvents (objDoc, xmlCDA.getDocumentElement (), null);
		}
		// An empty event list becomes null, so the entry carries no eventCode.
		if (objDoc.getEventCode () != null && objDoc.getEventCode ().isEmpty () == true)
		{
			objDoc.setEventCode (null);
		}
		
		// optional
		String[] strServiceTimeArray = getServiceTime (xmlCDA.getDocumentElement ());
		// getServiceTime, when non-null, replaces the range computed by setServiceEvents with the
		// first documentationOf effectiveTime.
		if (strServiceTimeArray != null && strServiceTimeArray.length==2)
		{
			objDoc.setServiceStartTime (DateTimeUtilities.convertDateTimeToUTC_0 (strServiceTimeArray[0]));
			objDoc.setServiceStopTime (DateTimeUtilities.convertDateTimeToUTC_0 (strServiceTimeArray[1]));
		}

		// Null when the CDA setId has no value. Otherwise the list holds one setId reference.
		objDoc.setReferenceIdList (getELGAReferenceIdList (xmlCDA.getDocumentElement ()));
		
		// Null after the no-argument constructor. Otherwise it is the set built by the
		// constructors.
		objDoc.setSubmissionSet (this.objSubmissionSet);
		
		// Registers the entry only when there is a source submission. A null document list is
		// replaced by a new list containing just this entry.
		if (objSrcSubmission != null && objDoc != null)
		{
			if (objSrcSubmission.getDocuments () == null)
			{
				ArrayList<DocumentClientDto> documents = new ArrayList<DocumentClientDto> ();
				documents.add (objDoc);
				objSrcSubmission.setDocuments (documents);
			}
			else
			{
				objSrcSubmission.getDocuments ().add (objDoc);
			}
		}

		return objDoc;
	}
	
	/**
	 * Turns the CDA setId into one XDS reference id of the form
	 * extension^^^&root&ISO^urn:elga:iti:xds:2014:ownDocument_setId. Every version of a document
	 * shares its setId, so they share this reference.
	 */
	public static ArrayList<String> getELGAReferenceIdList (Element elemClinicalDocument) throws Exception
	{
		ArrayList<String> objReferenceIdList = null;
		
		//get UUID from id-element
		//<setId root="5d4e146d-3a41-4548-a165-7c972ef5f597" extension="16a0b7cf-5571-4225-b9d9-7681433192c0"/>
		Element elemId = XmlInspector.getSpecificElementByName (elemClinicalDocument, "setId");
		// XmlInspector reads both attributes from the setId element it finds. Either one may be
		// missing.
		String strRoot = XmlInspector.getAttributeValue (elemId, "root");
		String strExtension = XmlInspector.getAttributeValue (elemId, "extension");
        Identifier objSetId = new Identifier(strRoot, strExtension);
		sysLog.debug ("SetId=" + objSetId);
		
		// For extension E and root R the reference is
		// E^^^&R&ISO^urn:elga:iti:xds:2014:ownDocument_setId. A missing part becomes an empty
		// string, and when hasValue reports false the method returns null.
		if (objSetId.hasValue () == true)
		{
			// setId is the same for all versions of one document
			String strReferenceId = (objSetId.getExtension ()!=null?objSetId.getExtension ():"") + "^^^&" + (objSetId.getRoot ()!=null?objSetId.getRoot ():"") + "&ISO" + "^urn:elga:iti:xds:2014:ownDocument_setId";
			// The list has exactly one entry when it is created.
			sysLog.debug ("getReferenceIdList: ReferenceId=" + strReferenceId);
			objReferenceIdList = new ArrayList<String> ();
			objReferenceIdList.add (strReferenceId);
		}
		
		return objReferenceIdList;
	}
	
	/** get uniqueId **/
	public static String getUniqueId (Element elemClinicalDocument) throws Exception
	{
		// Only the extension of the id element found is used as uniqueId. The root is ignored.
		Element elemId = XmlInspector.getSpecificElementByName (elemClinicalDocument, "id");
		String strExtension = XmlInspector.getAttributeValue (elemId, "extension");
		// Only a null extension throws. An empty extension is returned as it is.
		if (strExtension == null)
		{
			throw new Exception ("No id extension (uniqueID) attribute found!");
		}
		return strExtension;
	}
	
	/** Create a UUID in format: "urn:uuid:xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx" **/
	public static String createUUID () throws Exception
	{
		// Every call yields a new value, which is logged at info level.
		String uuid = CdaUtilities.generateUUID_URN ();
		sysLog.info ("** UUID: " + uuid);
		return uuid;
	}
	
	/** get creationTime **/
	private static String getCreationTime (Element elemClinicalDocument) throws Exception
	{
		// get effectiveTime (== creation time) in format yyyyMMddHHmmss
		String strCreationTime = XmlInspector.getAttributeValueFromChildByNameAndAttribute (elemClinicalDocument, "effectiveTime", "value");
		
		// The raw effectiveTime value is logged before any conversion.
		sysLog.debug ("** CreationTime: " + strCreationTime);
		
		// An empty or missing effectiveTime value is an error. Callers rely on creationTime being
		// present.
		if (strCreationTime != null && !strCreationTime.isEmpty ())
		{
			// Values longer than the 14 characters of yyyyMMddHHmmss, for example ones with a time
			// zone offset, are converted to UTC directly.
			if (strCreationTime.length () > 14)
			{
				return DateTimeUtilities.convertDateTimeToUTC_0 (strCreationTime);
			}
			else
			{
				// For values of at most 14 characters, a failed conversion is logged and the
				// unconverted text is returned. The document is still created in that case.
				try
				{
					return DateTimeUtilities.convertDateTimeToUTC_0 (strCreationTime);
				}
				catch (Exception e)
				{
					sysLog.error ("Error when try to convert CreationTime '" + strCreationTime + "' to UTC 0." , e);
					return strCreationTime;
				}
			}
		}
		else
		{
			// Reached for a null or empty effectiveTime value. The exception propagates to the
			// builder, which then fails.
			throw new Exception ("No CreationTime is set in CDA.");
		}
	}
	
	/** get intendedRecipient **/
	private ArrayList<IntendedRecipientClientDto> getIntendedRecipient (Element elemClinicalDocument) throws Exception
	{
		// Collects every intendedRecipient under informationRecipient. A recipient is kept only
		// when both the person XCN and the organisation XON are non-empty. The INet field is never
		// set here.
		ArrayList<IntendedRecipientClientDto> objIntendedRecipientList = new ArrayList<IntendedRecipientClientDto> ();
		ArrayList<Node> objIntendedRecipientNodeList = new ArrayList<Node> ();
		// The trailing false is passed through to XmlInspector. Found nodes are appended to the
		// list given as first argument.
		XmlInspector.getSpecificElementsByNameAndParent (objIntendedRecipientNodeList, elemClinicalDocument, "informationRecipient", "intendedRecipient", false);
		for (int i=0; i<objIntendedRecipientNodeList.size (); i++)
		{
			Element elemIntendedRecipient = (Element) objIntendedRecipientNodeList.get (i);
			Element elemId = XmlInspector.getSpecificElementByName (elemIntendedRecipient, "id");
			// The person data sits in an element named informationRecipient inside
			// intendedRecipient, and it is formatted together with that recipient's id.
			Element elemInformationRecipient = XmlInspector.getSpecificElementByName (elemIntendedRecipient, "informationRecipient");
			
			// informationRecipient = Person
			String strIntendedRecipient = getPersonXCNFormat (elemId, elemInformationRecipient);
			
			// receivedOrganization = Organization
			Element elemOrg = XmlInspector.getSpecificElementByName ((Element) objIntendedRecipientNodeList.get (i), "receivedOrganization");
			// receivedOrganization becomes an XON string. The value is null when the organisation
			// has no name.
			String strOrg =  getOrganizationXONFormat (elemOrg);
			
			// A recipient with only a person, or only an organisation, is dropped silently.
			if (strIntendedRecipient != null && !strIntendedRecipient.equals ("") && strOrg != null && !strOrg.equals (""))
			{
				IntendedRecipientClientDto objIntendedRecipient = new IntendedRecipientClientDto ();
				objIntendedRecipient.setPerson (strIntendedRecipient);
				objIntendedRecipient.setOrganisation (strOrg);
				objIntendedRecipientList.add (objIntendedRecipient);
			
				sysLog.info ("** " + (i+1) + ". IntendedRecipient: \n");
				sysLog.info ("         - Organization: " + objIntendedRecipient.getOrganisation () + " \n");
				sysLog.info ("         - Name: " + objIntendedRecipient.getPerson () + " \n");
				sysLog.info ("         - INet: " + objIntendedRecipient.getINet () + " \n");
			}
		}
		
		// return null if objIntendedRecipientList is empty!!!
		if (objIntendedRecipientList.isEmpty () == false)
		{
			// An empty result is returned as null. Callers then leave intendedRecipient unset.
			return objIntendedRecipientList;
		}
		else
		{
			return null;
		}
	}
	
	/** get submissionSetName **/
	private String getSubmissionSetName (Element elemClinicalDocument) throws Exception
	{
		// The CDA title text is used as the submission set name.
		String strSubSetName = XmlInspector.getContentByElementName (elemClinicalDocument, "title");
		sysLog.info ("** SubmissionSetName: " + strSubSetName);
		
		// A missing title only produces a warning. The name is then stored as returned.
		if (strSubSetName == null || strSubSetName.equals (""))
		{
			sysLog.warn ("No title in CDA header found. Cannot set name of SubmissionSet Metadata.");
		}
		
		return strSubSetName;
	}
	
	/** get submissionSetDescription **/
	private String getSubmissionSetDescription (Element elemClinicalDocument) throws Exception
	{
		// The description is the title with a fixed prefix. For example, the title Discharge
		// Letter gives Description of Discharge Letter.
		String strSubSetDescription = "Description of " + XmlInspector.getContentByElementName (elemClinicalDocument, "title");
		sysLog.info ("** SubmissionSetDescription: " + strSubSetDescription);
		
		if (strSubSetDescription == null || strSubSetDescription.equals (""))
		{
			sysLog.warn ("No title in CDA header found. Cannot set description of SubmissionSet Metadata.");
		}
		
		return strSubSetDescription;
	}

	/** get patient demographics data of "source recordTarget" **/
	private List<String> getPatientInfo (Element elemClinicalDocument, String strSourceRecordTargetID) throws Exception
	{
		/**
		 * Patient-Name: elem<name><family>, elem<name><given>
		 * Geburtsdatum: elem<birthTime> +
		 * Geschlecht: elem<administrativeGenderCode code>
		 * Adresse: elem<addr><city><postalcode><streetAddressLine><country>
		 * Tel-Nr.: elem<telecom><uri "tel:...">
		 **/

		List<String> strPatientInfoList = new ArrayList<String> ();
		
		// get each record target
		Element elemPatientRole = XmlInspector.getSpecificElementByNameAndParent (elemClinicalDocument, "recordTarget", "patientRole", false);
		// Without recordTarget/patientRole no patient info can be built, so the method throws.
		if (elemPatientRole == null)
		{
			throw new Exception ("There is no element patientRole in recordTarget of CDA available.");
		}
		// The name element is the one under patient. Its parent element is then used as the
		// patient element for birthTime and gender.
		Element elemName = XmlInspector.getSpecificElementByNameAndParent (elemPatientRole, "patient", "name");
		Element elemAddr = XmlInspector.getSpecificElementByName (elemPatientRole, "addr");
		// read out data
		Element elemPatient = elemName != null ? (Element)elemName.getParentNode () : null;
		// When there is no name element, elemPatient is null, and these lookups get null as the
		// parent.
		Element elemBirthTime = XmlInspector.getSpecificElementByName (elemPatient, "birthTime");
		Element elemGiven = XmlInspector.getSpecificElementByName (elemName, "given");
		Element elemFamily = XmlInspector.getSpecificElementByName (elemName, "family");
		Element elemGender = XmlInspector.getSpecificElementByName (elemPatient, "administrativeGenderCode");
		String strGender = XmlInspector.getAttributeValue (elemGender, "code");
		String strBirthTime = XmlInspector.getAttributeValue (elemBirthTime, "value");
		// Only the first given element found is used. Missing name parts become empty strings and
		// not null.
		String strGivenName = elemGiven != null && elemGiven.getTextContent () != null ? elemGiven.getTextContent () : "";
		String strFamilyName = elemFamily != null && elemFamily.getTextContent () != null ? elemFamily.getTextContent () : "";
		// create PID elements
		if (strSourceRecordTargetID != null && !strSourceRecordTargetID.equals (""))
		{
			// Patient info entries use the form PID-n|value. The id is emitted only when the
			// caller supplied one.
			strPatientInfoList.add ("PID-3|" + strSourceRecordTargetID);
		}
		// PID-5 needs both family and given name. With family F and given G the entry is
		// PID-5|F^G.
		if ((strGivenName != null && !strGivenName.equals ("")) && (strFamilyName != null && !strFamilyName.equals ("")))
		{
			strPatientInfoList.add ("PID-5|" + strFamilyName + "^" + strGivenName);
		}
		if (strBirthTime != null && !strBirthTime.equals (""))
		{
			GregorianCalendar objCalendar = new GregorianCalendar ();
			// The CDA birthTime is parsed to a Date and rewritten by HAPI CommonDT.toHl7DTFormat.
			// The result is in HL7 v2 DT form.
			objCalendar.setTime (DateTimeUtilities.getDate (strBirthTime));
			// format: yyyyMMdd[HH[mm[ss]]]
			String strHL7BirthDate = CommonDT.toHl7DTFormat (objCalendar);
			// An unparseable birthTime fails in DateTimeUtilities.getDate before reaching this
			// line.
			strPatientInfoList.add ("PID-7|" + strHL7BirthDate);
		}
		if (strGender != null && !strGender.equals (""))
		{
			strPatientInfoList.add ("PID-8|" + strGender);
		}
		
		// The address element is searched under patientRole, not under patient.
		if (elemAddr != null)
		{
			Element elemCity = XmlInspector.getSpecificElementByName (elemAddr, "city");
			Element elemPostalCode = XmlInspector.getSpecificElementByName (elemAddr, "postalcode");
			Element elemStreet = XmlInspector.getSpecificElementByName (elemAddr, "streetAddressLine");
			Element elemCountry = XmlInspector.getSpecificElementByName (elemAddr, "country");
			Element elemState = XmlInspector.getSpecificElementByName (elemAddr, "state");
			String strCity = elemCity != null && elemCity.getTextContent () != null ? elemCity.getTextContent () : "";
			String strPostalCode = elemPostalCode != null && elemPostalCode.getTextContent () != null ? elemPostalCode.getTextContent () : "";
			String strStreet = elemStreet != null && elemStreet.getTextContent () != null ? elemStreet.getTextContent () : "";
			String strCountry = elemCountry != null && elemCountry.getTextContent () != null ? elemCountry.getTextContent () : "";
			String strState = elemState != null && elemState.getTextContent () != null ? elemState.getTextContent () : "";
			// One non-empty address part is enough. Missing parts become empty components in
			// PID-11.
			if ((strCity != null && !strCity.equals ("")) || (strPostalCode != null && !strPostalCode.equals (""))
				|| (strStreet != null && !strStreet.equals (""))	|| (strCountry != null && !strCountry.equals (""))|| (strState != null && !strState.equals ("")))
			{
				// The component order is street, empty other designation, city, state, postal
				// code, country. For example: street^^city^state^postal^country.
				strPatientInfoList.add ("PID-11|" + strStreet + "^^" + strCity + "^" + strState + "^" + strPostalCode + "^" + strCountry);
			}
		}
		
		// Every telecom under patientRole is examined. Only tel: URIs produce entries.
		ArrayList<Node> objTelecomList = new ArrayList<Node> ();
		XmlInspector.getSpecificElementsByName (objTelecomList, elemPatientRole, "telecom");
		if (objTelecomList != null && objTelecomList.isEmpty () == false)
		{
			for (Node objTelecom : objTelecomList)
			{
				String strValue = XmlInspector.getAttributeValue (objTelecom, "value");
				// mailto: and other schemes are skipped. One PID-13 entry is added per tel: value.
				if (strValue != null && strValue.startsWith ("tel:") == true)
				{
					// Every occurrence of tel: is removed. For example, tel:X becomes X.
					String strPhoneNumber = strValue.replace ("tel:", "");
					if (strPhoneNumber != null && !strPhoneNumber.equals (""))
					{
						strPatientInfoList.add ("PID-13|" + strPhoneNumber);
					}
				}
			}
		}
		
		// The entries are joined with newlines for the log only. The returned list is unchanged.
		String strOut = "";
		for (String strInfo : strPatientInfoList)
		{
			strOut += strInfo + "\n";
		}
		sysLog.info ("** Patient Info: " + strOut);
		
		return strPatientInfoList;
	}
	
	/** get patientId from CDA (first) **/
	public static String getPatientId (Document xmlCDA) throws Exception
	{
		// get patient from CDA
		Element elemPatient = XmlInspector.getSpecificElementByNameAndParent (xmlCDA.getDocumentElement (), "recordTarget", "patientRole", false);
		// A CDA without recordTarget/patientRole, or without an id under it, throws.
		if (elemPatient == null)
		{
			throw new Exception ("There is no element patientRole in recordTarget of CDA available.");
		}
		
		// The first id element under patientRole supplies the patient id.
		Element elemId = XmlInspector.getSpecificElementByName (elemPatient, "id");
		if (elemId == null)
		{
			throw new Exception ("There is no element id in patientRole of CDA available.");
		}
		
		String strPatientId = XmlInspector.getAttributeValue (elemId, "extension");
		// A missing or empty extension is only logged. The null or empty value is returned to the
		// caller.
		if (strPatientId == null || strPatientId.equals (""))
		{
			sysLog.error ("The element id of patientRole has no attribute extension. No PatientId is available.");
		}
		
		return strPatientId;
	}
	
	/** get author person from user **/
	protected String getAuthorPerson (SpiritUserClientDto objUser) throws Exception
	{
		// A null user throws before any formatting. The user is formatted through the IPerson
		// overload.
		if (objUser == null)
		{
			throw new Exception ("No User is given.");
		}
		return getPersonXCNFormat (objUser);
	}
	
	/** get author person **/
	public static ArrayList<String> getAuthorPerson (Document xmlCDA) throws Exception
	{
		// Convenience overload that starts at the document element.
		return getAuthorPerson (xmlCDA.getDocumentElement ());
	}
	
	/** get author person **/
	protected static ArrayList<String> getAuthorPerson (Element elemClinicalDocument) throws Exception
	{
		// For each author, both an assignedPerson and an assignedAuthoringDevice can contribute an
		// XCN. Values are kept in document order, duplicates are dropped, and null is returned
		// when nothing is found.
		ArrayList<String> objAuthorPersonList = new ArrayList<String> ();
		ArrayList<Node> objAuthorNodeList = new ArrayList<Node> ();
		XmlInspector.getSpecificElementsByName (objAuthorNodeList, elemClinicalDocument, "author");
		for (int i = 0; i < objAuthorNodeList.size (); i++)
		{
			// Any author without assignedAuthor aborts the whole read, even when other authors are
			// valid.
			Element elemAssignedAuthor = XmlInspector.getSpecificElementByName ((Element)objAuthorNodeList.get (i), "assignedAuthor");
			if (elemAssignedAuthor == null)
			{
				throw new Exception ("The element 'author' has no child element 'assignedAuthor'.");
			}
			// The same id element is used for the person and for the device of one author.
			Element elemId = XmlInspector.getSpecificElementByName (elemAssignedAuthor, "id");
			
			// author 1: assigned person
			Element elemAssignedPerson = XmlInspector.getSpecificElementByName (elemAssignedAuthor, "assignedPerson");
			// An author may have a person, a device, both or neither. Each one that gives a
			// non-empty XCN is added.
			if (elemAssignedPerson != null)
			{
				String strAuthorPerson = getPersonXCNFormat (elemId, elemAssignedPerson);
				if (strAuthorPerson != null && !strAuthorPerson.equals (""))
				{
					sysLog.info ("** " + (i+1) + ". AuthorPerson: " + strAuthorPerson);
					// List.contains compares the whole XCN strings. Two authors with identical id
					// and name collapse into one entry.
					if (objAuthorPersonList.contains (strAuthorPerson) == false)
					{
			        	objAuthorPersonList.add (strAuthorPerson);
					}
				}
			}
			// author 2: assigned authoring device
			Element elemAssignedAuthoringDevice = XmlInspector.getSpecificElementByName (elemAssignedAuthor, "assignedAuthoringDevice");
			// A device's XCN puts the model name and the software name in the name components. See
			// getDeviceXCNFormat.
			if (elemAssignedAuthoringDevice != null)
			{
				String strAuthoringDevice = getDeviceXCNFormat (elemId, elemAssignedAuthoringDevice);
				if (strAuthoringDevice != null && !strAuthoringDevice.equals (""))
				{
					sysLog.info ("** " + (i+1) + ". AuthoringDevice: " + strAuthoringDevice);
					if (objAuthorPersonList.contains (strAuthoringDevice) == false)
					{
			        	objAuthorPersonList.add (strAuthoringDevice);
					}
				}
			}
		}
		
		// Returns null instead of an empty list. Callers test for null.
		if (objAuthorPersonList.isEmpty () == false)
		{
			return objAuthorPersonList;
		}
		else
		{
			return null;
		}
	}
	
	/** get person in [XCN] format from a user or person object **/
	public static String getPersonXCNFormat (IPerson objPerson) throws Exception
	{
		// Builds an HL7 v2 XCN string from a person. It needs at least one of id, family name or
		// first given name, and returns null otherwise.
		String strPersonXCN = "";
		
		// Only the first value of each multi-valued attribute is used. The one exception is given
		// name, whose first two values fill XCN.2 and XCN.3.
		String strIdentifier = objPerson.getUid() != null && objPerson.getUid().length > 0 ? objPerson.getUid()[0] : ""; // id-element
		String strFamilyName = objPerson.getSurname() != null && objPerson.getSurname().length > 0 ? objPerson.getSurname()[0] : ""; // Family Name
		String strGivenName1 = objPerson.getGivenName() != null && objPerson.getGivenName().length > 0 ? objPerson.getGivenName()[0] : ""; // Given Name
		// A third or later given name is not included.
		String strGivenName2 = objPerson.getGivenName() != null && objPerson.getGivenName().length > 1 ? objPerson.getGivenName()[1] : ""; // Given Name
		String strSuffix = "";
		String strPrefix = objPerson.getTitle() != null && objPerson.getTitle().length > 0 ? objPerson.getTitle()[0] : ""; // Prefix (e.g. Dr.)
		
		// The OID of the login organisation becomes the assigning authority. It is an empty string
		// when the organisation or its OID is missing.
		String strAssigningAuthority = objPerson.getLoginOrganisation() != null && objPerson.getLoginOrganisation().getOid() != null ? objPerson.getLoginOrganisation().getOid() : "";
		
		// For uid 123, surname Doe, given Jane, title Dr. and organisation OID 1.2.3, the trace
		// below yields 123^Doe^Jane^^^Dr.^^^&1.2.3&ISO.
		if ((strIdentifier != null && !strIdentifier.equals ("")) || (strFamilyName != null && !strFamilyName.equals ("")) || (strGivenName1 != null && !strGivenName1.equals ("")))
		{
			strPersonXCN = strIdentifier + "^"; // ID Number: = id-element: VR: ST (not required)
			strPersonXCN += strFamilyName + "^"; // Family Name: VR: FN (not required)
			strPersonXCN += strGivenName1 + "^"; // Given Name: VR: ST (required)
			strPersonXCN += strGivenName2 + "^"; // Second and Further Given Names or Initials Thereof: VR: ST (not required)
			strPersonXCN += strSuffix + "^"; // Suffix (e.g., JR or III): VR: ST (not required)
			strPersonXCN += strPrefix + "^"; // Prefix (e.g., DR): VR: ST (not required)
			strPersonXCN += "^"; // Degree (e.g., MD): VR: IS (not required)
			strPersonXCN += "^"; // Source Table: VR: IS (not required)
			strPersonXCN += "&"; // Assigning Authority: VR: HD (not required)
			strPersonXCN += strAssigningAuthority + "&ISO"; // namesapce-ID of the CX datatype: VR: IS (not required)
			
			// The suffix component is always empty for IPerson input.
			return strPersonXCN;
		}
		else
		{
			sysLog.warn ("Not able to create XCN datatype (HL7 V2 Extended Person Name). Either name or an identifier shall be present.");
			
			return null;
		}
	}
	
	/** get person in [XCN] format for assigned author (Single <author> repeating <assignedPerson>) or assignedEntity (Single <legalAuthenticator> repeating <assignedEntity>) **/
	private static String getPersonXCNFormat (Element elemId, Element elemPerson) throws Exception
	{
		// Element variant of XCN formatting. It uses the id extension as the identifier, the id
		// root as the assigning authority, and family, given, suffix and prefix from the name
		// element.
		String strPersonXCN = "";
		Element elemName = XmlInspector.getSpecificElementByName (elemPerson, "name");
		
		// Only a warning. Processing continues, and the null check below decides the result.
		if (elemId == null && elemName == null)
		{
			sysLog.warn ("Not able to create XCN datatype (HL7 V2 Extended Person Name). Either name or an identifier shall be present.");
		}
		
		// The id extension is the XCN identifier. The id root, read further down, becomes the
		// assigning authority with type ISO.
		String strIdentifier = XmlInspector.getAttributeValue (elemId, "extension"); // id-element
		String strFamilyName = XmlInspector.getContentByElementName (elemName, "family"); // Family Name
		ArrayList<Node> objGivenNodeList = new  ArrayList<Node> ();
		XmlInspector.getSpecificElementsByName (objGivenNodeList, elemName, "given");
		// The first two given elements fill XCN.2 and XCN.3. Further given elements are ignored.
		String strGivenName1 = objGivenNodeList.size () > 0 ? objGivenNodeList.get (0).getTextContent () : ""; // Given Name
		String strGivenName2 = objGivenNodeList.size () > 1 ? objGivenNodeList.get (1).getTextContent () : ""; // Given Name
		String strSuffix = XmlInspector.getContentByElementName (elemName, "suffix");
		String strPrefix = XmlInspector.getContentByElementName (elemName, "prefix"); // Prefix (e.g. Dr.)
		
		// With id root 1.2.3 the XCN ends in &1.2.3&ISO.
		String strAssigningAuthority = XmlInspector.getAttributeValue (elemId, "root");
		
		// At least one of identifier, family name or first given name must be non-empty, otherwise
		// the result is null.
		if ((strIdentifier != null && !strIdentifier.equals ("")) || (strFamilyName != null && !strFamilyName.equals ("")) || (strGivenName1 != null && !strGivenName1.equals ("")))
		{
			strPersonXCN = strIdentifier + "^"; // ID Number: = id-element: VR: ST (not required)
			strPersonXCN += strFamilyName + "^"; // Family Name: VR: FN (not required)
			strPersonXCN += strGivenName1 + "^"; // Given Name: VR: ST (required)
			strPersonXCN += strGivenName2 + "^"; // Second and Further Given Names or Initials Thereof: VR: ST (not required)
			strPersonXCN += strSuffix + "^"; // Suffix (e.g., JR or III): VR: ST (not required)
			strPersonXCN += strPrefix + "^"; // Prefix (e.g., DR): VR: ST (not required)
			strPersonXCN += "^"; // Degree (e.g., MD): VR: IS (not required)
			strPersonXCN += "^"; // Source Table: VR: IS (not required)
			strPersonXCN += "&"; // Assigning Authority: VR: HD (not required)
			strPersonXCN += strAssigningAuthority + "&ISO"; // namesapce-ID of the CX datatype: VR: IS (not required)
			
			return strPersonXCN;
		}
		else
		{
			sysLog.warn ("Not able to create XCN datatype (HL7 V2 Extended Person Name). Either name or an identifier shall be present.");
			
			return null;
		}
	}
	
	/** get device in [XCN] format for assignedAuthoringDevice (Single <author> repeating <assignedAuthoringDevice>) **/
	private static String getDeviceXCNFormat (Element elemId, Element elemDevice) throws Exception
	{
		// Formats an authoring device as an XCN. The manufacturer model name goes in the family
		// name slot and the software name in the given name slot.
		String strDeviceXCN = "";
		
		Element elemManufacturerModelName = XmlInspector.getSpecificElementByName (elemDevice, "manufacturerModelName");
		Element elemSoftwareName = XmlInspector.getSpecificElementByName (elemDevice, "softwareName");
		
		// Null is returned only when id, manufacturerModelName and softwareName are all absent.
		if (elemId == null && elemManufacturerModelName == null && elemSoftwareName == null)
		{
			sysLog.warn ("Not able to create XCN datatype (HL7 V2 Extended Person Name). Either name or an identifier shall be present.");
			return null;
		}
		
		String strIdentifier = XmlInspector.getAttributeValue (elemId, "extension"); // id-element
		String strManufacturerModelName = elemManufacturerModelName != null ? elemManufacturerModelName.getTextContent () : ""; // manufacturerModelName
		// An element without text falls back to its displayName attribute.
		if (strManufacturerModelName == null || strManufacturerModelName.equals (""))
		{
			// optional: displayName
			strManufacturerModelName = XmlInspector.getAttributeValue (elemManufacturerModelName, "displayName");
		}
		String strSoftwareName = elemSoftwareName != null ? elemSoftwareName.getTextContent () : ""; // softwareName
		if (strSoftwareName == null || strSoftwareName.equals (""))
		{
			// optional: displayName
			strSoftwareName = XmlInspector.getAttributeValue (elemSoftwareName, "displayName");
		}
		
		String strAssigningAuthority = XmlInspector.getAttributeValue (elemId, "root");
		
		// Only a warning. Unlike the person formatter, the string below is built even when every
		// part is empty.
		if ((strIdentifier == null || strIdentifier.equals ("")) && (strManufacturerModelName == null || strManufacturerModelName.equals ("")) && (strSoftwareName == null || strSoftwareName.equals ("")))
		{
			sysLog.warn ("Not able to create XCN datatype (HL7 V2 Extended Person Name). Either name or an identifier shall be present.");
		}
		
		// With model M, software S, id extension 9 and root 1.2.3 the trace below gives
		// 9^M^S^^^^^^&1.2.3&ISO.
		strDeviceXCN = strIdentifier + "^"; // ID Number: = id-element: VR: ST (not required)
		strDeviceXCN += strManufacturerModelName + "^"; // Family Name: VR: FN (required)
		strDeviceXCN += strSoftwareName + "^"; // Given Name: VR: ST (required)
		strDeviceXCN += "^"; // Second and Further Given Names or Initials Thereof: VR: ST (not required)
		strDeviceXCN += "^"; // Suffix (e.g., JR or III): VR: ST (not required)
		strDeviceXCN += "^"; // Prefix (e.g., DR): VR: ST (not required)
		strDeviceXCN += "^"; // Degree (e.g., MD): VR: IS (not required)
		strDeviceXCN += "^"; // Source Table: VR: IS (not required)
		strDeviceXCN += "&"; // Assigning Authority: VR: HD (not required)
		strDeviceXCN += strAssigningAuthority + "&ISO"; // namesapce-ID of the CX datatype: VR: IS (not required)
		
		return strDeviceXCN;
	}
	
	/** get authorInstitution **/
	protected ArrayList<String> getAuthorInstitution (SpiritOrganisationClientDto objOrg) throws Exception
	{
		// A null organisation throws instead of returning an empty list.
		if (objOrg == null)
		{
			throw new Exception ("No Organization is given.");
		}
		ArrayList<String> objAuthorInstitutionList = new ArrayList<String> ();
		String strOrganization = null;
		// The organisation name is required for a usable entry. Without it, the single list
		// element stays null.
		String strOrgName = objOrg.getOrganisationName ();
		String strOrgId = objOrg != null ? objOrg.getOid () : ""; // OID of Organization
		// With name N and OID 1.2.3 the entry is N^^^^^^^^^1.2.3, which puts the OID in XON.10.
		if ((strOrgName != null && !strOrgName.equals ("")) && (strOrgId != null && !strOrgId.equals ("")))
		{
			strOrganization = strOrgName + "^^^^^^^^^" + strOrgId; 
		}
		else if (strOrgName != null && !strOrgName.equals (""))
		{
			// Name alone, with no separators, when the organisation has no OID.
			strOrganization = strOrgName;
		}
    	// assign value to list
    	objAuthorInstitutionList.add (strOrganization);
		
		// The result always has exactly one element, and that element may be null.
		return objAuthorInstitutionList;
	}
	
	/** get authorInstitution **/
	public static ArrayList<String> getAuthorInstitution (Document xmlCDA) throws Exception
	{
		// Convenience overload that starts at the document element.
		return getAuthorInstitution (xmlCDA.getDocumentElement ());
	}
	
	/** get authorInstitution **/
	protected static ArrayList<String> getAuthorInstitution (Element elemClinicalDocument) throws Exception
	{
		// Formats each author's assignedAuthor/representedOrganization as XON. Values are kept in
		// document order, duplicates are dropped, and null is returned when none are found.
		ArrayList<String> objAuthorInstitutionList = new ArrayList<String> ();
		ArrayList<Node> objAuthorNodeList = new ArrayList<Node> ();
		XmlInspector.getSpecificElementsByName (objAuthorNodeList, elemClinicalDocument, "author");
        System.out.println ("objAuthorNodeList size: " + objAuthorNodeList.size());
		for (int i = 0; i < objAuthorNodeList.size (); i++)
		{
			// Authors without a representedOrganization give null, and getOrganizationXONFormat
			// returns null for null input.
			Element elemRepOrganization = XmlInspector.getSpecificElementByNameAndParent ((Element)objAuthorNodeList.get (i), "assignedAuthor", "representedOrganization", false);
			String strAuthorInstitution = getOrganizationXONFormat (elemRepOrganization);
			System.out.println("strAuthorInstitution " + strAuthorInstitution);
            if( strAuthorInstitution != null && !strAuthorInstitution.equals ("") )
        	{
				sysLog.info ("** " + (i+1) + ". AuthorInstitution: " + strAuthorInstitution);
				// Identical XON strings from several authors are stored only once.
				if( objAuthorInstitutionList.contains(strAuthorInstitution) == false)
        		{
					objAuthorInstitutionList.add(strAuthorInstitution);
        		}
        	}
		}
		
		// return null if objAuthorInstitutionList is empty!!!
		if (objAuthorInstitutionList.isEmpty () == false)
		{
			// A non-empty list is returned; an empty one becomes null, which callers such as
			// getSubmissionSetMetadata treat as missing.
			return objAuthorInstitutionList;
		}
		else
		{
			return null;
		}
	}
	
	/** get organization in [XON] format **/
	private static String getOrganizationXONFormat (Element elemOrganization) throws Exception
	{
		// Builds an XON string from name, id root and id extension. The result is null when the
		// element is null or has no name.
		String strOrganizationXON = null;

		if( elemOrganization != null)
		{
			Element elemId = XmlInspector.getSpecificElementByName (elemOrganization, "id", false);
			String strOrgName = XmlInspector.getContentByElementName (elemOrganization, "name");
			String strOrgId = XmlInspector.getAttributeValue (elemId, "root"); // OID of Organization
			String strOrgIdExt = XmlInspector.getAttributeValue (elemId, "extension"); // extension of Organization
			// With name N, root 1.2.3 and extension 45 the result is N^^^^^1.2.3&ISO^^^^45. The
			// root becomes the assigning authority in XON.6 and the extension the identifier in
			// XON.10.
			if ((strOrgName != null && !strOrgName.equals ("")) && (strOrgId != null && !strOrgId.equals ("")) && (strOrgIdExt != null && !strOrgIdExt.equals ("")))
			{
				strOrganizationXON = strOrgName + "^^^^^" + strOrgId + "&ISO" + "^^^^" + strOrgIdExt; 
			}
			else if ((strOrgName != null && !strOrgName.equals ("")) && (strOrgId != null && !strOrgId.equals ("")))
			{
				// Without an extension the root is put in XON.10 as the identifier.
				strOrganizationXON = strOrgName + "^^^^^^^^^" + strOrgId; 
			}
			else if (strOrgName != null && !strOrgName.equals (""))
			{
				// A name without any id gives the bare name.
				strOrganizationXON = strOrgName;
			}
		}
    	return strOrganizationXON;
	}

	/** get author institution mail **/
	protected static ArrayList<String> getAuthorInstitutionMail (Element elemClinicalDocument) throws Exception
	{
		// Returns the first mailto telecom of any author's represented organisation, as a
		// single-element list. Returns null when there is none.
		ArrayList<Node> objAuthorNodeList = new ArrayList<Node> ();
		XmlInspector.getSpecificElementsByName (objAuthorNodeList, elemClinicalDocument, "author");
		for (int i = 0; i < objAuthorNodeList.size (); i++)
		{
			// Found nodes are appended to a new list for each author, so only that author's
			// organisation telecoms are examined.
			Element elemRepOrganization = XmlInspector.getSpecificElementByNameAndParent ((Element)objAuthorNodeList.get (i), "assignedAuthor", "representedOrganization", false);
			ArrayList<Node> objTelecomNodeList = new ArrayList<Node> ();
			XmlInspector.getSpecificElementsByName (objTelecomNodeList, elemRepOrganization, "telecom");
			for (Node objTelecomNode : objTelecomNodeList)
			{
				// DOM getAttribute returns an empty string, not null, for a missing attribute. The
				// startsWith test below is what filters.
				String telecomValue = ((Element)objTelecomNode).getAttribute ("value");
				if (telecomValue != null && telecomValue.startsWith ("mailto:"))
				{
					ArrayList<String> objTelecomList = new ArrayList<String> ();
					// mailto:X becomes ^^Internet^X, an XTN with use code Internet. Later mailto
					// values are ignored.
					objTelecomList.add (telecomValue.replaceAll ("mailto:", "^^Internet^"));
					
					return objTelecomList;
				}
			}
		}
		
		return null;
	}

	/** get author role **/
	protected static ArrayList<String> getAuthorRole (Element elemClinicalDocument) throws Exception
	{
		// Returns the code of the first functionCode found under any author, as a single-element
		// list. Returns null otherwise.
		ArrayList<Node> objAuthorNodeList = new ArrayList<Node> ();
		XmlInspector.getSpecificElementsByName (objAuthorNodeList, elemClinicalDocument, "author");
		for (int i = 0; i < objAuthorNodeList.size (); i++)
		{
			Element elemFunctionCode = XmlInspector.getSpecificElementByName ((Element)objAuthorNodeList.get (i), "functionCode");
			if (elemFunctionCode == null)
			{
				continue;
			}
			// A functionCode without a code attribute gives an empty string. The search then moves
			// on to the next author.
			String roleCode = elemFunctionCode.getAttribute ("code");
			if (roleCode != null && roleCode.length () != 0)
    		{
    			ArrayList<String> objRoleCodeList = new ArrayList<String> ();
    			objRoleCodeList.add (roleCode);
    			
    			return objRoleCodeList;
    		}
		}
		return null;
	}

	/** get author specialty **/
	protected static ArrayList<String> getAuthorSpecialty (Element elemClinicalDocument) throws Exception
	{
		// Returns the first non-empty assignedAuthor code found, as a single-element list. Authors
		// without assignedAuthor are skipped.
		ArrayList<Node> objAuthorNodeList = new ArrayList<Node> ();
		XmlInspector.getSpecificElementsByName (objAuthorNodeList, elemClinicalDocument, "author");
		for (int i = 0; i < objAuthorNodeList.size (); i++)
		{
			Element elemAssignedAuthor = XmlInspector.getSpecificElementByName ((Element)objAuthorNodeList.get (i), "assignedAuthor");
			if (elemAssignedAuthor == null) {
				continue;
			} else {
				// Only the first code element under assignedAuthor is checked for each author.
				Element elemCode = XmlInspector.getSpecificElementByName (elemAssignedAuthor, "code");
				if (elemCode != null)
    			{
    				String specialtyCode = elemCode.getAttribute ("code");
    				if (specialtyCode != null && specialtyCode.length () != 0)
    				{
    					ArrayList<String> objSpecialtyList = new ArrayList<String> ();
						objSpecialtyList.add (specialtyCode);
    					return objSpecialtyList;
    				}
    			}
			}
		}
		return null;
	}
	
	/** get legal authenticator (Person: Assigning Agent) **/
	private String getLegalAuthenticator (Element elemClinicalDocument) throws Exception
	{
		// Returns the XCN of the first legalAuthenticator whose assignedEntity yields one. Returns
		// null when there is none.
		ArrayList<Node> objLegalAuthenticatorNodeList = new ArrayList<Node> ();
		XmlInspector.getSpecificElementsByName (objLegalAuthenticatorNodeList, elemClinicalDocument, "legalAuthenticator");
		for (int i = 0; i < objLegalAuthenticatorNodeList.size (); i++)
		{
			Element elemAssignedEntity = XmlInspector.getSpecificElementByName ((Element)objLegalAuthenticatorNodeList.get (i), "assignedEntity");
			if (elemAssignedEntity == null)
			{
				// A legalAuthenticator without assignedEntity throws, unless an earlier one has
				// already returned.
				throw new Exception ("The element 'legalAuthenticator' has no child element 'assignedEntity'.");
			}
			Element elemId = XmlInspector.getSpecificElementByName (elemAssignedEntity, "id");
			
			// legal authenticator 1:
			Element elemAssignedPerson = XmlInspector.getSpecificElementByName (elemAssignedEntity, "assignedPerson");
			// The assignedEntity id and the assignedPerson name are combined. A person with
			// neither gives null, and the loop continues.
			String strLegalAuthenticator = getPersonXCNFormat (elemId, elemAssignedPerson);
			if (strLegalAuthenticator != null && !strLegalAuthenticator.equals (""))
			{
				sysLog.info ("** " + (i+1) + ". LegalAuthenticator: " + strLegalAuthenticator);
				return strLegalAuthenticator;
			}
		}
		return null;
	}

	/** get documentName **/
	public static String getDocumentName (Document xmlCDA) throws Exception
	{
		// Convenience overload that starts at the document element.
		return getDocumentName (xmlCDA.getDocumentElement ());
	}
	
	/** get documentName **/
	protected static String getDocumentName (Element elemClinicalDocument) throws Exception
	{
		// The title is used as the document name. A missing title is only logged.
		String strDocumentName = XmlInspector.getContentByElementName (elemClinicalDocument, "title");

		sysLog.info ("** DocumentName: " + strDocumentName);
		
		if (strDocumentName == null || strDocumentName.equals (""))
		{
			sysLog.warn ("No title in CDA header found. Cannot set name of Document Metadata.");
		}
		
		return strDocumentName;
	}
		
	/** get documentDescription **/
	public static String getDocumentDescription (Document xmlCDA) throws Exception
	{
		return getDocumentDescription (xmlCDA.getDocumentElement ());
	}
	
	/** get documentDescription **/
	protected static String getDocumentDescription (Element elemClinicalDocument) throws Exception
	{
		// The returned description is the CDA title. A missing title only produces a warning.
		String strDocumentDescription = "";
		
		Element elemStructuredBody = XmlInspector.getSpecificElementByName (elemClinicalDocument, "structuredBody", false);
		Element elemCode = XmlInspector.getSpecificElementByNameAndParentAndAttribute (elemStructuredBody, "section", "code", "code", "29299-5");
		if( elemCode != null )
		{
			strDocumentDescription = XmlInspector.getContentByElementName ((Element)elemCode.getParentNode (), "text");
		}
		strDocumentDescription = XmlInspector.getContentByElementName (elemClinicalDocument, "title");

		sysLog.info ("** DocumentDescription: " + strDocumentDescription);
		
		if (strDocumentDescription == null || strDocumentDescription.equals (""))
		{
			sysLog.warn ("No title in CDA header found. Cannot set description of Document Metadata.");
		}
		
		return strDocumentDescription;
	}

	/** get languageCode **/
	protected String getLanguageCode (Element elemClinicalDocument) throws Exception
	{
		// Reads the code attribute of languageCode in the CDA header.
		String strLanguageCode = XmlInspector.getAttributeValueFromChildByNameAndAttribute (elemClinicalDocument, "languageCode", "code");
		
		sysLog.info ("** LanguageCode: " + strLanguageCode);
		
		// Missing or empty codes default to de-AT. Callers therefore always get a non-empty
		// locale.
		if (strLanguageCode == null || strLanguageCode.equals (""))
		{
			sysLog.warn ("No languageCode in CDA header found. Cannot set languageCode of Document Metadata.");

			// set default value
			strLanguageCode = "de-AT";
			sysLog.info ("** Default LanguageCode: " + strLanguageCode);
		}
		
		return strLanguageCode;
	}
	
	/** return mimeType **/
	protected String getMimeType ()
	{		
		// Constant. Every entry built here is declared as text/xml.
		sysLog.info ("** MimeType: text/xml");
		
		return "text/xml";
	}
	
	/** generate contentTypeCode from cda, if no value => get contentTypeCode from codeSystem **/
	private static IHEClassification getContentTypeCode (Element elemClinicalDocument, String strLanguageCode) throws Exception
	{
		// Reads the CDA code element, the one the class code and type code readers also use.
		Node objTypeCodeNode = XmlInspector.getSpecificElementByName (elemClinicalDocument, "code");
		String strTypeCode = XmlInspector.getAttributeValue (objTypeCodeNode, "code");
		String strValue = XmlInspector.getAttributeValue (objTypeCodeNode, "displayName");
		String strSchema = XmlInspector.getAttributeValue (objTypeCodeNode, "codeSystem");
		
		// With all three attributes present, the CDA triple is used directly. Otherwise the code
		// alone is mapped through the ClassCodes scheme set.
		if (strTypeCode.length () != 0 && strValue.length () != 0 && strSchema.length () != 0 )
		{
			sysLog.info ("Generate typeCode from cda: " + strTypeCode + ":" + strValue + ":" + strSchema);
			return new IHEClassification (strTypeCode, strValue, strSchema);
		}
		else
		{
			sysLog.info ("Try to map typeCode to content typeCode: " + strTypeCode);
			// An empty code gives an empty IHEClassification instead of null, because getCode
			// returns that for empty input.
			return getCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.ClassCodes, strLanguageCode, strTypeCode);
		}
	}
	
	/** get contentTypeCode from codeSystem **/
	protected static IHEClassificationClientDto getContentTypeCode (String strContentTypeCode, String strLanguageCode) throws Exception
    {
    	// Null for an empty code. An unknown code throws.
    	return getDtoCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.ContentTypeCodes, strLanguageCode, strContentTypeCode);
    }
	
	/** get formatCode from codeSystem **/
	public static IHEClassificationClientDto getFormatCode (String strFormatCode, String strLanguageCode) throws Exception
    {
    	// Returns the DTO form. The overload below returns the library form and derives the
    	// language from the CDA.
    	return getDtoCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.FormatCodes, strLanguageCode, strFormatCode);
    }
	
	/** get formatCode from codeSystem **/
	public IHEClassification getFormatCode (Document xmlCDA, String strFormatCode) throws Exception
	{
		// get language code
		String strLanguageCode = Translation.getLanguageFromLocale (getLanguageCode (xmlCDA.getDocumentElement ()));
		
		// The language is translated from the CDA locale before the FormatCodes lookup.
		return getCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.FormatCodes, strLanguageCode, strFormatCode);
	}
	
	/** get FormatCode from CDA **/
	private static IHEClassification getFormatCodeFromCDA (Element elemClinicalDocument) throws Exception
	{
		// Reads the formatCode element in the urn:hl7-at:v3 namespace; a CDA without one has no
		// format code (null), which the caller or the configuration then gives.
		Node objTypeCodeNode = XmlInspector.getSpecificElementByName (elemClinicalDocument, "formatCode", "urn:hl7-at:v3");
		// No formatCode element means no format code from the CDA. The attributes of a present
		// element are used without checking that they are complete.
		if (objTypeCodeNode == null)
			return null;
		String strTypeCode = XmlInspector.getAttributeValue (objTypeCodeNode, "code");
		String strValue = XmlInspector.getAttributeValue (objTypeCodeNode, "displayName");
		String strSchema = XmlInspector.getAttributeValue (objTypeCodeNode, "codeSystem");
		
		sysLog.info ("Generate formatCode from cda: " + strTypeCode + ":" + strValue + ":" + strSchema);
		return new IHEClassification (strTypeCode, strValue, strSchema);
	}
	
	/** get classCode from codeSystem **/
	public static IHEClassificationClientDto getClassCode (String strClassCode, String strLanguageCode) throws Exception
    {
    	// Null for an empty code. An unknown code throws.
    	return getDtoCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.ClassCodes, strLanguageCode, strClassCode);
    }
	
	/** get ClassCode from cda-code, if incomplete map the code via codeSystem **/
	private static IHEClassification getClassCodeFromCDA (Element elemClinicalDocument, String strLanguageCode) throws Exception
	{
		// The class code is read from the same code element that supplies the document type.
		Node objTypeCodeNode = XmlInspector.getSpecificElementByName (elemClinicalDocument, "code"); // classCode
		String strCode = XmlInspector.getAttributeValue (objTypeCodeNode, "code");
		String strValue = XmlInspector.getAttributeValue (objTypeCodeNode, "displayName");
		String strSchema = XmlInspector.getAttributeValue (objTypeCodeNode, "codeSystem");
		// Complete triples are copied. For example, code, displayName and codeSystem all set give
		// that exact classification without a lookup.
		if (strCode.length () != 0 && strValue.length () != 0 && strSchema.length () != 0)
		{
			sysLog.info ("Generate classCode from cda: " + strCode + ":" + strValue + ":" + strSchema);
			return new IHEClassification (strCode, strValue, strSchema);
		}
		else
		{
			sysLog.info ("Try to map code to classCode: " + strCode);
			// An empty code gives an empty IHEClassification. A code unknown in ClassCodes throws.
			return getCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.ClassCodes, strLanguageCode, strCode);
		}
	}
	
	/** get classCode from codeSystem **/
	public IHEClassification getClassCode (Document xmlCDA, String strClassCode) throws Exception
	{
		// get language code
		String strLanguageCode = Translation.getLanguageFromLocale (getLanguageCode (xmlCDA.getDocumentElement ()));
		
		// The language comes from the CDA locale through Translation before the lookup.
		return getCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.ClassCodes, strLanguageCode, strClassCode);
    }
	
	/** get classCode from cda code attribute**/
	public static String getClassCodeFromAttribute (Document xmlCDA, String strAttribute) throws Exception
	{
		// Reads one attribute of the CDA code element, chosen by the selector. The selector
		// display maps to the displayName attribute, and any other unknown selector throws.
		Node objCodeNode = XmlInspector.getSpecificElementByName (xmlCDA.getDocumentElement (), "code");
		if (strAttribute.equals ("code") == true)
		{
			return XmlInspector.getAttributeValue (objCodeNode, "code");
		}
		else if (strAttribute.equals ("display") == true)
		{
			// The selector name and the attribute name differ only in this case.
			return XmlInspector.getAttributeValue (objCodeNode, "displayName");
		}
		else if (strAttribute.equals ("codeSystem") == true)
		{
			return XmlInspector.getAttributeValue (objCodeNode, "codeSystem");
		}
		else if (strAttribute.equals ("codeSystemName") == true)
		{
			return XmlInspector.getAttributeValue (objCodeNode, "codeSystemName");
		}
		else
		{
			throw new Exception ("getClassCode: unknown attribute: " + strAttribute);
		}
	}

	/** get DocType code from cda**/
	public String getDocTypeCode (Element elemClinicalDocument) throws Exception
	{
		// Returns the raw code attribute, without a lookup or a check.
		Node objTypeCodeNode = XmlInspector.getSpecificElementByName (elemClinicalDocument, "code"); // typeCode
		String strCode = XmlInspector.getAttributeValue (objTypeCodeNode, "code");
		return strCode;
	}
	
	/** get typeCode from cda-translation (or cda-code), if incomplete get typeCode from codeSystem **/
	private IHEClassificationClientDto getTypeCodeFromCDA (Element elemClinicalDocument, String strLanguageCode) throws Exception
	{
		// typeCode	
		Node objClassCodeNode = XmlInspector.getSpecificElementByName (elemClinicalDocument, "code");
		// A translation child of the CDA code takes precedence as the type code. For example, code
		// A with translation B uses B.
		Node objTypeCodeNode = XmlInspector.getSpecificElementByName ((Element)objClassCodeNode, "translation"); // optional
		// Without a translation, the code element itself supplies the type code.
		if (objTypeCodeNode == null)
		{
			objTypeCodeNode = objClassCodeNode;
		}
		
		String strTypeCode = XmlInspector.getAttributeValue (objTypeCodeNode, "code");
		String strValue = XmlInspector.getAttributeValue (objTypeCodeNode, "displayName");
		String strSchema = XmlInspector.getAttributeValue (objTypeCodeNode, "codeSystem");
		
		// Complete triples are copied. Otherwise the code is looked up in TypeCodes, which throws
		// for unknown codes and returns null for empty ones.
		if (strTypeCode.length () != 0 && strValue.length () != 0 && strSchema.length () != 0 )
		{
			sysLog.info ("Generate typeCode from cda: " + strTypeCode + ":" + strValue + ":" + strSchema);
			IHEClassificationClientDto classification = new IHEClassificationClientDto();
			classification.setNodeRepresentation(strTypeCode);
			classification.setValue(strValue);
			classification.setSchema(new String[] {strSchema});
			
			return classification;
		}
		else
		{
			// Language and code are passed as read. The lookup result replaces the incomplete CDA
			// values entirely.
			return getTypeCode (strTypeCode, strLanguageCode);
		} 
	}
	
	/** get practicesettingCode from CDA, if no value; get practicesettingCode from asOrganizationPartOf of the author **/
	protected IHEClassificationClientDto getPracticeSettingCodeFromCDA (Element elemClinicalDocument, String strLanguageCode, boolean bolIsNullable) throws Exception
	{
		// practiceSettingCode
		Node objPracticeSettingCodeNode = XmlInspector.getSpecificElementByName (elemClinicalDocument, "practiceSettingCode", "urn:hl7-at:v3");
		// A practiceSettingCode element in the urn:hl7-at:v3 namespace is used as it is. Its
		// attributes are not checked for completeness.
		if (objPracticeSettingCodeNode != null)
		{
			// displayName and codeSystem are copied even if empty.
			String strCode = XmlInspector.getAttributeValue (objPracticeSettingCodeNode, "code");
			String strValue = XmlInspector.getAttributeValue (objPracticeSettingCodeNode, "displayName");
			String strSchema = XmlInspector.getAttributeValue (objPracticeSettingCodeNode, "codeSystem");
			sysLog.info ("Generate practicesettingCode from cda: " + strCode + ":" + strValue + ":" + strSchema);
			
			IHEClassificationClientDto classification = new IHEClassificationClientDto();
			classification.setNodeRepresentation(strCode);
			classification.setValue(strValue);
			classification.setSchema(new String[] {strSchema});
			
			return classification;
		}
		else // no value for practiceSettingCode
		{
			// check cda author
			ArrayList<Element> objAuthorList = new ArrayList<Element> ();
			// Otherwise the authors are searched in the CDA namespace. The first author whose
			// representedOrganization has an asOrganizationPartOf code decides the result.
			XmlInspector.getSpecificElementsByName (objAuthorList, elemClinicalDocument, "author", NS_Cda);
			for (Element elemAuthor : objAuthorList)
			{
				// Authors without a representedOrganization are skipped.
				Element elemRepresentedOrganization = XmlInspector.getSpecificElementByNameAndParent (elemAuthor, "assignedAuthor", "representedOrganization", NS_Cda);
				if (elemRepresentedOrganization != null)
				{
					// The organisation of which the author's organisation is part carries the
					// practice setting code.
					Element elemPracticeSettingCode = XmlInspector.getSpecificElementByNameAndParent (elemRepresentedOrganization, "asOrganizationPartOf", "code", NS_Cda);
					if (elemPracticeSettingCode != null)
					{
						String strPracticeSettingCode = XmlInspector.getAttributeValue (elemPracticeSettingCode, "code");
						String strValue = XmlInspector.getAttributeValue (elemPracticeSettingCode, "displayName");
						String strSchema = XmlInspector.getAttributeValue (elemPracticeSettingCode, "codeSystem");
						// A complete triple is copied. Otherwise the code is looked up, and an
						// empty code there returns null through getDtoCode.
						if (strPracticeSettingCode.length () != 0 && strValue.length () != 0 && strSchema.length () != 0)
						{
							sysLog.info ("Generate practiceSetting from cda: " + strPracticeSettingCode + ":" + strValue + ":" + strSchema);

							IHEClassificationClientDto classification = new IHEClassificationClientDto();
							classification.setNodeRepresentation(strPracticeSettingCode);
							classification.setValue(strValue);
							classification.setSchema(new String[] {strSchema});
							
							return classification;
						}
						else
						{
							try
							{
								// Returns from the first author whose asOrganizationPartOf has a
								// code. Later authors are not consulted.
								return getPracticeSettingCode (strPracticeSettingCode, strLanguageCode);
							}
							catch (Exception e)
							{
								// With bolIsNullable, an unknown code is logged and null is
								// returned, so the caller can fall back to its own argument.
								// Without it, the lookup error propagates.
								if (bolIsNullable == true)
								{
									sysLog.warn ("getPracticeSettingCode: Couldn't find value '" + strPracticeSettingCode + "' in SchemeSet '" + SchemeSetDefinition.PracticeSettingCode + "'. " + e.getMessage ());
									return null;
								}
								else
								{
									throw e;
								}
							}
						}
					}
				}
			}
		}
		// Reached when no author's organisation has an asOrganizationPartOf code.
		sysLog.info ("getPracticeSettingCode: No practiceSettingCode found in asOrganizationPartOf of the author.");
		return null;
	}
	
	/** get typecode from codeSystem **/
	public static IHEClassificationClientDto getTypeCode (String strTypeCode, String strLanguageCode) throws Exception
	{
		// DTO lookup in TypeCodes. Null for empty code, and an unknown code throws.
		return getDtoCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.TypeCodes, strLanguageCode, strTypeCode);
	}
	
	/** get PracticeSettingCode from CodeSystem **/
	protected IHEClassificationClientDto getPracticeSettingCode (String strPracticeSettingCode, String strLanguageCode) throws Exception
	{
		// DTO lookup in PracticeSettingCode. Null for empty code, and an unknown code throws.
		return getDtoCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.PracticeSettingCode, strLanguageCode, strPracticeSettingCode);
	}
	
	/** get PracticeSettingCode from XdsCodes **/
	public static IHEClassification getXdsPracticeSettingCode (String strPracticeSettingCode, String strLanguageCode) throws Exception
	{
		// Same lookup as getPracticeSettingCode, but it returns the library form, which is empty
		// rather than null for an empty code.
		return getCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.PracticeSettingCode, strLanguageCode, strPracticeSettingCode);
	}
	
	/** get HealthcareFacilityCode from CodeSystem **/
	public static IHEClassificationClientDto getHealthcareFacilityTypeCode (String strHealthcareFacilityTypeCode, String strLanguageCode) throws Exception
	{
		// DTO lookup in HealthcareFacilityTypeCode. Null for empty code, and an unknown code
		// throws.
		return getDtoCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.HealthcareFacilityTypeCode, strLanguageCode, strHealthcareFacilityTypeCode);
	}
	
	/** get nationality from CodeSystem **/
	public static IHEClassificationClientDto getCountryCode (String strCountryCode, String strLanguageCode) throws Exception
	{
		// Looked up in the Nationality scheme set of the PatientDemographics code system, not in
		// XdsCodes.
		return getDtoCode (CodeSystemDef.PatientDemographics, SchemeSetDefinition.Nationality, strLanguageCode, strCountryCode);
	}
	
	/** get confidentialityCode **/
	protected ArrayList<IHEClassificationClientDto> getConfidentialityCode (Element elemClinicalDocument, String strLanguageCode) throws Exception
	{
		// Reads the first confidentialityCode element. Its code, displayName and codeSystem decide
		// between copying and a lookup.
		Node objConfidentialityCodeNode = XmlInspector.getSpecificElementByName (elemClinicalDocument, "confidentialityCode");
		String strConfidentialityCode = XmlInspector.getAttributeValue (objConfidentialityCodeNode, "code");
		String strValue = XmlInspector.getAttributeValue (objConfidentialityCodeNode, "displayName");
		String strSchema = XmlInspector.getAttributeValue (objConfidentialityCodeNode, "codeSystem");
		
		ArrayList<IHEClassificationClientDto> list = new ArrayList<IHEClassificationClientDto>();
		
		// A complete triple is copied into a single DTO.
		if (strConfidentialityCode.length () != 0 && strValue.length () != 0 && strSchema.length () != 0 )
		{
			sysLog.info ("Generate confidentialityCode from cda: " + strConfidentialityCode + ":" + strValue + ":" + strSchema);
            
			IHEClassificationClientDto classification = new IHEClassificationClientDto();
			classification.setNodeRepresentation(strConfidentialityCode);
			classification.setValue(strValue);
			classification.setSchema(new String[] {strSchema});
            list.add(classification);
		}
		else
		{
			// Incomplete triples are looked up by code. An empty code adds a null element, and an
			// unknown code throws.
			list.add(getDtoCode (CodeSystemDef.XdsCodes, SchemeSetDefinition.ConfidentialityCode, strLanguageCode, strConfidentialityCode));
		}
		
		return list;
	}
	
	/** get code **/
	private static IHEClassificationClientDto getDtoCode (CodeSystemDef objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode) throws Exception
	{
		// A null or empty code returns null without a lookup.
		if (strCode != null && strCode.isEmpty () == false)
		{
			Code objCode = EhrBaseCodeSystemTool.getCode (objCodeSystemDef, objSchemeSetDefinition, strLanguage, strCode);
			if (objCode == null)
			{
				// A code missing from the scheme set throws. The error names the code and the
				// scheme set.
				throw new Exception ("No value found for code '" + strCode + "' in SchemeSet '" + objSchemeSetDefinition.toString () + "'.");
			}

			
			IHEClassificationClientDto objClassification = new IHEClassificationClientDto();
			objClassification.setNodeRepresentation(objCode.getCode());
			objClassification.setValue(objCode.getDisplay());
			// The schema is a one-element array holding the coding scheme of the found code.
			objClassification.setSchema(new String[] {objCode.getCodingScheme()});
			
			sysLog.info ("** " + objSchemeSetDefinition.toString () + ": \n    - Value: " + objClassification.getValue () +
					"\n    - NodeRepresentation: " + objClassification.getNodeRepresentation() + 
					"\n    - Schema: " + Arrays.toString(objClassification.getSchema()));
			
			return objClassification;
		}
		else
		{
			return null;
		}
	}
	
	/** get code **/
	public static IHEClassification getCode (CodeSystemDef objCodeSystemDef, SchemeSetDefinition objSchemeSetDefinition, String strLanguage, String strCode) throws Exception
	{
		// Same lookup as getDtoCode, but it builds the library IHEClassification.
		if (strCode != null && strCode.isEmpty () == false)
		{
			Code objCode = EhrBaseCodeSystemTool.getCode (objCodeSystemDef, objSchemeSetDefinition, strLanguage, strCode);
			if (objCode == null)
			{
				throw new Exception ("No value found for code '" + strCode + "' in SchemeSet '" + objSchemeSetDefinition.toString () + "'.");
			}

			
			// Code, display and coding scheme of the found entry become the node representation,
			// value and schema.
			IHEClassification objClassification = new IHEClassification(objCode.getCode(), objCode.getDisplay(), objCode.getCodingScheme());
			
			sysLog.info ("** " + objSchemeSetDefinition.toString () + ": \n    - Value: " + objCode.getValue () +
					"\n    - NodeRepresentation: " + objClassification.getNodeRepresentation() + 
					"\n    - Schema: " + objClassification.getSchema());
			
			return objClassification;
		}
		else
		{
			// Unlike getDtoCode, an empty code gives a classification with three empty strings
			// instead of null.
			return new IHEClassification("", "", "");
		}
	}
	
	/**
	 * Fills event codes and service start and stop times on the library metadata from the
	 * documentationOf serviceEvents. The template id filter is applied when it is given.
	 */
	private void setServiceEvents (DocumentMetadata objDocMetadata, Element elemClinicalDocument, String strTemplateId) throws Exception
	{
		// The shared worker fills this list and the two-slot array. The results are copied onto
		// the metadata afterwards.
		ArrayList<IHEClassificationClientDto> objEventCodeList = new ArrayList<IHEClassificationClientDto> ();
		String[] strServiceTimeRange = new String[2];
			
		setServiceEvents (elemClinicalDocument, strTemplateId, objEventCodeList, strServiceTimeRange);
			
		// An empty code list leaves eventCode untouched. The start and stop times below are set
		// either way.
		if (objEventCodeList.size () > 0)
		{
			objDocMetadata.setEventCode (convertIHEClassificationArrayList2Array (objEventCodeList));
		}
		// Both times are set, possibly to whatever getDateUTC gives for a null date, when no low
		// or high was found.
		objDocMetadata.setServiceStartTime (strServiceTimeRange[0]);
		objDocMetadata.setServiceStopTime (strServiceTimeRange[1]);
	}
	
	/**
	 * DTO counterpart of the method above. The event code list is stored without conversion.
	 */
	private void setServiceEvents (DocumentClientDto objDocument, Element elemClinicalDocument, String strTemplateId) throws Exception
	{
		ArrayList<IHEClassificationClientDto> objEventCodeList = new ArrayList<IHEClassificationClientDto> ();
		String[] strServiceTimeRange = new String[2];
			
		setServiceEvents (elemClinicalDocument, strTemplateId, objEventCodeList, strServiceTimeRange);
			
		// With no codes found, eventCode keeps any earlier value. addDocumentMetadata only calls
		// this on a fresh DTO.
		if (objEventCodeList.size () > 0)
		{
			objDocument.setEventCode (objEventCodeList);
		}
		// Slot 0 is the earliest low and slot 1 the latest high, both formatted as yyyyMMddHHmmss
		// in UTC.
		objDocument.setServiceStartTime (strServiceTimeRange[0]);
		objDocument.setServiceStopTime (strServiceTimeRange[1]);
	}
	
	/** set serviceEvents and servicetime together **/
	private void setServiceEvents (Element elemClinicalDocument, String strTemplateId, ArrayList<IHEClassificationClientDto> objEventCodeList, String[] strServiceTimeRange) throws Exception
	{		
		// The earliest low value found so far. It is null until the first low element is read.
		Date datServiceStartTime = null;
		// The stop date stays null until a high value is found; setServiceStopTime then keeps the
		// latest one.
		Date datServiceStopTime = null;
		// Walks every documentationOf. Codes and times come from the serviceEvent inside each one.
		ArrayList<Node> objDocumentationOfNodeList = new ArrayList<Node> ();
		XmlInspector.getSpecificElementsByName (objDocumentationOfNodeList, elemClinicalDocument, "documentationOf");
		// With a template id, a serviceEvent counts only when its templateId root equals that id.
		// A null or empty id accepts every serviceEvent.
		for (int i = 0; i < objDocumentationOfNodeList.size (); i++)
		{
			// get serviceEvent in each documentationOf
			Element elemServiceEvent = XmlInspector.getSpecificElementByName ((Element)objDocumentationOfNodeList.get (i), "serviceEvent");
			// get serviceEvents and servicetime
			if (strTemplateId == null || strTemplateId.equals ("") || XmlInspector.getAttributeValueFromChildByNameAndAttribute (elemServiceEvent, "templateId", "root").equals (strTemplateId) == true)
			{
				// Only the first code element of a serviceEvent is read.
				Node objCodeNode = XmlInspector.getSpecificElementByName (elemServiceEvent, "code");
				// A code element without attributes is skipped. Its effectiveTime still
				// contributes to the time range below.
				if (objCodeNode != null && objCodeNode.getAttributes () != null && objCodeNode.hasAttributes () == true)
				{
					// get eventCode
					IHEClassificationClientDto objEventCode = new IHEClassificationClientDto();
					// An attribute that is present but empty aborts the whole build, while an
					// absent attribute is allowed. For example, code="" throws, but no code
					// attribute just skips the event.
					String strCode = XmlInspector.getAttributeValue (objCodeNode, "code");
					String strDisplayName = XmlInspector.getAttributeValue (objCodeNode, "displayName");
					String strCodeSystem = XmlInspector.getAttributeValue (objCodeNode, "codeSystem");
					// check attributes
					if ((strCode == null || strCode.equals ("")) && XmlInspector.hasSpecificAttribute (objCodeNode, "code") == true)
					{
						sysLog.error ("** ServiceEvent: \n    - code: " + strCode + "\n    - displayName: " + strDisplayName + "\n    - codeSystem: " + strCodeSystem);
						throw new Exception ("The attribute 'code' of the element code of parent serviceEvent in documentationOf section is NOT valid. Value with length '0' is not facet-valid with respect to minLength '1' to its type.");
					}
					if ((strDisplayName == null || strDisplayName.equals ("")) && XmlInspector.hasSpecificAttribute (objCodeNode, "displayName") == true)
					{
						sysLog.error ("** ServiceEvent: \n    - code: " + strCode + "\n    - displayName: " + strDisplayName + "\n    - codeSystem: " + strCodeSystem);
						throw new Exception ("The attribute 'displayName' of the element code of parent serviceEvent in documentationOf section is NOT valid. Value with length '0' is not facet-valid with respect to minLength '1' to its type.");
					}
					if ((strCodeSystem == null || strCodeSystem.equals ("")) && XmlInspector.hasSpecificAttribute (objCodeNode, "codeSystem") == true)
					{
						sysLog.error ("** ServiceEvent: \n    - code: " + strCode + "\n    - displayName: " + strDisplayName + "\n    - codeSystem: " + strCodeSystem);
						throw new Exception ("The attribute 'codeSystem' of the element code from parent serviceEvent in documentationOf section is NOT valid. Value with length '0' is not facet-valid with respect to minLength '1' to its type.");
					}
					// set values					
					objEventCode.setNodeRepresentation(strCode);
					// The value and schema are stored even when displayName or codeSystem are
					// missing.
					objEventCode.setValue(strDisplayName);
					objEventCode.setSchema(new String[] {strCodeSystem});
					sysLog.info ("** " + (i+1)  + ". ServiceEvent: \n    - Value: " + objEventCode.getValue () +
							"\n    - NodeRepresentation: " + objEventCode.getNodeRepresentation() + 
							"\n    - Schema: " + Arrays.toString(objEventCode.getSchema()));
					// Only codes with a non-empty node representation are kept. The schema array
					// always has one element.
					if (objEventCode.getNodeRepresentation () != null && objEventCode.getNodeRepresentation ().equals ("") == false && objEventCode.getSchema ().length > 0)
					{
						objEventCodeList.add (objEventCode);
					}
				}
				
				// get servicetime
				// get lowest low tag of serviceEvent
				Node objLowNode = XmlInspector.getSpecificElementByNameAndParent (elemServiceEvent, "effectiveTime", "low", false);
				// The earliest low across all accepted serviceEvents is kept. For example, lows A
				// and an earlier B give B.
				if (objLowNode != null)
				{
					String strEffectiveTimeLow = XmlInspector.getAttributeValue (objLowNode, "value");
		            // After the first low, a later low that cannot be parsed into a date throws
		            // inside setServiceStartTime.
		            datServiceStartTime = setServiceStartTime (datServiceStartTime, DateTimeUtilities.getDate (strEffectiveTimeLow));
				}
				// get heighest high tag of serviceEvent
				Node objHighNode = XmlInspector.getSpecificElementByNameAndParent (elemServiceEvent, "effectiveTime", "high", false);
				// The latest high across all accepted serviceEvents is kept. A high that cannot be
				// parsed into a date is ignored once a stop time exists.
				if (objHighNode != null)
				{
					String strEffectiveTimeHigh = XmlInspector.getAttributeValue (objHighNode, "value");
					// The stop time is chosen independently of the start time, so it can come from
					// a different serviceEvent.
					datServiceStopTime = setServiceStopTime (datServiceStopTime, DateTimeUtilities.getDate (strEffectiveTimeHigh));
				}
			}
	    }
		// Both Dates are rendered in UTC as yyyyMMddHHmmss into the caller's array.
		strServiceTimeRange[0] = DateTimeUtilities.getDateUTC (datServiceStartTime, "yyyyMMddHHmmss");
		strServiceTimeRange[1] = DateTimeUtilities.getDateUTC (datServiceStopTime, "yyyyMMddHHmmss");
		sysLog.info ("** ServiceStartTime: " + datServiceStartTime);
		sysLog.info ("** ServiceStopTime: " + datServiceStopTime);
	}

	/** get lab serviceEvent(s)
	 * Notifiable Condition Entry:	(1.3.6.1.4.1.19376.1.3.1):
	 * (1) Organizer act with notifiable condition information														
	 * (2) Observation with pertinent patient information о status, age, age units, symptoms onset, symptoms severity, symptoms end
	 * (3) Observation for notifiable condition (Diagnosed Condition)													
	 * **/
	private ArrayList<IHEClassificationClientDto> getLabServiceEvents (Element elemClinicalDocument) throws Exception
	{
		// Collects notifiable condition codes from organizers under entry/act and the codes of
		// subject elements. They are returned in that order without removing duplicates.
		ArrayList<IHEClassificationClientDto> objEventCodeList = new ArrayList<IHEClassificationClientDto> ();

		// get each act from each entry
		ArrayList<Node> objActNodeList = new ArrayList<Node> ();
		// Every entry/act is a candidate. The organizer and subject lists below accumulate across
		// all acts.
		XmlInspector.getSpecificElementsByNameAndParent (objActNodeList, elemClinicalDocument, "entry", "act", false);
		// Shared across acts, so organizers from every act are processed in one pass afterwards.
		ArrayList<Node> objNotificationOrganizerNodeList = new ArrayList<Node> ();
		ArrayList<Node> objSubjectNodeList = new ArrayList<Node> ();
		
		// get each notifiable condition organizer from each act
		for (int j = 0; j < objActNodeList.size (); j++)
		{
			Element elemAct = (Element)objActNodeList.get (j);
			// Only organizers carrying the given templateId are collected. Subjects are collected
			// from the same act without a template filter.
			XmlInspector.getSpecificElementsByNameAndAttribute (objNotificationOrganizerNodeList, elemAct, "organizer", "templateId", "1.3.6.1.4.1.19376.1.3.1.1", false);
			XmlInspector.getSpecificElementsByName (objSubjectNodeList, elemAct, "subject");
		}
		// get each condition from each notification organizer
		for (int i = 0; i < objNotificationOrganizerNodeList.size (); i++)
		{
			// Inside each organizer, only observations with the condition templateId contribute
			// codes.
			ArrayList<Node> objNotifiableConditionNodeList = new ArrayList<Node> ();
			XmlInspector.getSpecificElementsByNameAndAttribute (objNotifiableConditionNodeList,
				(Element)objNotificationOrganizerNodeList.get (i), "observation", "templateId", "1.3.6.1.4.1.19376.1.3.1.1.1", false);

			// get notification condition code
			for (int j = 0; j < objNotifiableConditionNodeList.size (); j++)
			{
				// code
				Node objCodeNode = XmlInspector.getSpecificElementByName ((Element)objNotifiableConditionNodeList.get (j), "code");
				if (objCodeNode != null)
				{
					IHEClassificationClientDto objEventCode = new IHEClassificationClientDto();
					objEventCode.setNodeRepresentation(XmlInspector.getAttributeValue (objCodeNode, "code"));
					objEventCode.setValue(XmlInspector.getAttributeValue (objCodeNode, "displayName"));
					// The schema comes from codeSystemName, not from codeSystem as in the
					// serviceEvent reader.
					objEventCode.setSchema(new String[] {XmlInspector.getAttributeValue (objCodeNode, "codeSystemName")});
					sysLog.info ("** " + (i+1)  + ". ServiceEvent: \n    - Value: " + objEventCode.getValue () +
						"\n    - NodeRepresentation: " + objEventCode.getNodeRepresentation() + 
						"\n    - Schema: " + Arrays.toString(objEventCode.getSchema()));
					// Codes without a node representation are dropped. Duplicates across
					// organizers remain.
					if (objEventCode.getNodeRepresentation () != null && objEventCode.getNodeRepresentation ().equals ("") == false && objEventCode.getSchema ().length > 0)
					{
						objEventCodeList.add (objEventCode);
					}
				}
			}
		}
		// get the code of each subject
		for (int i = 0; i < objSubjectNodeList.size (); i++)
		{
			// code
			Node objCodeNode = XmlInspector.getSpecificElementByName ((Element)objSubjectNodeList.get (i), "code");
			// Subjects are handled after all organizers, so their codes follow the condition codes
			// in the result.
			if (objCodeNode != null)
			{
				IHEClassificationClientDto objEventCode = new IHEClassificationClientDto();
				objEventCode.setNodeRepresentation(XmlInspector.getAttributeValue (objCodeNode, "code"));
				objEventCode.setValue(XmlInspector.getAttributeValue (objCodeNode, "displayName"));
				// Again the schema is taken from codeSystemName.
				objEventCode.setSchema(new String[] {XmlInspector.getAttributeValue (objCodeNode, "codeSystemName")});
				sysLog.info ("** " + (i+1)  + ". ServiceEvent: \n    - Value: " + objEventCode.getValue () +
					"\n    - NodeRepresentation: " + objEventCode.getNodeRepresentation() + 
					"\n    - Schema: " + Arrays.toString(objEventCode.getSchema()));
				if (objEventCode.getNodeRepresentation () != null && objEventCode.getNodeRepresentation ().equals ("") == false && objEventCode.getSchema ().length > 0)
				{
					objEventCodeList.add (objEventCode);
				}
			}
		}
		// May be empty but never null. Callers check the size before using it.
		return objEventCodeList;
	}
	
	/** get servicetime **/
	private String[] getServiceTime (Element elemClinicalDocument) throws Exception
	{
		// Null means there is no documentationOf or no serviceEvent/effectiveTime. Otherwise a
		// two-slot array of raw CDA values is returned.
		String[] strServiceTimeArray = null;

		// Only the first documentationOf is examined, unlike setServiceEvents, which walks all of
		// them.
		Node objDocumentationOfNode = XmlInspector.getSpecificElementByName (elemClinicalDocument, "documentationOf");
		if (objDocumentationOfNode != null)
		{
			// The effectiveTime of that documentationOf's serviceEvent gives the range.
			Node objEffectiveTimeNode = XmlInspector.getSpecificElementByNameAndParent ((Element)objDocumentationOfNode, "serviceEvent", "effectiveTime", false);
			if (objEffectiveTimeNode != null)
			{
				strServiceTimeArray = new String[2];

				// With a low element, its value fills slot 0. Slot 1 is filled only when a high
				// element also exists, so it can stay null.
				Node objLowNode = XmlInspector.getSpecificElementByName ((Element)objEffectiveTimeNode, "low");
				if (objLowNode != null)
				{
					String strEffectiveTimeLow = XmlInspector.getAttributeValue (objLowNode, "value");
					strServiceTimeArray[0] = strEffectiveTimeLow;
					
					// The high is read only when a low exists. A high alone falls through to the
					// single value branch.
					Node objHighNode = XmlInspector.getSpecificElementByName ((Element)objEffectiveTimeNode, "high");
					if (objHighNode != null)
					{
						String strEffectiveTimeHigh = XmlInspector.getAttributeValue (objHighNode, "value");
						strServiceTimeArray[1] = strEffectiveTimeHigh;
					}
				}
				else
				{
					// Without a low, one value is used for both ends. For example, value V gives
					// start V and stop V.
					String strEffectiveTime = XmlInspector.getAttributeValue (objEffectiveTimeNode, "value");
					if (strEffectiveTime != null && !strEffectiveTime.equals (""))
					{
						strServiceTimeArray[0] = strEffectiveTime;
						strServiceTimeArray[1] = strEffectiveTime;
					}
				}
			}
		}
		// When effectiveTime has neither a low element nor a value, both slots are null.
		return strServiceTimeArray;
	}
	
	/** set lowest low tag of serviceEvent **/
	private Date setServiceStartTime (Date datCurrentServiceStartTime, Date datCompareDate) throws Exception
	{	
		// The first low seen is accepted as it is, even when it is null.
		if (datCurrentServiceStartTime == null)
		{
			return datCompareDate;
		}
		else
		{
			// Once a start exists, a missing comparison date is an error and the build aborts.
			if (datCompareDate == null)
			{
				throw new Exception ("Error: There is not low effectiveTime set in CDA.");
			}
			// The earlier date wins. For example, current B and compare A, with A before B,
			// returns A.
			if (datCurrentServiceStartTime.compareTo (datCompareDate) > 0)
			{
	            return datCompareDate;
	        }
	        else
	        {
	            return datCurrentServiceStartTime;
	        }
		}
	}
	
	/** set highest high tag of serviceEvent **/
	private Date setServiceStopTime (Date datCurrentServiceStopTime, Date datCompareDate) throws Exception
	{
		// The first high seen is accepted as it is, even when it is null.
		if (datCurrentServiceStopTime == null)
		{
			return datCompareDate;
		}
		else
		{
			// A missing comparison date keeps the current stop time instead of failing.
			if (datCompareDate == null)
			{
				return datCurrentServiceStopTime;
			}
			// The later date wins. For example, current A and compare B, with B after A, returns
			// B.
			if (datCurrentServiceStopTime.compareTo (datCompareDate) < 0)
			{
	            return datCompareDate;
	        }
	        else
	        {
	            return datCurrentServiceStopTime;
	        }
		}
	}
	
	/**
	 * Turns a schema array into a list that can be changed. A null array gives null.
	 */
	private static List<String> convertStringArrayToList(String[] strA)
    {
        if (strA != null)
        {
        	// Wrapping Arrays.asList in a new ArrayList gives a list that can grow, independent of
        	// the array.
        	return new ArrayList<>(Arrays.asList(strA));
        }
        return null;
    }
	
    /**
     * Reads a CDA file from a fixed local path and prints its author institutions in XON form.
     */
    public static void main(String[] args) throws Exception 
    {
    	// The static Element overload is used, so no instance or submission state is involved.
    	List<String> list = XdsMetadata.getAuthorInstitution (
    		new XmlReader ().read (new File ("C:\\Users\\example\\Desktop\\impf-fsme.xml")).getDocumentElement ()
    	);
    	System.out.println (list.toString());
    }
}
