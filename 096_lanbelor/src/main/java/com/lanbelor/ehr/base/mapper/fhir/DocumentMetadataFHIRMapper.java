package com.lanbelor.ehr.base.mapper.fhir;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.exception.MetadataParseException;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.parser.util.OIDFactory;
import com.lanbelor.xds.query.metadata.DocumentItem;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.hl7.fhir.r4.model.Address;
import org.hl7.fhir.r4.model.Attachment;
import org.hl7.fhir.r4.model.Base64BinaryType;
import org.hl7.fhir.r4.model.Binary;
import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Narrative;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Period;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.StringType;
import org.w3c.dom.Element;

/**
 * Mapper bound to one XDS domain, one patient domain and one default patient. It holds the public
 * base URLs that decide how outbound patient references are formed.
 */
public class DocumentMetadataFHIRMapper extends MetadataFHIRMapper
{

	/**
	 * When non-null, the outbound subject is built as this base followed by "Patient/" and an
	 * encoded id, and the local patient resource is no longer required. It is concatenated
	 * directly, so it must already end with a slash.
	 */
	private String publicPdqMBaseURL = null;
	/**
	 * Only stored here and returned by its getter within this class.
	 */
	private String publicRetrieveBaseURL = null;
	/**
	 * Only stored here and returned by its getter within this class.
	 */
	private STL logger = null;
	
	// Constructor
	public DocumentMetadataFHIRMapper
	(
			String xdsDomain, 
			String patientDomain, 
			String publicPdqMBaseURL,
			String publicRetrieveBaseURL, 
			Patient patientResource, 
			STL logger	
	)
	{
		// The superclass keeps the domains and the default patient, which getXdsDomain,
		// getPatientDomain, getPatientResource and setPatientResource read and replace.
		super(xdsDomain, patientDomain, patientResource);
		this.publicPdqMBaseURL = publicPdqMBaseURL;
		this.publicRetrieveBaseURL = publicRetrieveBaseURL;
		this.logger = logger;
	}
	
	// *****************************************************************************************************************
	// Getter
	public String getPublicPdqMBaseURL() {
		return publicPdqMBaseURL;
	}
	public String getPublicRetrieveBaseURL() {
		return publicRetrieveBaseURL;
	}
	public STL getLogger() {
		return logger;
	}
	
	// *****************************************************************************************************************
	// FHIR --> XDS
	
