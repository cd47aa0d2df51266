package com.lanbelor.xds.fhir.r4.mapper;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.exception.MetadataParseException;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.parser.util.OIDFactory;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.instance.model.api.IIdType;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DocumentManifest;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Enumerations;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Narrative;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Practitioner;
import org.hl7.fhir.r4.model.Reference;
import org.w3c.dom.Element;

public class SubmissionMetadataFHIRMapper extends DocumentMetadataFHIRMapper {

	/**
	 * Keeps no state of its own; the XDS domain, patient domains, base URLs, patient resource and
	 * logger all go to the superclass, and the methods below reach them through getXdsDomain,
	 * getPatientResource and the inherited logger.
	 */
	public SubmissionMetadataFHIRMapper(String xdsDomain, Set<String> patientDomains, String publicPdqMBaseURL, String publicRetrieveBaseURL, Patient patientResource, STL logger) {
		super(xdsDomain, patientDomains, publicPdqMBaseURL, publicRetrieveBaseURL, patientResource, logger);
	}

	/**
	 * Fills a new SubmissionSetMetadata field by field in a fixed order and stops at the first
	 * missing or invalid required value by throwing. Fields read before the failure are lost,
	 * because the object is returned only at the end. The logger part opened here is closed in the
	 * finally block, so it is closed on every exception as well.
	 */
	public SubmissionSetMetadata toSubmissionSetMetadata(Element[] assertionElement, boolean isAssertionForward, ListResource listResource) throws Exception {
		try {
			logger.startPart(this.getClass(), "toSubmissionSetMetadata");
			SubmissionSetMetadata submissionMetadata = new SubmissionSetMetadata();
			// An empty narrative leaves the name unset instead of setting it to an empty string.
			if (!listResource.getText().isEmpty() && listResource.getText().getDivAsString() != null) {
				// Only the div tags, with any attributes, are removed. Any other markup in the
				// narrative stays in the name.
				String text = listResource.getText().getDivAsString().replaceAll("<div(\\s[^>]*)?>", "").replace("</div>", "");
				logger.trace("Setting SSM name: "+text);
				submissionMetadata.setName(text);
			}

			// Only the first note becomes the description; any further notes are ignored.
			if (!listResource.getNote().isEmpty()) {
				String desc = listResource.getNoteFirstRep().getText();
				logger.trace("Setting SSM description: "+desc);
				submissionMetadata.setDescription(desc);
			}
			
			// uniqueID
			String uniqueId = null;
			// The uniqueID comes from the one identifier with use 'usual'. Identifiers whose use
			// is null are skipped, and a second 'usual' identifier fails the whole mapping even
			// when both carry the same value.
			if (listResource.getIdentifier().isEmpty() || listResource.getIdentifier().size() == 0) {
				// checked below
			} else {
				List<Identifier> identifiers = listResource.getIdentifier();
				for (Identifier identifier : identifiers) {
					if (identifier.getUse() != null && identifier.getUse().compareTo(Identifier.IdentifierUse.USUAL) == 0) {
						if (uniqueId != null) {
							throw new MetadataParseException("Found more than one List.identifier with use usual!");
						}
						uniqueId = identifier.getValue();
					}
				}
			}
			// An empty identifier list reaches this check with uniqueId still null, so it fails
			// here like a list that only lacks a 'usual' identifier.
			if (uniqueId == null) {
				throw new Exception("List contains no identifier with use 'usual'! It is required for a XDS Infrastructure (SubmissionSet uniqueID)!");
			} else {
				// OID and UUID Validity check
				if (uniqueId.startsWith("urn:oid:") && !OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(uniqueId))) {
					throw new MetadataParseException("Found List.identifier with use 'usual' but value is not a valid OID (" + uniqueId + ")!");
				} else if (uniqueId.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(FhirUtil.normalizeURN(uniqueId))) {
					throw new MetadataParseException("Found List.identifier with use 'usual' but value is not a valid UUID (" + uniqueId + ")!");
				}
				// OK
				uniqueId = FhirUtil.normalizeURN(uniqueId);
				logger.trace("Setting SSM Uid: "+uniqueId);
				submissionMetadata.setUniqueID(uniqueId);
			}

			// uuid
			if (listResource.getIdentifier().isEmpty() || listResource.getIdentifier().size() == 0) {
				// ignore
			} else {
				// The entryUUID is optional. It is taken from the single identifier with use
				// 'official', and a duplicate is rejected just as for 'usual'.
				String uuid = null;
				List<Identifier> identifiers = listResource.getIdentifier();
				for (Identifier identifier : identifiers) {
					if (identifier.getUse() != null && identifier.getUse().compareTo(Identifier.IdentifierUse.OFFICIAL) == 0) {
						if (uuid != null) {
							throw new MetadataParseException("Found more than one List.identifier with use 'official'!");
						}
						uuid = identifier.getValue();
					}
				}
				if (uuid != null) {
					// UUID Validity check
					if (uuid.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(FhirUtil.normalizeURN(uuid))) {
						throw new MetadataParseException("Found List.identifier with use 'official' but value is not a valid UUID (" + uuid + ")!");
					}
					// OK
					logger.trace("Setting SSM uuid: "+uuid);
					submissionMetadata.setUUID(uuid);
				}
			}

			// patientId
			if (listResource.getSubject().isEmpty()) {
				// no subject given
			} else {
				// A subject reference that carries a Patient resource makes that patient the
				// shared patient resource, so later outbound mapping in this instance uses it.
				Patient patient = (Patient)listResource.getSubject().getResource();
				if (patient == null) {
					// When the reference carries no resource, a patient resource set earlier takes
					// precedence over the reference's identifier and URL.
					if (getPatientResource() == null) {
						Identifier identifier = listResource.getSubject().getIdentifier();
						IIdType id = listResource.getSubject().getReferenceElement();
						if (id == null && identifier == null) {
							throw new Exception("Cannot get Patient, List.subject.reference is null!");
						} else if (identifier != null && identifier.getSystem() != null && identifier.getValue() != null) {
							// An identifier with both system and value is turned into the XDS
							// patient ID directly, and no patient resource is stored.
							submissionMetadata.setPatientID(MetadataUtil.getXdsPatientID(identifier.getSystem(), identifier.getValue()));
						} else if (id.getBaseUrl() != null && !id.getBaseUrl().isEmpty()) {
							setPatientResource(patient);
							submissionMetadata.setPatientID(MetadataUtil.getXdsPatientID(getXdsDomain(), patient));
						} else {
							throw new Exception("List.subject.reference and DocumentReference.subject.identifier are not existing empty! I dont know how to create the patient.");
						}
					} else {
						submissionMetadata.setPatientID(MetadataUtil.getXdsPatientID(getXdsDomain(), getPatientResource()));
					}
				} else {
					setPatientResource(patient);
					submissionMetadata.setPatientID(MetadataUtil.getXdsPatientID(getXdsDomain(), patient));
				}
				logger.trace("Setting SSM patientId: "+submissionMetadata.getPatientID());
			}

			// intended Recipients
			if (!listResource.getExtension().isEmpty()) {
				// One list is built from every extension with the intendedRecipient URL. If the
				// List has extensions but none of them match, an empty recipient list is still
				// set.
				List<IntendedRecipient> recipients = new ArrayList<IntendedRecipient>();
				for (Extension extention : listResource.getExtension()) {
					if (extention.getUrl().equals("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-intendedRecipient")) {
						// The extension value must be a Reference. Only a resolved Practitioner,
						// Patient or Organization produces a recipient, and any other resource is
						// skipped.
						IBaseResource resource = ((Reference)extention.getValue()).getResource();
						if (resource instanceof Practitioner) {
							Practitioner practitioner = (Practitioner)resource;
							String personXCN = MetadataUtil.getPractitionerPersonXCN(practitioner);
							List<String> telecomXTNs = MetadataUtil.getPractitionerTelecomXTN(practitioner);
							String organizationXON = null;
							// organizationXON is null at this point, so a person recipient is
							// added when either its XCN or its telecom list exists. Only the first
							// telecom entry is kept.
							if (organizationXON != null || personXCN != null || telecomXTNs != null) {
								recipients.add(new IntendedRecipient(organizationXON, personXCN, telecomXTNs == null ? null : telecomXTNs.get(0)));
							}
						}
						if (resource instanceof Patient) {
							Patient patient = (Patient)resource;
							String personXCN = MetadataUtil.getPatientXCN(patient);
							List<String> telecomXTNs = MetadataUtil.getPatientTelecomXTN(patient);
							String organizationXON = null;
							if (organizationXON != null || personXCN != null || telecomXTNs != null) {
								recipients.add(new IntendedRecipient(organizationXON, personXCN, telecomXTNs == null ? null : telecomXTNs.get(0)));
							}
						}
						if (resource instanceof Organization) {
							Organization organization = (Organization)resource;
							String organizationXON = MetadataUtil.getOrganizationXON(organization);
							List<String> telecomXTNs = MetadataUtil.getOrganizationTelecomXTN(organization);
							// An organisation with neither an XON nor a telecom is skipped, so it
							// gets no recipient.
							if (organizationXON == null && telecomXTNs == null) {
								continue;
							}
							recipients.add(new IntendedRecipient(organizationXON, null, telecomXTNs == null ? null : telecomXTNs.get(0)));
						}
					}
				}
				logger.trace("Setting SSM intendedRecipients: "+recipients);
				submissionMetadata.setIntendedRecipients(recipients);
			}

			// contentTypeCode
			IHEClassification typeCode = null;
			// If several designationType extensions are present, the last one wins, because each
			// match overwrites typeCode. Its first coding is resolved against the ContentTypeCodes
			// scheme.
			if (!listResource.getExtension().isEmpty()) {
				for (Extension extention : listResource.getExtension()) {
					if (extention.getUrl().equals("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType")) {
						typeCode = getIHEClassification(((CodeableConcept)extention.getValue()).getCodingFirstRep(), SchemeSetDefinition.ContentTypeCodes);
						logger.trace("Setting SSM typeCode: "+typeCode);
					}
				}
			}
			if (typeCode == null) {
				throw new Exception("ListResource contains no code! It is required for a XDS Infrastructure (Folder CodeList)!");
			}
			logger.trace("Setting SSM contentTypeCode: "+typeCode);
			submissionMetadata.setContentTypeCode(typeCode);


			// author
			if (!listResource.getSource().isEmpty()) {
				// List.source gives the base author. Each authorOrg extension on that same
				// reference is merged into the result of the previous step through the
				// three-argument overload, and the merged author becomes the only entry in the
				// author list.
				AuthorMetadata authorMetadata = MetadataUtil.getAuthorMetadata(listResource.getSource(), logger); 
				if (!listResource.getSource().getExtension().isEmpty()) {
					for (Extension extention : listResource.getSource().getExtension()) {
						if (extention.getUrl().equals("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-authorOrg")) {
							authorMetadata = MetadataUtil.getAuthorMetadata((Reference)extention.getValue(), authorMetadata, logger);
						}
					}
				}
	
				// A null author leaves the author field unset instead of storing an empty list.
				if (authorMetadata != null) {
					List<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
					authors.add(authorMetadata);
					submissionMetadata.setAuthor(authors);
				}
				logger.trace("Setting SSM author: "+authorMetadata);
			}

			// submissionTime
			if (listResource.getDate() != null) {
				// The Calendar holds the same instant as the FHIR date. Choosing UTC changes only
				// how its fields read, not the moment itself.
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				c.setTime(listResource.getDate());
				submissionMetadata.setSubmissionTime(c);
				logger.trace("Setting SSM submissionTime: "+submissionMetadata.getSubmissionTime());
			}
			
			// sourceId
			String sourceID = null;
			if (!listResource.getExtension().isEmpty()) {
				// As with designationType, the last sourceId extension wins. Its value must be an
				// Identifier, and the sourceId is stored in normalizeURN form.
				for (Extension extention : listResource.getExtension()) {
					if (extention.getUrl().equals("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-sourceId")) {
						sourceID = FhirUtil.normalizeURN(((Identifier)extention.getValue()).getValue());
					}
				}
			}
			if (sourceID == null) {
				throw new Exception("List contains no source! It is required for a XDS Infrastructure (SubmissionSet SourceID)!");
			}
			submissionMetadata.setSourceID(sourceID);
			logger.trace("Setting SSM sourceId: "+sourceID);
			
			return submissionMetadata;
		}
		finally {
			logger.stopActPart();
		}
	}
	
	/**
	 * Only the first folder of the content is mapped. A null or empty folder list passes null, and
	 * then no folder entry is added.
	 */
	public ListResource toListResource(SubmissionSetContent submissionContent) throws Exception {
		FolderItem fi = null;
		if (submissionContent.getFolders() != null && !submissionContent.getFolders().isEmpty()) {
			fi = submissionContent.getFolders().get(0);
		}
		return toListResource(submissionContent.getSubmissionSet(), submissionContent.getDocuments(), fi);
	}

	/**
	 * Builds an MHD SubmissionSet List from the item and its documents. The shared patient
	 * resource must already be set, or the method throws after the entries have been built, and
	 * the logger part is closed in the finally block either way.
	 */
	public ListResource toListResource(SubmissionSetItem submissionMetadata, List<DocumentItem> documents, FolderItem folder) throws Exception {
			
		try {
			logger.startPart(this.getClass(), "toListResource");

			ListResource listResource = new ListResource();
	
			// add unique ID as id
			listResource.setId(new IdType(FhirUtil.normalizeURN(submissionMetadata.getUniqueID())));
			logger.trace("Setting SSM List id: "+ listResource.getId());

			// add entries        
			if (documents == null) {
				DocumentReference impossibleReference = new DocumentReference();
				impossibleReference.setId("ImpossibleReference");
				listResource.addEntry().setItem(new Reference(impossibleReference));
			} else {
				for (DocumentItem document : documents) {
					Reference docRef = new Reference(toDocumentReference(document));
					logger.trace("Setting SSM List entry: "+docRef.getReference());
					listResource.addEntry().setItem(docRef);
				}
			}
	
			if (folder != null) {
				// The folder entry points at a bare ListResource that carries only the base58 form
				// of the folder's uniqueID. No other folder metadata is mapped.
				Reference folderRef = new Reference(new ListResource().setId(new IdType(toBase58(FhirUtil.normalizeURN(folder.getUniqueID())))));
				logger.trace("Setting SSM List entry: "+folderRef.getReference());
				listResource.addEntry().setItem(folderRef);
			}
	
			// add name
			if (submissionMetadata.getName() != null) {
				// The name is written as plain text inside the narrative div, and the ListResource
				// reader strips the div wrapper again to recover it.
				Narrative narrative = new Narrative();
				narrative.setStatus(Narrative.NarrativeStatus.EMPTY);
				narrative.getDiv().addText(submissionMetadata.getName());
				logger.trace("Setting SSM List text: "+narrative.getDivAsString());
				listResource.setText(narrative);
			}
			
			// description
			if (submissionMetadata.getDescription() != null) {
				String desc = submissionMetadata.getDescription();
				logger.trace("Setting SSM List note: "+desc);
				listResource.addNote().setText(desc);
			}
	
			// add unique ID
			if (submissionMetadata.getUniqueID() != null) {
				// The value prefix is chosen by format. For example, if OIDFactory accepts 1.2.3
				// the value becomes urn:oid:1.2.3, a valid UUID gets urn:uuid:, and any other
				// value stays unprefixed. Use 'usual' is what the ListResource reader looks for
				// when it reads the uniqueID back.
				Identifier identifier = new Identifier();
				identifier.setSystem("urn:ietf:rfc:3986");
				if (OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(submissionMetadata.getUniqueID()))) {
					identifier.setValue("urn:oid:" + FhirUtil.normalizeURN(submissionMetadata.getUniqueID()));
				} else {
					if (MetadataUtil.isValidUUID(FhirUtil.normalizeURN(submissionMetadata.getUniqueID()))) {
						identifier.setValue("urn:uuid:" + FhirUtil.normalizeURN(submissionMetadata.getUniqueID()));
					} else {
						identifier.setValue(FhirUtil.normalizeURN(submissionMetadata.getUniqueID()));
					}
				}
				identifier.setUse(Identifier.IdentifierUse.USUAL);
				logger.trace("Setting SSM List identifier: "+identifier.getValue());
				listResource.addIdentifier(identifier);
			}
	
			// add uuid if present
			if (submissionMetadata.getUUID() != null) {
				// The entryUUID follows the same prefix rule, and the OID test comes first. It is
				// marked 'official' so that the reader maps it back to the uuid and not to the
				// uniqueID.
				Identifier identifier = new Identifier();
				identifier.setSystem("urn:ietf:rfc:3986");
				if (OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(submissionMetadata.getUUID()))) {
					identifier.setValue("urn:oid:" + FhirUtil.normalizeURN(submissionMetadata.getUUID()));
				} else {
					if (MetadataUtil.isValidUUID(FhirUtil.normalizeURN(submissionMetadata.getUUID()))) {
						identifier.setValue("urn:uuid:" + FhirUtil.normalizeURN(submissionMetadata.getUUID()));
					} else {
						identifier.setValue(FhirUtil.normalizeURN(submissionMetadata.getUUID()));
					}
				}
				identifier.setUse(Identifier.IdentifierUse.OFFICIAL);
				logger.trace("Setting SSM List identifier: "+identifier.getValue());
				listResource.addIdentifier(identifier);
			}
	
			// add patient
			if (getPatientResource() == null) {
				throw new Exception("Patient Resource is null");
			}
			
			// The subject references the patient resource's own id element, not an identifier.
			Reference patRef = new Reference(getPatientResource().getIdElement());
			logger.trace("Setting SSM List subject: "+patRef.getReference());
			listResource.setSubject(patRef);
	
			// add intended recipients
			if (submissionMetadata.getIntendedRecipients() != null && !submissionMetadata.getIntendedRecipients().isEmpty()) {
				// Each recipient that yields a reference gets one intendedRecipient extension. When both a person and an
				// organisation are present, the organisation reference replaces the practitioner
				// reference. The deprecated DocumentManifest mapping instead adds both.
				for (IntendedRecipient recipient : submissionMetadata.getIntendedRecipients()) {
					Reference reference = null;
					// Without a person or an organisation, a practitioner is built from the
					// telecom address alone.
					if (recipient.getOrganisation() == null && recipient.getPerson() == null) {
						Practitioner practitioner = MetadataUtil.getPractitioner(null, recipient.getInet());
						if (practitioner != null) {
							reference = new Reference(practitioner);
						}
					} else if (recipient.getPerson() != null) {
						// In this branch the telecom goes to the practitioner, and the
						// organisation is built without one.
						Practitioner practitioner = MetadataUtil.getPractitioner(recipient.getPerson(), recipient.getInet());
						String organizationXON = recipient.getOrganisation();
						Organization organization = MetadataUtil.getOrganization(organizationXON, null);
						if (practitioner != null) {
							reference = new Reference(practitioner);
						}
						if (organization != null) {
							reference = new Reference(organization);
						}
					} else if (recipient.getOrganisation() != null) {
						Organization organization = MetadataUtil.getOrganization(recipient.getOrganisation(), recipient.getInet());
						if (organization != null) {
							reference = new Reference(organization);
						}
					}
					// A recipient that yields neither a practitioner nor an organisation adds no
					// extension.
					if (reference == null) {
						continue;
					}
					logger.trace("Setting SSM List extension: https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-intendedRecipient - "+reference.getReference());
					listResource.addExtension("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-intendedRecipient", reference);
				}
			}
	
			// add code
			if (submissionMetadata.getContentTypeCode() != null) {
				CodeableConcept contentTypeCode = new CodeableConcept();
					Coding coding = contentTypeCode.addCoding();
					// Only the first schema entry is used. A scheme starting with http is written
					// as a URL system, and any other scheme is treated as an OID and gets the
					// urn:oid: prefix.
					if (submissionMetadata.getContentTypeCode().getSchema().get(0).startsWith("http")) {
						coding.setSystem(submissionMetadata.getContentTypeCode().getSchema().get(0));
					} else {
						coding.setSystem("urn:oid:"+ FhirUtil.normalizeURN(submissionMetadata.getContentTypeCode().getSchema().get(0)));
					}
					// The node representation becomes the code and the value becomes the display.
					// The ListResource reader resolves this coding back through the
					// designationType extension.
					coding.setCode(submissionMetadata.getContentTypeCode().getNodeRepresentation());
					coding.setDisplay(submissionMetadata.getContentTypeCode().getValue());
				logger.trace("Setting SSM List contentType: "+FhirUtil.printCodeableConceptValue(contentTypeCode));
				listResource.addExtension("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType", contentTypeCode);
			}
	
			// add author
			if (submissionMetadata.getAuthor() != null && submissionMetadata.getAuthor().size() != 0) {
				// addAuthor expands each author into references. A practitioner reference replaces
				// List.source, so with several authors the last practitioner wins. An organisation
				// reference is added as an authorOrg extension on whatever source reference is
				// current at that moment, which mirrors how the reader collects authorOrg
				// extensions from List.source.
				for (AuthorMetadata authorMetadata : submissionMetadata.getAuthor()) {
					List<Reference> authors = new ArrayList<Reference>();
					MetadataUtil.addAuthor(authors, authorMetadata);
					for (Reference author : authors) {
						if (author.getResource() instanceof Practitioner) {
							logger.trace("Setting SSM List author.practitioner: "+author.getReference());
							listResource.setSource(author);
						} else if (author.getResource() instanceof Organization) {
							logger.trace("Setting SSM List author.organization: "+author.getReference());
							listResource.getSource().addExtension("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-authorOrg", author);
						}
					}
				}
			}
	
			// add submission time
			if (submissionMetadata.getSubmissionTime() != null) {
				// getSubmissionTimeCalendar supplies the instant, so the List date holds the same
				// moment regardless of time zone.
				Date subtime = submissionMetadata.getSubmissionTimeCalendar().getTime();
				logger.trace("Setting SSM List date: "+subtime);
				listResource.setDate(subtime);
			}
	
			if (submissionMetadata.getSourceID() != null) {
				// The sourceId always gets the urn:oid: prefix, with none of the OID or UUID
				// checks used for the identifiers. The reader removes the prefix again through
				// normalizeURN.
				Identifier sourceID = new Identifier().setValue("urn:oid:" + FhirUtil.normalizeURN(submissionMetadata.getSourceID()));
				logger.trace("Setting SSM List source: "+sourceID.getValue());
				listResource.addExtension("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-sourceId", sourceID);
			}
	
			// Every List produced here is current, in working mode, coded as submissionset and
			// tagged with the MHD Comprehensive SubmissionSet profile, whatever the input.
			listResource.setStatus(ListResource.ListStatus.CURRENT);
			listResource.setMode(ListResource.ListMode.WORKING);
			listResource.getCode().addCoding().setSystem("https://profiles.ihe.net/ITI/MHD/CodeSystem/MHDlistTypes").setCode("submissionset");
			listResource.getMeta().addProfile("https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.SubmissionSet");
	
			return listResource;
		}
		finally {
			logger.stopActPart();
		}
	}

	/**
	 * Reads the same metadata from a DocumentManifest, with some differences: the uniqueID comes
	 * from masterIdentifier, the patient resource must already be set because the subject is not
	 * read, recipients and authors are direct references, the type is resolved against TypeCodes,
	 * and no logger part is opened.
	 */
	@Deprecated
	public SubmissionSetMetadata toSubmissionSetMetadata(Element[] assertionElement, boolean isAssertionForward, DocumentManifest documentManifest) throws Exception {
		SubmissionSetMetadata submissionMetadata = new SubmissionSetMetadata();
		if (!documentManifest.getText().isEmpty() && documentManifest.getText().getDivAsString() != null) {
			String text = documentManifest.getText().getDivAsString().replaceAll("<div(\\s[^>]*)?>", "").replace("</div>", "");
			submissionMetadata.setName(text);
		}

		if (documentManifest.getDescription() != null && !documentManifest.getDescription().isEmpty()) {
			submissionMetadata.setDescription(documentManifest.getDescription());
		}
		
		// A missing masterIdentifier, or one without a value, is treated the same as an absent
		// one.
		if (documentManifest.getMasterIdentifier() == null || documentManifest.getMasterIdentifier().isEmpty() || documentManifest.getMasterIdentifier().getValue() == null) {
			throw new Exception("DocumentManifest contains no masterIdentifier! It is required for a XDS Infrastructure (SubmissionSet uniqueID)!");
		} else {
			String uniqueId = documentManifest.getMasterIdentifier().getValue(); 
			if (uniqueId.startsWith("urn:oid:") && !OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(uniqueId))) {
				throw new MetadataParseException("Found DocumentManifest.masterIdentifier but value is not a valid OID ("+uniqueId+")!");
			} else if (uniqueId.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(FhirUtil.normalizeURN(uniqueId))) {
				throw new MetadataParseException("Found DocumentManifest.masterIdentifier but value is not a valid UUID ("+uniqueId+")!");
			}
			submissionMetadata.setUniqueID(FhirUtil.normalizeURN(uniqueId));

			// The entryUUID is optional here too. A second 'official' identifier is rejected, and
			// the value is stored as given.
			if (documentManifest.getIdentifier().isEmpty() || documentManifest.getIdentifier().size() == 0) {
				// optional
			} else {
				String uuid = null;
				List<Identifier> identifiers = documentManifest.getIdentifier();
				for (Identifier identifier : identifiers) {
					if (identifier.getUse() != null && identifier.getUse().compareTo(Identifier.IdentifierUse.OFFICIAL) == 0) {
						if (uuid != null) {
							throw new MetadataParseException("Found more than one DocumentManifest.identifier with use official!");
						}
						uuid = identifier.getValue();
					}
				}
				if (uuid != null) {
					// UUID Validity check
					if (uuid.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(FhirUtil.normalizeURN(uuid))) {
						throw new MetadataParseException("Found DocumentManifest.identifier but value is not a valid UUID ("+uuid+")!");
					}
					submissionMetadata.setUUID(uuid);
				}
			}
	
			// The patient ID always comes from the shared patient resource, so a manifest can be
			// read only after a patient has been set.
			if (getPatientResource() == null) {
				throw new MetadataParseException("No patient passed, unable to build metadata");
			}
			
			submissionMetadata.setPatientID(MetadataUtil.getXdsPatientID(getXdsDomain(), getPatientResource()));
	
			if (documentManifest.getRecipient().isEmpty() || documentManifest.getRecipient().size() == 0) {
				// optional
			} else {
				List<Reference> recipientReferences = documentManifest.getRecipient();
				List<IntendedRecipient> recipients = new ArrayList<IntendedRecipient>();
				
				for (Reference recipientReference : recipientReferences) {
					// The same per-type rules as the List reader apply: organisation is null for
					// people, only the first telecom is kept, and an organisation with neither an
					// XON nor a telecom is skipped.
					if (recipientReference.getResource() instanceof Practitioner) {
						Practitioner practitioner = (Practitioner) recipientReference.getResource();
						String personXCN = MetadataUtil.getPractitionerPersonXCN(practitioner);
						List<String> telecomXTNs = MetadataUtil.getPractitionerTelecomXTN(practitioner);
						String organizationXON = null;
						if (organizationXON != null || personXCN != null || telecomXTNs != null) {
							recipients.add(new IntendedRecipient(organizationXON, personXCN, telecomXTNs == null ? null : telecomXTNs.get(0)));
						}
					}
					if (recipientReference.getResource() instanceof Patient) {
						Patient patient = (Patient) recipientReference.getResource();
						String personXCN = MetadataUtil.getPatientXCN(patient);
						List<String> telecomXTNs = MetadataUtil.getPatientTelecomXTN(patient);
						String organizationXON = null;
						if (organizationXON != null || personXCN != null || telecomXTNs != null) {
							recipients.add(new IntendedRecipient(organizationXON, personXCN, telecomXTNs == null ? null : telecomXTNs.get(0)));
						}
					}
					if (recipientReference.getResource() instanceof Organization) {
						Organization organization = (Organization) recipientReference.getResource();
						String organizationXON = MetadataUtil.getOrganizationXON(organization);
						List<String> telecomXTNs = MetadataUtil.getOrganizationTelecomXTN(organization);
						if (organizationXON == null && telecomXTNs == null) {
							continue;
						}
						recipients.add(new IntendedRecipient(organizationXON, null, telecomXTNs == null ? null : telecomXTNs.get(0)));
					}
				}
				submissionMetadata.setIntendedRecipients(recipients);
			}
	
			// Both an empty type and a type without codings fail. Only the first coding is
			// resolved.
			if (documentManifest.getType().isEmpty() || documentManifest.getType().getCoding().isEmpty()) {
				throw new Exception("DocumentManifest contains no type! It is required for a XDS Infrastructure (SubmissionSet ContentTypeCode)!");
			}
			
			submissionMetadata.setContentTypeCode(getIHEClassification(documentManifest.getType().getCodingFirstRep(), SchemeSetDefinition.TypeCodes));
		
			// author can be null
			if (!documentManifest.getAuthor().isEmpty()) {
				List<Reference> authorReferences = documentManifest.getAuthor();
				List<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
				// Every resolvable author becomes its own entry, and authors that resolve to null
				// are dropped. If the manifest has authors but none resolve, an empty list is set.
				for (Reference authorReference : authorReferences) {
					AuthorMetadata authorMetadata = MetadataUtil.getAuthorMetadata(authorReference, logger);
					if (authorMetadata != null) {
						authors.add(authorMetadata);
					}
				}
				submissionMetadata.setAuthor(authors);
			}
	
			// submission time can be null
			if (documentManifest.getCreated() != null) {
				Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				c.setTime(documentManifest.getCreated());
				submissionMetadata.setSubmissionTime(c);
			}

			if (documentManifest.getSource().isEmpty()) {
				throw new Exception("DocumentManifest contains no source! It is required for a XDS Infrastructure (SubmissionSet SourceID)!");
			}
			// Both prefixes are removed wherever they occur in the string, for example
			// 'urn:oid:1.2.3' becomes '1.2.3'. normalizeURN is not used on this path.
			submissionMetadata.setSourceID(documentManifest.getSource().replaceAll("urn:uuid:", "").replaceAll("urn:oid:", ""));
			
			return submissionMetadata;
		}
	}

	@Deprecated
	public DocumentManifest toDocumentManifest(SubmissionSetContent submissionContent) throws Exception {
		return toDocumentManifest(submissionContent.getSubmissionSet(), submissionContent.getDocuments());
	}

	@Deprecated
	public DocumentManifest toDocumentManifest(SubmissionSetItem submissionMetadata, List<DocumentItem> documents) throws Exception {
		DocumentManifest documentManifest = new DocumentManifest();

		// add unique ID as id
		documentManifest.setId(new IdType(toBase58(FhirUtil.normalizeURN(submissionMetadata.getUniqueID()))));

		// add entries        
		if (documents == null || documents.isEmpty()) {
			DocumentReference impossibleReference = new DocumentReference();
			impossibleReference.setId("ImpossibleReference");
			documentManifest.addContent(new Reference(impossibleReference));
		} else {
			for (DocumentItem document : documents) {
				documentManifest.addContent(new Reference(toDocumentReference(document)));
			}
		}
		
		// add name
		if (submissionMetadata.getName() != null) {
			Narrative name = new Narrative();
			name.setStatus(Narrative.NarrativeStatus.EMPTY);
			name.getDiv().addText(submissionMetadata.getName());
			documentManifest.setText(name);
		}

		// description
		if (submissionMetadata.getDescription() != null) {
			documentManifest.setDescription(submissionMetadata.getDescription());
		}
		
		// add unique ID
		if (submissionMetadata.getUniqueID() != null) {
			// The same OID, UUID and raw prefix rule as the List identifiers applies. The
			// masterIdentifier gets no use, because the reader reads it from masterIdentifier
			// itself.
			Identifier identifier = new Identifier();
			identifier.setSystem("urn:ietf:rfc:3986");
			if (OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(submissionMetadata.getUniqueID()))) {
				identifier.setValue("urn:oid:" + FhirUtil.normalizeURN(submissionMetadata.getUniqueID()));
			} else {
				if (MetadataUtil.isValidUUID(FhirUtil.normalizeURN(submissionMetadata.getUniqueID()))) {
					identifier.setValue("urn:uuid:" + FhirUtil.normalizeURN(submissionMetadata.getUniqueID()));
				} else {
					identifier.setValue(FhirUtil.normalizeURN(submissionMetadata.getUniqueID()));
				}
			}
			documentManifest.setMasterIdentifier(identifier);
		}

		// add uuid if present
		if (submissionMetadata.getUUID() != null) {
			Identifier identifier = new Identifier();
			identifier.setSystem("urn:ietf:rfc:3986");
			if (OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(submissionMetadata.getUUID()))) {
				identifier.setValue("urn:oid:" + FhirUtil.normalizeURN(submissionMetadata.getUUID()));
			} else {
				if (MetadataUtil.isValidUUID(FhirUtil.normalizeURN(submissionMetadata.getUUID()))) {
					identifier.setValue("urn:uuid:" + FhirUtil.normalizeURN(submissionMetadata.getUUID()));
				} else {
					identifier.setValue(FhirUtil.normalizeURN(submissionMetadata.getUUID()));
				}
			}
			identifier.setUse(Identifier.IdentifierUse.OFFICIAL);
			documentManifest.addIdentifier(identifier);
		}

		// add patient
		if (getPatientResource() == null) {
			throw new Exception("Patient Resource is null");
		}
		
		documentManifest.setSubject(new Reference(getPatientResource().getIdElement()));

		// add intended recipients
		if (submissionMetadata.getIntendedRecipients() != null && submissionMetadata.getIntendedRecipients().size() != 0) {
			List<Reference> recipients = new ArrayList<Reference>();
			for (IntendedRecipient recipient : submissionMetadata.getIntendedRecipients()) {
				// This follows the same three cases as the List mapping. A person with an
				// organisation adds both references, so one recipient can produce two entries.
				if (recipient.getOrganisation() == null && recipient.getPerson() == null) {
					Practitioner practitioner = MetadataUtil.getPractitioner(null, recipient.getInet());
					if (practitioner != null) {
						recipients.add(new Reference(practitioner));
					}
				} else if (recipient.getPerson() != null) {
					Practitioner practitioner = MetadataUtil.getPractitioner(recipient.getPerson(), recipient.getInet());
					String organizationXON = recipient.getOrganisation();
					Organization organization = MetadataUtil.getOrganization(organizationXON, null);
					if (practitioner != null) {
						recipients.add(new Reference(practitioner));
					}
					if (organization != null) {
						recipients.add(new Reference(organization));
					}
				} else if (recipient.getOrganisation() != null) {
					Organization organization = MetadataUtil.getOrganization(recipient.getOrganisation(), recipient.getInet());
					if (organization != null) {
						recipients.add(new Reference(organization));
					}
				}
			}
			documentManifest.setRecipient(recipients);
		}

		// add code
		if (submissionMetadata.getContentTypeCode() != null) {
			CodeableConcept contentTypeCode = new CodeableConcept();
			Coding coding = contentTypeCode.addCoding();
			// Only the first schema entry is used. An http scheme is kept as a URL, and any other
			// scheme becomes a urn:oid: system.
			if (submissionMetadata.getContentTypeCode().getSchema().get(0).startsWith("http")) {
				coding.setSystem(submissionMetadata.getContentTypeCode().getSchema().get(0));
			} else {
				coding.setSystem("urn:oid:"+ FhirUtil.normalizeURN(submissionMetadata.getContentTypeCode().getSchema().get(0)));
			}
				coding.setCode(submissionMetadata.getContentTypeCode().getNodeRepresentation());
				coding.setDisplay(submissionMetadata.getContentTypeCode().getValue());
				documentManifest.setType(contentTypeCode);
		}

		// add author
		if (submissionMetadata.getAuthor() != null && !submissionMetadata.getAuthor().isEmpty()) {
			// All references from all authors are collected into one list in author order, with
			// practitioners and organisations side by side.
			List<Reference> authors = new ArrayList<Reference>();
			for (AuthorMetadata authorMetadata : submissionMetadata.getAuthor()) {
				MetadataUtil.addAuthor(authors, authorMetadata);
			}
			documentManifest.setAuthor(authors);
		}

		// add submission time
		if (submissionMetadata.getSubmissionTime() != null) {
			documentManifest.setCreated(submissionMetadata.getSubmissionTimeCalendar().getTime());
		}

		if (submissionMetadata.getSourceID() != null) {
			// The source always gets the urn:oid: prefix, and the manifest reader strips it again
			// with replaceAll.
			documentManifest.setSource("urn:oid:" + FhirUtil.normalizeURN(submissionMetadata.getSourceID()));
		}

		// The status is always current. No other fixed code or profile is set on the manifest.
		documentManifest.setStatus(Enumerations.DocumentReferenceStatus.CURRENT);

		return documentManifest;
	}
}