	public DocumentItem toDocumentMetadata(
			Element[] assertionElement, 
			boolean isAssertionForward, 
			DocumentReference documentReference) 
					throws Exception 
	{
		// The sections below fill one XDS attribute each, and their order matters. The name taken
		// from the narrative is overwritten later by the attachment title whenever the attachment
		// is non-empty, even if that title is null. Nothing in the body reads the assertion
		// parameters.
		FhirDocumentMetadata documentMetadata = new FhirDocumentMetadata(documentReference);

		
		// custom slots
		Extension customSlots = documentReference.getExtensionByUrl("http://tiani-spirit.com/xds/customSlots");
		// Each nested extension becomes one custom slot, using its url as the slot name and its
		// primitive value as the text. Nested extensions that have no url or no primitive value
		// are skipped.
		if(customSlots != null)
		{
			List<Extension>slotList = customSlots.getExtension();
			if(slotList != null) 
			{
				for(Extension slot: slotList) 
				{
					String slotName = slot.getUrl();
					String slotValue = slot.getValueAsPrimitive() != null ? slot.getValueAsPrimitive().getValueAsString() : null;
					if(slotName != null && slotValue != null) {
						documentMetadata.addCustomSlot(slotName, slotValue);
					}
				}
			}
		}
		
		// Name
		if(!documentReference.getText().isEmpty())
		{
			if (documentReference.getText().getDiv() != null)
			{
				String text = documentReference.getText().getDiv().allText();
				documentMetadata.setName( text );
			}
		}
		
		// Description
		if(documentReference.getDescription() != null && !documentReference.getDescription().isEmpty())
		{
			documentMetadata.setDescription(documentReference.getDescription());
		}

        // UniqueID
		if(documentReference.getMasterIdentifier().isEmpty() || !documentReference.getMasterIdentifier().hasValue()) 
		{
			// masterIdentifier is the first required attribute, so a resource that lacks it fails
			// before any of the later required checks run.
			throw new Exception("DocumentReference contains no masterIdentifier! It is required for a XDS Infrastructure (Document uniqueID)!");
		}
		String uniqueId = documentReference.getMasterIdentifier().getValue();
		// Only values with a urn:oid: or urn:uuid: prefix are validated, after normalizeURN. A
		// value with any other form passes unchecked.
		if(uniqueId.startsWith("urn:oid:") && !OIDFactory.getInstance().isValidOID(normalizeURN(uniqueId))) {
			throw new MetadataParseException("Found DocumentReference.masterIdentifier but value is not a valid OID ("+uniqueId+")!");
		}
		if(uniqueId.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(normalizeURN(uniqueId))) {
			throw new MetadataParseException("Found DocumentReference.masterIdentifier but value is not a valid UUID ("+uniqueId+")!");
		}
		
		documentMetadata.setUniqueID(normalizeURN(uniqueId));
		
		// Document UUID
		documentMetadata.setUUID(getDocumentUUID(documentReference));

		// Patient ID
		Patient patient = null;
		if(documentReference.getSubject() != null)
		{
			// A resolved subject resource must be a Patient, or the cast throws
			// ClassCastException. An unresolved reference falls back to the constructor's default
			// patient.
			patient = (Patient) documentReference.getSubject().getResource();
			if(patient == null) {
				// Use default patient.
				patient = getPatientResource();
			}
			setPatientResource(patient);
			documentMetadata.setPatientID(MetadataUtil.getXdsPatientID(getXdsDomain(), patient));
		}

		// Type code
		if(!documentReference.getType().isEmpty() && !documentReference.getType().getCoding().isEmpty())
		{
			// Only the first coding of the type is mapped, through the superclass
			// getIHEClassification with the TypeCodes scheme set.
			documentMetadata.setTypeCode(getIHEClassification(documentReference.getType().getCodingFirstRep(), SchemeSetDefinition.TypeCodes));
		}
		
		// Class code
		if(!documentReference.getCategory().isEmpty() && !documentReference.getCategoryFirstRep().getCoding().isEmpty())
		{
			// The class code is mandatory. Only the first category and its first coding are used.
			documentMetadata.setClassCode(getIHEClassification(documentReference.getCategoryFirstRep().getCodingFirstRep(), SchemeSetDefinition.ClassCodes));
		}
		else
		{
			throw new Exception("DocumentReference contains no class/coding! It is required for a XDS Infrastructure (Document ClassCode)!");
		}
		
		// Author Metadata
		if(!documentReference.getAuthor().isEmpty() && documentReference.getAuthor().size() != 0)
		{
			List<Reference> authorReferences = documentReference.getAuthor();
			List<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
			AuthorMetadata authorMetadata = null;
			for(Reference authorReference: authorReferences)
			{
				authorMetadata = MetadataUtil.getAuthorMetadata(authorReference);
				if(authorMetadata != null)
				{
					authors.add(authorMetadata);
				}
			}
			documentMetadata.setAuthor(authors);
		}
		
		// Authentication
		if(!documentReference.getAuthenticator().isEmpty())
		{
			// Only an authenticator that resolves to a Practitioner is mapped to an XCN legal
			// authenticator. Other resource types and unresolved references are ignored.
			if( documentReference.getAuthenticator().getResource() instanceof Practitioner )
			{
				Practitioner practitioner = (Practitioner) documentReference.getAuthenticator().getResource();
				String authenticatorPerson = MetadataUtil.getPractitionerPersonXCN(practitioner);
				if(authenticatorPerson != null) {
					documentMetadata.setLegalAuthenticator(authenticatorPerson);
				}
			}
		}
		
		// Creation date time
		if(documentReference.getDate() != null) 
		{
			// The Calendar holds the same instant as the FHIR date. Setting it to UTC only fixes
			// the zone its fields are read in.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTime(documentReference.getDate());
			documentMetadata.setCreationTime(c);
		}
		
		// Confidentiality Code
		if(documentReference.getSecurityLabel().isEmpty())
		{
			// The confidentiality code is mandatory. Each security label adds the classification
			// of its first coding, and labels without codings are skipped, so the resulting list
			// can be empty.
			throw new Exception("DocumentReference contains no securityLabel! It is required for a XDS Infrastructure (Document ConfidentialityCode)!");
		}
		else 
		{
			List<IHEClassification> confidentialityCodes = new ArrayList<>();
			for(CodeableConcept codeableConcept: documentReference.getSecurityLabel())
			{
				if(!codeableConcept.getCoding().isEmpty()) {
					confidentialityCodes.add(getIHEClassification(codeableConcept.getCodingFirstRep(), SchemeSetDefinition.ConfidentialityCode));
				}
			}
			documentMetadata.setConfidentialityCode(confidentialityCodes);
		}
		
		// Context
		if(!documentReference.getContext().isEmpty())
		{
			// 1. EventCodes
			if(!documentReference.getContext().getEvent().isEmpty()) 
			{
				List<IHEClassification> eventCodes = new ArrayList<>();
				for(CodeableConcept codeableConcept: documentReference.getContext().getEvent())
				{
					if(!codeableConcept.getCoding().isEmpty()) {
						eventCodes.add(getIHEClassification(codeableConcept.getCodingFirstRep(), SchemeSetDefinition.EventCodes));
					}
				}
				documentMetadata.setEventCode(eventCodes);
			}
			
			// 2. Service
			if(!documentReference.getContext().getPeriod().isEmpty()) 
			{
				// One UTC Calendar is set first to the period start and then to the period end.
				// Each bound is mapped only when it is present.
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				if(documentReference.getContext().getPeriod().getStart() != null)
				{
					c.setTime(documentReference.getContext().getPeriod().getStart());
					documentMetadata.setServiceStartTime(c);
				}
				if(documentReference.getContext().getPeriod().getEnd() != null)
				{
					c.setTime(documentReference.getContext().getPeriod().getEnd());
					documentMetadata.setServiceStopTime(c);
				}
			}
			
			// 3. HealthcareFacilityCode
			if(documentReference.getContext().getFacilityType().isEmpty() || documentReference.getContext().getFacilityType().getCoding().isEmpty())
			{
				// Inside a context, the healthcare facility type is required and only its first
				// coding is mapped.
				throw new Exception("DocumentReference contains no context/facilityType! It is required for a XDS Infrastructure (Document HealthcareFacilityTypeCode)!");
			}
			else 
			{
				documentMetadata.setHealthcareFacilityCode(getIHEClassification(documentReference.getContext().getFacilityType().getCodingFirstRep(), SchemeSetDefinition.HealthcareFacilityTypeCode));
			}
			
			// 4. PracticeSettingCode
			if(documentReference.getContext().getPracticeSetting().isEmpty() || documentReference.getContext().getPracticeSetting().getCoding().isEmpty())
			{
				// Inside a context, the practice setting is required and only its first coding is
				// mapped.
				throw new Exception("DocumentReference contains no context/practiceSetting! It is required for a XDS Infrastructure (Document PracticeSettingCode)!");
			}
			else
			{
				documentMetadata.setPracticeSettingCode(getIHEClassification(documentReference.getContext().getPracticeSetting().getCodingFirstRep(), SchemeSetDefinition.PracticeSettingCode));
			}
		}
			
		// SourcePatient
		Patient sourcePatient = null;
		List<String> patientInfo = new ArrayList<String>();
		// First check sourcePatientInfo for patient Information
		if(!documentReference.getContext().getSourcePatientInfo().isEmpty() )
		{
			// A Patient in sourcePatientInfo takes priority. Its identifier for the patient domain
			// becomes a CX value with the urn prefixes stripped, for example id 123 with system
			// urn:oid:1.2.3 gives "123^^^&1.2.3&ISO".
			sourcePatient = (Patient) documentReference.getContext().getSourcePatientInfo().getResource();
			if(sourcePatient != null) 
			{
                Identifier pid = MetadataUtil.getPatientIdentifier(this.getPatientDomain(), sourcePatient);
                String id = pid.getValue();
                String assigningAuthority = pid.getSystem();
				if(id != null && assigningAuthority != null)
				{
					documentMetadata.setSourceRecordTargetID(id+"^^^&"+assigningAuthority.replace("urn:oid:", "").replace("urn:uuid:", "")+"&ISO");
					patientInfo.add("PID-3|"+id+"^^^&"+assigningAuthority.replace("urn:oid:", "").replace("urn:uuid:", "")+"&ISO");
				}
			}
		}
		// Second check default patient Resource for patient Information if null
		if(sourcePatient == null) 
		{
			// With no source patient, the subject patient from above (possibly the default one)
			// supplies the PID-3 identifier and the demographics that follow.
			sourcePatient = patient;
            Identifier pid = MetadataUtil.getPatientIdentifier(this.getPatientDomain(), patient);
            String id = pid.getValue();
            String assigningAuthority = pid.getSystem();
			if(id != null && assigningAuthority != null)
			{
				documentMetadata.setSourceRecordTargetID(id+"^^^&"+assigningAuthority.replace("urn:oid:", "").replace("urn:uuid:", "")+"&ISO");
				patientInfo.add("PID-3|"+id+"^^^&"+assigningAuthority.replace("urn:oid:", "").replace("urn:uuid:", "")+"&ISO");
			}
		}
		// PID-5 is written as family^given, with absent parts turned into "" by getStringValue. It
		// is omitted only when both parts are empty, so family "Family" with no given name gives
		// "PID-5|Family^".
		if(!sourcePatient.getName().isEmpty() && sourcePatient.getName().size() != 0)
		{
			String familyName = getStringValue(sourcePatient.getNameFirstRep().getFamily());
			String givenName = getStringValue(sourcePatient.getNameFirstRep().getGivenAsSingleString());
			if(familyName.length() != 0 || givenName.length() != 0) {
				patientInfo.add("PID-5|"+familyName+"^"+givenName);
			}
		}
		if(sourcePatient.getBirthDate() != null) 
		{
			// The birth date is formatted as yyyyMMdd in the JVM default time zone, so 3 February
			// 1980 gives "PID-7|19800203".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String birthdate = sdf.format(sourcePatient.getBirthDate());
			patientInfo.add("PID-7|"+birthdate);
		}
		if(sourcePatient.getGender() != null) 
		{
			// The FHIR gender is mapped to the one-letter codes F, M, O and U, which the outbound
			// PID-8 parsing maps back case-insensitively.
			String gender = null;
			if(sourcePatient.getGender().equals(Enumerations.AdministrativeGender.FEMALE)) {
				gender = "F";
			} else if(sourcePatient.getGender().equals(Enumerations.AdministrativeGender.MALE)) {
				gender = "M";
			} else if(sourcePatient.getGender().equals(Enumerations.AdministrativeGender.OTHER)) {
				gender = "O";
			} else if(sourcePatient.getGender().equals(Enumerations.AdministrativeGender.UNKNOWN)) {
				gender = "U";
			}
			patientInfo.add("PID-8|"+gender);
		}
		if(!sourcePatient.getAddress().isEmpty() && sourcePatient.getAddress().size() != 0) 
		{
			// Only the first address is used, laid out as text^^city^state^postal^country with the
			// second component left empty. The outbound parser reads indices 0, 2, 3, 4 and 5 to
			// match this layout.
			patientInfo.add("PID-11|"+getStringValue(sourcePatient.getAddressFirstRep().getText())+"^^"+getStringValue(sourcePatient.getAddressFirstRep().getCity())+"^"+getStringValue(sourcePatient.getAddressFirstRep().getState())+"^"+getStringValue(sourcePatient.getAddressFirstRep().getPostalCode())+"^"+getStringValue(sourcePatient.getAddressFirstRep().getCountry()));
		}
		documentMetadata.setSourceRecordTargetInfo(patientInfo);
		
		// ReferenceIdList
		List<String> referenceIdList = new ArrayList<String>();
		// Each related identifier becomes "value^^^&system&ISO^code", or "value^^^^code" when no
		// system is set; value A1 with code x and no system gives "A1^^^^x". Entries without a
		// value or a type code are dropped.
		if(!documentReference.getContext().getRelated().isEmpty() && documentReference.getContext().getRelated().size() != 0) 
		{
			for(Reference contextRelated: documentReference.getContext().getRelated())
			{
                String value = contextRelated.getIdentifier().getValue();
                String system = contextRelated.getIdentifier().getSystem();
				String code = contextRelated.getIdentifier().getType().getCodingFirstRep().getCode();
				if(value != null && !value.isEmpty() && code != null && !code.isEmpty())
				{
					if( (system != null && !system.isEmpty()) ) {
						referenceIdList.add(value+"^^^&"+normalizeURN(system)+"&ISO^"+code);
					} else {
						referenceIdList.add(value+"^^^^"+code);
					}
				}
			}
		}
		if(!documentReference.getContext().getEncounter().isEmpty() && !documentReference.getContext().getEncounter().get(0).getReferenceElement().isEmpty()) 
		{
			// Only the first encounter is used, and it is added as its bare id part without the CX
			// components.
			referenceIdList.add(documentReference.getContext().getEncounter().get(0).getReferenceElement().getIdPart());
		}
		documentMetadata.setReferenceIdList(referenceIdList);
		
		// Content
		if(!documentReference.getContent().isEmpty()) 
		{
			// Only the first content element is mapped. A content without a format throws, and the
			// format coding goes through the FormatCodes scheme set.
			if(!documentReference.getContent().isEmpty()) 
			{
				DocumentReference.DocumentReferenceContentComponent content = documentReference.getContentFirstRep();
				// FormatCode
				if(content.getFormat().isEmpty()) {
					throw new Exception("DocumentReference contains no content/format! It is required for a XDS Infrastructure (Document FormatCode)!");
				} else {
					documentMetadata.setFormatCode(getIHEClassification(content.getFormat(), SchemeSetDefinition.FormatCodes));
				}
				// Attachment
				if(!content.getAttachment().isEmpty()) 
				{
					// Name
					documentMetadata.setName(content.getAttachment().getTitle());
					
					// LanguageCode
					documentMetadata.setLanguageCode(content.getAttachment().getLanguage());
					
					// MimeType
					if(!content.getAttachment().hasContentType()) {
						// The content type is mandatory once an attachment exists. It is passed to
						// MimeType as both of its constructor arguments.
						throw new Exception("DocumentReference contains no content/attachment/contentType! It is required for a XDS Infrastructure (Document MimeType)!");
					} else {
						documentMetadata.setMimeType(new MimeType(content.getAttachment().getContentType(), content.getAttachment().getContentType()));
					}
					
					// Size
					documentMetadata.setSize(new Integer(content.getAttachment().getSize()).longValue());

                    // Hash
					if(content.getAttachment().getHashElement().getValue() != null) {
						// The hash bytes are turned into a String using the platform default
						// charset.
						documentMetadata.setHash(new String(content.getAttachment().getHashElement().getValue()));
					}
					
				}
			}
		}
		
		
		// Relation
		List<DocumentReference.DocumentReferenceRelatesToComponent> relations = documentReference.getRelatesTo();
		if(relations != null && relations.size() != 0) 
		{
			// Only the first relatesTo is mapped. Its target must resolve to a DocumentReference,
			// or this throws, and the parent ID becomes "DocumentReference/" plus the target's id
			// part.
			DocumentReference.DocumentReferenceRelatesToComponent relatesTo = relations.get(0);
			String xdsRelation = relatesTo.getCode().toCode();
			String xdsUUID = null;
			if(relatesTo.getTarget() != null) 
			{
				DocumentReference relatedDocumentReference = (DocumentReference) relatesTo.getTarget().getResource();
				if(relatedDocumentReference == null) {
					throw new Exception("DocumentReference.relatesTo.reference is not available!");
				} else {
					xdsUUID = relatedDocumentReference.getResourceType().toString()+"/"+relatedDocumentReference.getIdElement().getIdPart();
				}
			}
			if(xdsRelation != null && xdsUUID != null) 
			{
				// The FHIR codes replaces, appends and transforms become RPLC, APND and XFRM, and
				// signs is kept as "signs". Any other code throws.
				if(xdsRelation.equalsIgnoreCase("replaces")) {
					documentMetadata.setParentDocumentRelationship("RPLC");
				} else if(xdsRelation.equalsIgnoreCase("appends")) {
					documentMetadata.setParentDocumentRelationship("APND");
				} else if(xdsRelation.equalsIgnoreCase("transforms")) {
					documentMetadata.setParentDocumentRelationship("XFRM");
				} else if(xdsRelation.equalsIgnoreCase("signs")) {
					documentMetadata.setParentDocumentRelationship("signs");
				} else {
					throw new Exception("Unknown relation!");
				}
				documentMetadata.setParentDocumentID(xdsUUID);
			}
		}
		
		// DocumentStatus
		if(documentReference.getStatus() != null)
		{
			// Only SUPERSEDED becomes Deprecated. Every other status, and a missing one, maps to
			// Approved, which mirrors the outbound status mapping.
			if(documentReference.getStatus().equals(Enumerations.DocumentReferenceStatus.SUPERSEDED))
			{
				documentMetadata.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
			}
			else
			{
				documentMetadata.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			}
		}
		else 
		{
			documentMetadata.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		}
		
		// Repository unique ID
		documentMetadata.setRepositoryUniqueID(documentReference.getIdElement().getBaseUrl());
		
		// URI
		documentMetadata.setURI(documentReference.getContentFirstRep().getAttachment().getUrl());
		
		// Logical ID
		documentMetadata.setLogicalID(documentReference.getResourceType().toString()+"/"+documentReference.getIdElement().getIdPart());
		// The logical ID is "DocumentReference/" plus the id part, and the version is the
		// resource's meta versionId.
		documentMetadata.setVersion(documentReference.getMeta().getVersionId());

		return documentMetadata;
	}
	
	/**
	 * Returns "" for null so the PID string concatenations never embed the text "null".
	 */
	private String getStringValue(String value)
	{
		if(value == null)
		{
			return "";
		}
		return value;
	}

	/**
	 * Returns the value of the single identifier whose use is official, or null if there is none.
	 * A second official identifier throws, and a urn:uuid: value must validate after normalizeURN
	 * while other forms are returned unchecked.
	 */
	private String getDocumentUUID(DocumentReference documentReference) throws Exception
	{
		String uuid = null;
		
		if(documentReference.getIdentifier() != null && documentReference.getIdentifier().size() != 0)
		{
			List<Identifier> identifiers = documentReference.getIdentifier();
			
			for(Identifier identifier:identifiers)
			{
				if(identifier.getUse() != null && identifier.getUse().compareTo(Identifier.IdentifierUse.OFFICIAL) == 0)
				{
					if(uuid == null)
					{
						uuid = identifier.getValue();
					}
					else
					{
						throw new MetadataParseException("Found more than one DocumentReference.identifier with use official!");
					}
				}
			}
			
			// Check UUID valid
			if(uuid != null && uuid.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(normalizeURN(uuid))) {
				throw new MetadataParseException("Found DocumentReference.identifier but value is not a valid UUID ("+uuid+")!");
			}
		}
		
		return uuid;
	}
	
	/**
	 * Finds the Binary whose entry fullUrl ends with the first content attachment url, for example
	 * url Binary/7 matches a fullUrl ending in /Binary/7. It returns the first match's bytes and
	 * never returns null; every other outcome throws IOException.
	 */
	public byte[] getDocumentData(DocumentReference documentReference,List<Bundle.BundleEntryComponent> binaryBundleEntries) throws IOException
	{
		byte[] data = null;
		
		if(documentReference.getContent() != null && documentReference.getContent().size() != 0)
		{
			DocumentReference.DocumentReferenceContentComponent content = documentReference.getContent().get(0);
			if(content.getAttachment() != null)
			{
				String url = content.getAttachment().getUrl();
				if(url != null)
				{
					Binary binary = null;
					for(Bundle.BundleEntryComponent binaryBundleEntry:binaryBundleEntries)
					{
						// Every entry is cast before its url is compared, so the list must hold
						// only Binary resources or ClassCastException is thrown.
						binary = (Binary) binaryBundleEntry.getResource();
						if(binaryBundleEntry.getFullUrl().endsWith(url))
						{
							if((binary.getContent() == null))
							{
								throw new IOException("Binary.resource.data is null: "+url);
							}
							data = binary.getContent();
							return data;
						}
					}
					
					throw new IOException("Cannot find binary resource for DocumentReference.content.attachment.url: "+url);
				}
				else
				{
					throw new IOException("Cannot search for binary resource because DocumentReference.content.attachment.url is null!");
				}
			}
			else
			{
				throw new IOException("Cannot search for binary resource because DocumentReference.content.attachment is null!");
			}
		}
		
		throw new IOException("Was not able to get the DocumentReference.content (null or empty)!");
	}

	// *****************************************************************************************************************
	// XDS --> FHIR
	
	public DocumentReference toDocumentReference(DocumentItem documentMetadata) throws Exception
	{
		// The resource id is the base58 form of the normalized entry UUID, built with the
		// superclass toBase58.
		DocumentReference documentReference = new DocumentReference();
		
		// Identifier (XDS Document logical id)
		documentReference.setId(new IdType(toBase58(normalizeURN(documentMetadata.getUUID()))));
		
		// Each slot becomes a nested extension whose url is the slot name, and only the first
		// value of each slot is carried. The order follows the HashMap iteration order.
		HashMap<String, List<String>> customSlots = documentMetadata.getCustomSlotMap();
		if(customSlots != null && !customSlots.isEmpty())
		{
			Extension xdsCustomSlots = new Extension("http://tiani-spirit.com/xds/customSlots");
			for(Iterator<String> slots = customSlots.keySet().iterator(); slots.hasNext();)
			{
				String slot = slots.next();
				List<String> values = customSlots.get(slot);
				xdsCustomSlots.addExtension(slot, new StringType(values.get(0)));
			}
			documentReference.addExtension(xdsCustomSlots);
		
		}
		
		// Name
		if(documentMetadata.getName() != null)
		{
			Narrative narrative = new Narrative();
			narrative.setStatus(Narrative.NarrativeStatus.EMPTY);
			// The document name is stored as the narrative div text, which the inbound mapping
			// reads back as plain text.
			narrative.getDiv().addText(documentMetadata.getName());
			documentReference.setText(narrative);
		}
		
		// Description
		if(documentMetadata.getDescription() != null) 
		{
			documentReference.setDescription(documentMetadata.getDescription());
		}
				
		// UniqueID (This maps to the XDS DocumentEntry UniqueID Attribute)
		if(documentMetadata.getUniqueID() != null) 
		{
			// The system urn:ietf:rfc:3986 marks the value as a URI. It gets a urn:oid: prefix
			// when OIDFactory accepts the value, a urn:uuid: prefix when it is a valid UUID, and
			// otherwise stays as the bare normalized value.
			Identifier identifier = new Identifier();
			identifier.setSystem("urn:ietf:rfc:3986");
			if ( OIDFactory.getInstance().isValidOID(normalizeURN(documentMetadata.getUniqueID())) ) {
				identifier.setValue("urn:oid:"+normalizeURN(documentMetadata.getUniqueID()));
			} else if ( MetadataUtil.isValidUUID(normalizeURN(documentMetadata.getUniqueID())) ) {
				identifier.setValue("urn:uuid:"+normalizeURN(documentMetadata.getUniqueID()));
			} else {
				identifier.setValue(normalizeURN(documentMetadata.getUniqueID()));
			}
			documentReference.setMasterIdentifier(identifier);
		}
		
		// UUID (This maps to the XDS DocumentEntry UUID Attribute)
		if(documentMetadata.getUUID() != null) 
		{
			// Uses the same prefixing, and marks the identifier with use OFFICIAL, which is the
			// use getDocumentUUID looks for on the way back in.
			List<Identifier> identifiers = new ArrayList<Identifier>();
			Identifier identifier = new Identifier();
			identifier.setSystem("urn:ietf:rfc:3986");
			if ( OIDFactory.getInstance().isValidOID(normalizeURN(documentMetadata.getUUID())) ) {
				identifier.setValue("urn:oid:"+normalizeURN(documentMetadata.getUUID()));
			} else if ( MetadataUtil.isValidUUID(normalizeURN(documentMetadata.getUUID())) ) {
				identifier.setValue("urn:uuid:"+normalizeURN(documentMetadata.getUUID()));
			} else {
				identifier.setValue(normalizeURN(documentMetadata.getUUID()));
			}
			identifier.setUse(Identifier.IdentifierUse.OFFICIAL);
			identifiers.add(identifier);
			documentReference.setIdentifier(identifiers);
		}
				
		// Subject
		if(getPatientResource() == null && getPublicPdqMBaseURL() == null)
		{
			throw new Exception("Patient Resource is null");
		}
		if(getPublicPdqMBaseURL() == null)
		{
			String patientResourceUrlWithoutHistory = getPatientResource().getIdElement().getBaseUrl()+"/"+getPatientResource().getResourceType()+"/"+getPatientResource().getIdElement().getIdPart();
			documentReference.setSubject(new Reference(patientResourceUrlWithoutHistory));
		}
		
        // ParentDocumentID / ParentDocumentRelationship
		if(documentMetadata.getParentDocumentID() != null && documentMetadata.getParentDocumentRelationship() != null) 
		{
			DocumentReference.DocumentReferenceRelatesToComponent relation = new DocumentReference.DocumentReferenceRelatesToComponent();
			// The relationship is matched by substring, in the order RPLC, APND, XFRM, signs, and
			// the first match wins. An unmatched relationship throws.
			if(documentMetadata.getParentDocumentRelationship().contains("RPLC"))
			{
				relation.setCode(DocumentReference.DocumentRelationshipType.REPLACES);
			}
			else if(documentMetadata.getParentDocumentRelationship().contains("APND"))
			{
				relation.setCode(DocumentReference.DocumentRelationshipType.APPENDS);
			}
			else if(documentMetadata.getParentDocumentRelationship().contains("XFRM") || documentMetadata.getParentDocumentRelationship().contains("XFRM_RPLC"))
			{
				relation.setCode(DocumentReference.DocumentRelationshipType.TRANSFORMS);
			}
			else if(documentMetadata.getParentDocumentRelationship().contains("signs"))
			{
				relation.setCode(DocumentReference.DocumentRelationshipType.SIGNS);
			}
			else
			{
				throw new Exception("Unknown Relation!");
			}
			// The target is an inline DocumentReference whose only content is the base58 id of the
			// normalized parent entry ID.
			DocumentReference parentResource = new DocumentReference();
			parentResource.setId(new IdType(toBase58(normalizeURN(documentMetadata.getParentDocumentID()))));
			relation.setTarget(new Reference(parentResource));
			documentReference.getRelatesTo().add(relation);
		}
	
		// TypeCode
		if(documentMetadata.getTypeCode() != null) 
		{
			CodeableConcept typeCode = new CodeableConcept();
			Coding coding = typeCode.addCoding();
			// A scheme whose first element starts with "http" is used as the coding system
			// verbatim, and any other scheme becomes urn:oid: plus its normalized form. Each coded
			// attribute below repeats this pattern, so every scheme list must have at least one
			// element.
			if(documentMetadata.getTypeCode().getSchema().get(0).startsWith("http"))
			{
				coding.setSystem(documentMetadata.getTypeCode().getSchema().get(0));
			}
			else
			{
				coding.setSystem("urn:oid:"+normalizeURN(documentMetadata.getTypeCode().getSchema().get(0)));
			}
			coding.setCode(documentMetadata.getTypeCode().getNodeRepresentation());
			coding.setDisplay(documentMetadata.getTypeCode().getValue());
			documentReference.setType(typeCode);
		}
		
		// ClassCode
		if(documentMetadata.getClassCode() != null) 
		{
			CodeableConcept classCode = new CodeableConcept();
			Coding coding = classCode.addCoding();
			if(documentMetadata.getClassCode().getSchema().get(0).startsWith("http"))
			{
				coding.setSystem(documentMetadata.getClassCode().getSchema().get(0));
			}
			else
			{
				coding.setSystem("urn:oid:"+normalizeURN((String) documentMetadata.getClassCode().getSchema().get(0)));
			}
			coding.setCode(documentMetadata.getClassCode().getNodeRepresentation());
			coding.setDisplay(documentMetadata.getClassCode().getValue());
			documentReference.addCategory(classCode);
		}

		// Author
		if(documentMetadata.getAuthor() != null && documentMetadata.getAuthor().size() != 0)
		{
			List<Reference> authors = new ArrayList<Reference>();
			for(AuthorMetadata authorMetadata: documentMetadata.getAuthor())
			{
				// MetadataUtil.addAuthor appends the FHIR references for one AuthorMetadata to the
				// shared list.
				MetadataUtil.addAuthor(authors, authorMetadata);
			}
			documentReference.setAuthor(authors);
		}
		
		// LegalAuthenticator
		if(documentMetadata.getLegalAuthenticator() != null) 
		{
			// The XCN legal authenticator is parsed into a Practitioner. When that yields null,
			// the authenticator stays unset.
			Practitioner practitioner = MetadataUtil.getPractitioner(documentMetadata.getLegalAuthenticator(), null);
			if(practitioner != null) {
				Reference reference = new Reference(practitioner);
				documentReference.setAuthenticator(reference);
			}
		}
		
		// CreationTime
		if(documentMetadata.getCreationTime() != null) 
		{
			// The date comes from the creation time Calendar, so the instant is kept whatever zone
			// that Calendar uses.
			Date date = documentMetadata.getCreationTimeCalendar().getTime();
			documentReference.setDate(date);
		}
		
		// Status
		if(documentMetadata.getDocumentStatus() != null) 
		{
			// Only the ebXML Deprecated status becomes SUPERSEDED. Every other value, and a
			// missing status, gives CURRENT.
			if(documentMetadata.getDocumentStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) 
			{
				documentReference.setStatus(Enumerations.DocumentReferenceStatus.SUPERSEDED);
			} 
			else
			{
				documentReference.setStatus(Enumerations.DocumentReferenceStatus.CURRENT);
			}
		}
		else 
		{
			documentReference.setStatus(Enumerations.DocumentReferenceStatus.CURRENT);
		}
		
        // ConfidentialityCode
		if(documentMetadata.getConfidentialityCode() != null) 
		{
			// Each confidentiality classification becomes its own CodeableConcept with a single
			// coding.
			List<CodeableConcept> confidentialityCodes = new ArrayList<CodeableConcept>();
			for(IHEClassification confidentiality: documentMetadata.getConfidentialityCode())
			{
				CodeableConcept confidentialityCode = new CodeableConcept();
				Coding coding = confidentialityCode.addCoding();
				if(confidentiality.getSchema().get(0).startsWith("http"))
				{
					coding.setSystem(confidentiality.getSchema().get(0));
				}
				else
				{
					coding.setSystem("urn:oid:"+normalizeURN((String) confidentiality.getSchema().get(0)));
				}
				coding.setCode(confidentiality.getNodeRepresentation());
				coding.setDisplay(confidentiality.getValue());
				confidentialityCodes.add(confidentialityCode);
			}
			documentReference.setSecurityLabel(confidentialityCodes);
		}
		
      	// Context
		DocumentReference.DocumentReferenceContextComponent context = new DocumentReference.DocumentReferenceContextComponent();
		
		// EventCode
		if(documentMetadata.getEventCode() != null) 
		{
			for(IHEClassification event: documentMetadata.getEventCode())
			{
				CodeableConcept eventCode = new CodeableConcept();
				Coding coding = eventCode.addCoding();
				if(event.getSchema().get(0).startsWith("http"))
				{
					coding.setSystem(event.getSchema().get(0));
				}
				else
				{
					coding.setSystem("urn:oid:"+normalizeURN(event.getSchema().get(0)));
				}
				coding.setCode(event.getNodeRepresentation());
				coding.setDisplay(event.getValue());
				context.addEvent(eventCode);
			}
		}
		
		// ServiceTime
		if(documentMetadata.getServiceStartTime() != null || documentMetadata.getServiceStopTime() != null)
		{
			// A period is added when either bound exists, and a missing bound stays unset.
			Period period = new Period();
			if(documentMetadata.getServiceStartTime() != null) 
			{
				period.setStart(documentMetadata.getServiceStartTimeCalendar().getTime());
			}
			if(documentMetadata.getServiceStopTime() != null) 
			{
				period.setEnd(documentMetadata.getServiceStopTimeCalendar().getTime());
			}
			context.setPeriod(period);
		}
		
		// HealthcareFacilityTypeCode
		if(documentMetadata.getHealthcareFacilityCode() != null) 
		{
			CodeableConcept facilityCode = new CodeableConcept();
			Coding coding = facilityCode.addCoding();
			if(documentMetadata.getHealthcareFacilityCode().getSchema().get(0).startsWith("http"))
			{
				coding.setSystem(documentMetadata.getHealthcareFacilityCode().getSchema().get(0));
			}
			else
			{
				coding.setSystem("urn:oid:"+normalizeURN((String) documentMetadata.getHealthcareFacilityCode().getSchema().get(0)));
			}
			coding.setCode(documentMetadata.getHealthcareFacilityCode().getNodeRepresentation());
			coding.setDisplay(documentMetadata.getHealthcareFacilityCode().getValue());
			context.setFacilityType(facilityCode);
		}
		
		// PracticeSettingCode
		if(documentMetadata.getPracticeSettingCode() != null)
		{
			CodeableConcept practiceSettingCode = new CodeableConcept();
			Coding coding = practiceSettingCode.addCoding();
			if(documentMetadata.getPracticeSettingCode().getSchema().get(0).startsWith("http"))
			{
				coding.setSystem(documentMetadata.getPracticeSettingCode().getSchema().get(0));
			}
			else
			{
				coding.setSystem("urn:oid:"+normalizeURN((String) documentMetadata.getPracticeSettingCode().getSchema().get(0)));
			}
			coding.setCode(documentMetadata.getPracticeSettingCode().getNodeRepresentation());
			coding.setDisplay(documentMetadata.getPracticeSettingCode().getValue());
			context.setPracticeSetting(practiceSettingCode);
		}
		
		// SourcePatientInfo
		if(documentMetadata.getSourceRecordTargetID() == null && documentMetadata.getSourceRecordTargetInfo() == null)
		{
			// With neither a source ID nor source info, the context points at the stored patient
			// resource's id. Otherwise an inline Patient is rebuilt from the stored values.
			context.setSourcePatientInfo(new Reference(getPatientResource().getIdElement()));
		}
		else
		{
			Patient patient = new Patient();
			
			// SourcePatientID
			if(documentMetadata.getSourceRecordTargetID() != null) 
			{
				// Parses a CX value: the id is the text before the first '^' and the authority
				// sits between the first and last '&', so "123^^^&1.2.3&ISO" gives 123 and 1.2.3.
				// A value without '^' or '&' makes substring throw.
				String id = documentMetadata.getSourceRecordTargetID().substring(0,documentMetadata.getSourceRecordTargetID().indexOf("^"));
				String assigningAuthority = documentMetadata.getSourceRecordTargetID().substring(documentMetadata.getSourceRecordTargetID().indexOf("&")+1, documentMetadata.getSourceRecordTargetID().lastIndexOf("&"));
						
				if(id != null && assigningAuthority != null)
				{
					Identifier sourcePatientID = new Identifier();
					sourcePatientID.setSystem("urn:oid:"+normalizeURN(assigningAuthority));
					sourcePatientID.setValue(id);
					sourcePatientID.setUse(Identifier.IdentifierUse.USUAL);
					patient.addIdentifier(sourcePatientID);
				}
				if(getPublicPdqMBaseURL() != null)
				{
					// The PDQm id is the normalized id, then '&', then the XDS domain, encoded as
					// URL-safe Base64 without line breaks using the platform default charset
					// bytes.
					id = normalizeURN(id)+"&"+getXdsDomain();
					id = StringUtils.newStringUsAscii(Base64.encodeBase64(id.getBytes(), false, true));
					// reference the patient at the public PDQm endpoint
					String patientURL = getPublicPdqMBaseURL()+"Patient/"+id;
					documentReference.setSubject(new Reference(patientURL));
				}
			}
			// PID-5, PID-7, PID-8 and PID-11
            if(documentMetadata.getSourceRecordTargetInfo() != null) 
            {
                for(String sourceInfo: documentMetadata.getSourceRecordTargetInfo())
                {
                	// The limit of -1 keeps trailing empty strings, so "PID-8|" still yields two
                	// elements. A line without '|' has no second element to read.
                	String[] hl7Pid = sourceInfo.split("\\|", -1);
                	
            		// PID-5
            		if(hl7Pid[0].equals("PID-5"))
            		{
                    	// Without a limit, split drops trailing empty parts, so "Family^" sets
                    	// only the family name. The whole given text is added as one given name.
                    	String[] nameParts = hl7Pid[1].split("\\^");
            			HumanName humanName = new HumanName();
            			for(int i=0;i<nameParts.length;i++)
            			{
            				if(i==0) { humanName.setFamily(nameParts[i]); }		// Family
            				if(i==1) { humanName.addGiven(nameParts[i]); }		// Given
            			}
            			patient.addName(humanName);
            		}

                    // PID-7
            		if(hl7Pid[0].equals("PID-7"))
            		{
				try {

                	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                	patient.setBirthDate(sdf.parse(hl7Pid[1]));

				} catch (ParseException e) {
					// A birth date that is not yyyyMMdd is printed to stderr and left unset, and
					// mapping continues.
					e.printStackTrace();
				}
            		}
            		
            		// PID-8
            		if (hl7Pid[0].equals("PID-8"))
            		{
            		    // Matching is case-insensitive, and any letter other than F, M, O or U
            		    // leaves the gender unset.
            		    if (hl7Pid[1].equalsIgnoreCase("F"))
                            {patient.setGender(Enumerations.AdministrativeGender.FEMALE);}
            		    else if (hl7Pid[1].equalsIgnoreCase("M"))
            		        {patient.setGender(Enumerations.AdministrativeGender.MALE);}
            		    else if (hl7Pid[1].equalsIgnoreCase("O"))
            		        {patient.setGender(Enumerations.AdministrativeGender.OTHER);}
            		    else if (hl7Pid[1].equalsIgnoreCase("U"))
            		        {patient.setGender(Enumerations.AdministrativeGender.UNKNOWN);}

                        }
            		
            		// PID-11
            		if ( hl7Pid[0].equals("PID-11") )
            		{
            		    // Indices 0, 2, 3, 4 and 5 mirror the inbound PID-11 layout. Index 1 is
            		    // ignored, and trailing empty parts are dropped by split.
            		    String [] addressParts = hl7Pid[1].split( "\\^" );
            		    Address address = new Address();
            		    for ( int i = 0; i < addressParts.length; i++ )
                        {
            		        if ( i == 0 ) { address.setText( addressParts[i] ); }
            		        if ( i == 2 ) { address.setCity( addressParts[i] ); }
            		        if ( i == 3 ) { address.setState( addressParts[i] ); }
            		        if ( i == 4 ) { address.setPostalCode( addressParts[i] ); }
            		        if ( i == 5 ) { address.setCountry( addressParts[i] ); }
                        }
            		    patient.addAddress( address );
                    }
                }
            }
            context.setSourcePatientInfo(new Reference(patient));
        }
		
        // ReferenceIdList
		if(documentMetadata.getReferenceIdList() != null) 
		{
			List<Reference> referenceIdList = new ArrayList<Reference>();
			for(String referencedId: documentMetadata.getReferenceIdList())
			{
				// Only entries with exactly five parts are converted: "A1^^^&1.2&ISO^x" splits
				// into A1, "", "", "&1.2&ISO" and x. Entries of another length, such as a bare
				// encounter id, are skipped.
				String[] values = referencedId.split("\\^");
				if(values.length == 5) 
				{
					String value = values[0];
					String system = values[3];
					String code = values[4];						

					Reference reference = new Reference();
					Identifier identifier = new Identifier();
					identifier.setValue(value);
					
					if(system != null && !system.isEmpty())
					{
						// The '&' characters and ISO are removed before the urn:oid: prefix is
						// added, so "&1.2&ISO" gives a system built from 1.2. An empty system, as
						// in "A1^^^^x", is left unset.
						identifier.setSystem("urn:oid:"+normalizeURN(system.replace("&", "").replace("ISO", "")));
					}
					
					CodeableConcept concept = new CodeableConcept();
					// The reference id type is stored as a coding whose code is the CX type and
					// whose system is urn:ietf:rfc:3986.
					concept.addCoding().setSystem("urn:ietf:rfc:3986").setCode(code);
					identifier.setType(concept);
					
					reference.setIdentifier(identifier);
					
					// add to list
					referenceIdList.add(reference);
				}
			}
			context.setRelated(referenceIdList);
		}
		documentReference.setContext(context);
		
		// FormatCode
		DocumentReference.DocumentReferenceContentComponent content = documentReference.addContent();

		if(documentMetadata.getFormatCode() != null)
		{
			Coding formatCoding = content.getFormat();
			if(documentMetadata.getFormatCode().getSchema().get(0).startsWith("http"))
			{
				formatCoding.setSystem(documentMetadata.getFormatCode().getSchema().get(0));
			}
			else
			{
				formatCoding.setSystem("urn:oid:"+normalizeURN(documentMetadata.getFormatCode().getSchema().get(0)));
			}
			formatCoding.setCode(documentMetadata.getFormatCode().getNodeRepresentation());
			formatCoding.setDisplay(documentMetadata.getFormatCode().getValue());
		}
		
		// Attachment
		Attachment attachment = new Attachment();
		
		// Name
		if(documentMetadata.getName() != null)
		{
			attachment.setTitle(documentMetadata.getName());
		}
		
		// LanguageCode
		if(documentMetadata.getLanguageCode() != null) {
			attachment.setLanguage(documentMetadata.getLanguageCode());
		}
		
		// MimeType
		if(documentMetadata.getMimeType() != null) {
			attachment.setContentType(documentMetadata.getMimeType().getMimeType());
		}
		
		// Size
		if(documentMetadata.getSize() != -1) {
			attachment.setSize(documentMetadata.getSize().intValue());
		}
				
		// Hash
		if(documentMetadata.getHash() != null) {
			Base64BinaryType hash = new Base64BinaryType();
			hash.setValueAsString(documentMetadata.getHash());
			attachment.setHashElement(hash);
		}
		// This hash element replaces the one set just above, so the attachment holds the UTF-8
		// bytes of the hash string.
		if(documentMetadata.getHash() != null) {
			Base64BinaryType hash = new Base64BinaryType();
			hash.setValue(documentMetadata.getHash().getBytes("UTF-8"));
			attachment.setHashElement(hash);
		}
		
		// URI
		attachment.setUrl(documentMetadata.getURI());
		
		content.setAttachment(attachment);
		
		// Declares the IHE MHD Comprehensive DocumentReference profile in the resource's meta.
		documentReference.getMeta().addProfile("https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.DocumentReference");
		
		return documentReference;
	}
	
}
