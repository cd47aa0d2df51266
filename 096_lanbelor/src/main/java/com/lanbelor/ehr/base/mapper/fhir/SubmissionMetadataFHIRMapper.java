/*
 * Converts an IHE MHD SubmissionSet between its FHIR R4 ListResource form and the XDS
 * SubmissionSetItem metadata, in both directions. toSubmissionSetMetadata reads the List's text,
 * notes, identifiers, subject, extensions, source and date. It rejects Lists that lack a 'usual'
 * identifier or a designationType code. toListResource rebuilds a List from a SubmissionSetItem,
 * its documents and an optional folder, then stamps a fixed status, mode, code and profile. The
 * two directions share the superclass's patient resource: toSubmissionSetMetadata replaces it from
 * List.subject, and toListResource throws unless it is non-null.
 */
package com.lanbelor.ehr.base.mapper.fhir;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.exception.MetadataParseException;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.IntendedRecipient;
import com.lanbelor.xds.parser.util.OIDFactory;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DocumentReference;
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

public class SubmissionMetadataFHIRMapper extends FolderMetadataFHIRMapper {

	/**
	 * Passes every argument unchanged to the superclass; a null patientResource is allowed here
	 * but makes toListResource throw unless a patient is set first.
	 */
	public SubmissionMetadataFHIRMapper(String xdsDomain, String patientDomain, String publicPdqMBaseURL, String publicRetrieveBaseURL,
			Patient patientResource, STL logger) {
		super(xdsDomain, patientDomain, publicPdqMBaseURL, publicRetrieveBaseURL, patientResource, logger);
	}

	/* ===================================================================================================================== *
	 * SubmissionSet METADATA *
	 * ===================================================================================================================== */

	public SubmissionSetItem toSubmissionSetMetadata(Element[] assertionElement, boolean isAssertionForward, ListResource listResource)
			throws Exception {
		SubmissionSetItem submissionMetadata = new SubmissionSetItem(null);

		// Submission.name
		if (!listResource.getText().isEmpty() && listResource.getText().getDiv() != null) {
			// allText gathers only the text content of the narrative div, so the stored name holds
			// no XHTML markup.
			String text = listResource.getText().getDiv().allText();
			submissionMetadata.setName(text);
		}

		// Submission.description
		if (!listResource.getNote().isEmpty()) {
			// Only the first note becomes the description; any further notes are dropped.
			submissionMetadata.setDescription(listResource.getNoteFirstRep().getText());
		}

		// Submission.uniqueId
		String uniqueId = null;
		// At most one identifier may have use 'usual'; a second one throws even when its value is
		// identical.
		if (!listResource.getIdentifier().isEmpty() && listResource.getIdentifier().size() != 0) {
			List<Identifier> identifiers = listResource.getIdentifier();
			for (Identifier identifier : identifiers) {
				if (identifier.getUse() != null && identifier.getUse().compareTo(Identifier.IdentifierUse.USUAL) == 0) {
					if (uniqueId != null) {
						throw new MetadataParseException("Found more than one List.identifier with use usual!");
					} else {
						uniqueId = identifier.getValue();
					}
				}
			}
		}
		// A missing 'usual' identifier raises a plain Exception, not a MetadataParseException, so
		// callers that catch only the latter will not see it.
		if (uniqueId == null) {
			throw new Exception("List contains no identifier with use 'usual'! It is required for a XDS Infrastructure (SubmissionSet uniqueID)!");
		} else {
			// Validation runs only for values prefixed 'urn:oid:' or 'urn:uuid:', each checked
			// after normalizeURN; a value with any other form passes unchecked and is stored
			// normalized.
			if (uniqueId.startsWith("urn:oid:") && !OIDFactory.getInstance().isValidOID(normalizeURN(uniqueId))) {
				throw new MetadataParseException("Found List.identifier with use 'usual' but value is not a valid OID (" + uniqueId + ")!");
			} else if (uniqueId.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(normalizeURN(uniqueId))) {
				throw new MetadataParseException("Found List.identifier with use 'usual' but value is not a valid UUID (" + uniqueId + ")!");
			}
			submissionMetadata.setUniqueID(normalizeURN(uniqueId));
		}

		// Submission.setUUID
		if (!listResource.getIdentifier().isEmpty() && listResource.getIdentifier().size() != 0) {
			// The 'official' identifier is optional, but duplicates still throw; its value is
			// stored as given, without normalizeURN, so any 'urn:uuid:' prefix stays in the UUID.
			String uuid = null;
			List<Identifier> identifiers = listResource.getIdentifier();
			for (Identifier identifier : identifiers) {
				if (identifier.getUse() != null && identifier.getUse().compareTo(Identifier.IdentifierUse.OFFICIAL) == 0) {
					if (uuid != null) {
						throw new MetadataParseException("Found more than one List.identifier with use 'official'!");
					} else {
						uuid = identifier.getValue();
					}
				}
			}
			if (uuid != null) {
				if (uuid.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(normalizeURN(uuid))) {
					throw new MetadataParseException("Found List.identifier with use 'official' but value is not a valid UUID (" + uuid + ")!");
				}
				submissionMetadata.setUUID(uuid);
			}
		}

		// Submission.patientId
		if (!listResource.getSubject().isEmpty()) {
			// Assumption: only one Patient resource can be referenced
			Patient patient = (Patient) listResource.getSubject().getResource();

			// fall back to the mapper's patient resource if the subject is not resolved
			if (patient == null) {
				// An unresolved subject reference yields no Patient, so the mapper's existing
				// patient is used instead.
				patient = this.getPatientResource();
			}
			// Replaces the shared patient that toListResource later uses for List.subject; when
			// the List has no subject, neither the patient nor patientID is changed.
			setPatientResource(patient);

			submissionMetadata.setPatientID(MetadataUtil.getXdsPatientID(getXdsDomain(), patient));
		}

		// Submission.intendedRecipient
		if (!listResource.getExtension().isEmpty()) {
			// The recipient list is set whenever the List has any extension, so a List with
			// extensions but no intendedRecipient ends up with an empty list rather than none.
			List<IntendedRecipient> recipients = new ArrayList<IntendedRecipient>();
			for (Extension extention : listResource.getExtension()) {
				if (extention.getUrl().equals("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-intendedRecipient")) {
					// Only a reference whose resource is already resolved can match one of the
					// three instanceof checks below; a reference holding just a URL adds no
					// recipient.
					IBaseResource resource = ((Reference) extention.getValue()).getResource();

					if (resource instanceof Practitioner) {
						Practitioner practitioner = (Practitioner) resource;
						String organizationXON = null; // no organization information available
						String personXCN = MetadataUtil.getPractitionerPersonXCN(practitioner);
						List<String> telecomXTNs = MetadataUtil.getPractitionerTelecomXTN(practitioner);

						// If at least one is not null, then add the
						// information we got
						if ((organizationXON != null) || (personXCN != null) || (telecomXTNs != null)) {
							// Only the first telecom XTN is carried into the IntendedRecipient.
							recipients.add(new IntendedRecipient(organizationXON, personXCN, telecomXTNs == null ? null : telecomXTNs.get(0)));
						}
					}

					if (resource instanceof Patient) {
						Patient patient = (Patient) resource;
						String organizationXON = null; // no organization information available
						String personXCN = MetadataUtil.getPatientXCN(patient);
						List<String> telecomXTNs = MetadataUtil.getPatientTelecomXTN(patient);

						// If at least one is not null, then add the
						// information we got
						if ((organizationXON != null) || (personXCN != null) || (telecomXTNs != null)) {
							recipients.add(new IntendedRecipient(organizationXON, personXCN, telecomXTNs == null ? null : telecomXTNs.get(0)));
						}
					}

					if (resource instanceof Organization) {
						Organization organization = (Organization) resource;
						String organizationXON = MetadataUtil.getOrganizationXON(organization);
						List<String> telecomXTNs = MetadataUtil.getOrganizationTelecomXTN(organization);

						// If at least one is not null, then add the
						// information we got
						if ((organizationXON != null) || (telecomXTNs != null)) {
							// An Organization recipient has no person part, so only its XON and
							// first telecom are kept.
							recipients.add(new IntendedRecipient(organizationXON, null, telecomXTNs == null ? null : telecomXTNs.get(0)));
						}
					}
				}
			}
			submissionMetadata.setIntendedRecipients(recipients);
		}

		// Submission.contentTypeCode
		IHEClassification typeCode = null;
		if (!listResource.getExtension().isEmpty()) {
			for (Extension extention : listResource.getExtension()) {
				if (extention.getUrl().equals("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType")) {
					// When several designationType extensions exist, the last one wins; only its
					// first coding is classified, against the FolderCodes scheme set.
					typeCode = getIHEClassification(((CodeableConcept) extention.getValue()).getCodingFirstRep(), SchemeSetDefinition.FolderCodes);
				}
			}
		}
		if (typeCode == null) {
			// designationType is therefore mandatory: a List without it cannot become a
			// SubmissionSet.
			throw new Exception("ListResource contains no code! It is required for a XDS Infrastructure (Folder CodeList)!");
		}
		submissionMetadata.setContentTypeCode(typeCode);

		// Submission.author.info
		if (!listResource.getSource().isEmpty()) {
			// The source reference gives the base author; each ihe-authorOrg extension on that
			// reference is passed with the current metadata to the two-argument overload, whose
			// result replaces it.
			AuthorMetadata authorMetadata = MetadataUtil.getAuthorMetadata(listResource.getSource());
			if (!listResource.getSource().getExtension().isEmpty()) {
				for (Extension extention : listResource.getSource().getExtension()) {
					if (extention.getUrl().equals("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-authorOrg")) {
						authorMetadata = MetadataUtil.getAuthorMetadata((Reference) extention.getValue(), authorMetadata);
					}
				}
			}
			// At most one AuthorMetadata is produced, so the author list always has one entry or
			// is not set at all.
			if (authorMetadata != null) {
				List<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
				authors.add(authorMetadata);
				submissionMetadata.setAuthor(authors);
			}
		}

		// Submission.submissionTime
		if (listResource.getDate() != null) {
			// The Date is an instant; the UTC calendar only fixes the zone in which its fields are
			// read later.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			c.setTime(listResource.getDate());
			submissionMetadata.setSubmissionTime(c);
		}

		// Submission.sourceID
		String sourceID = null;
		if (!listResource.getExtension().isEmpty()) {
			for (Extension extention : listResource.getExtension()) {
				if (extention.getUrl().equals("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-sourceId")) {
					// The last sourceId extension wins, and its identifier value is normalized.
					sourceID = normalizeURN(((Identifier) extention.getValue()).getValue());
				}
			}
		}
		// An absent sourceId is stored as an empty string, not null; toListResource skips empty
		// source IDs, so no sourceId extension is written back for it.
		if (sourceID == null) {
			submissionMetadata.setSourceID("");
		} else {
			submissionMetadata.setSourceID(sourceID);
		}
		// Built from the resource type and bare id part, so base URL and version are dropped; an
		// id part of "123" gives "List/123".
		submissionMetadata.setLogicalID(listResource.getResourceType().toString() + "/" + listResource.getIdElement().getIdPart());

		return submissionMetadata;
	}

	/* ===================================================================================================================== *
	 * SubmissionSet FHIR *
	 * ===================================================================================================================== */

	public ListResource toListResource(SubmissionSetContent submissionContent) throws Exception {

		// Only the first folder of the content is mapped; any others are ignored.
		FolderItem fi = null;
		if (submissionContent.getFolders() != null && !submissionContent.getFolders().isEmpty()) {
			fi = (FolderItem) submissionContent.getFolders().get(0);
		}
		return toListResource(submissionContent.getSubmissionSet(), submissionContent.getDocuments(), fi);
	}

	/**
	 * Entries are added in a fixed order: all documents in input order, then the folder, if one is
	 * given, as the last entry.
	 */
	public ListResource toListResource(SubmissionSetItem submissionMetadata, List<DocumentItem> documents, FolderItem folder) throws Exception {
		ListResource listResource = new ListResource();

		// logical id of the resource
		listResource.setId(new IdType(toBase58(normalizeURN(submissionMetadata.getUUID()))));

		// Add reference to documents (List.entry)
		if (documents != null) {
			for (DocumentItem document : documents) {
				if (document.getLogicalID() != null) {
					DocumentReference documentReference = new DocumentReference();
					documentReference.setId(new IdType(toBase58(normalizeURN(document.getLogicalID()))));
					listResource.addEntry().setItem(new Reference(documentReference));
				} else {
					listResource.addEntry().setItem(new Reference(toDocumentReference(document)));
				}
			}
		}

		if (folder != null) {
			// The folder is converted with the same documents list, so its own List can reference
			// them too.
			listResource.addEntry().setItem(new Reference(toListResource(folder, documents)));
		}

		// Submission.name
		if (submissionMetadata.getName() != null) {
			Narrative narrative = new Narrative();
			// The name goes into the narrative div as text, the reverse of the allText read in
			// toSubmissionSetMetadata.
			narrative.setStatus(Narrative.NarrativeStatus.EMPTY);
			narrative.getDiv().addText(submissionMetadata.getName());
			listResource.setText(narrative);
		}

		// Submission.description
		if (submissionMetadata.getDescription() != null) {
			listResource.addNote().setText(submissionMetadata.getDescription());
		}

		// Submission.uniqueID
		if (submissionMetadata.getUniqueID() != null) {
			Identifier identifier = new Identifier();
			identifier.setSystem("urn:ietf:rfc:3986");

			// The prefix follows the normalized value: an OID gets 'urn:oid:', a UUID gets
			// 'urn:uuid:', and anything else is written bare. The OID test runs first.
			if (OIDFactory.getInstance().isValidOID(normalizeURN(submissionMetadata.getUniqueID())))
				identifier.setValue("urn:oid:" + normalizeURN(submissionMetadata.getUniqueID()));
			else if (MetadataUtil.isValidUUID(normalizeURN(submissionMetadata.getUniqueID())))
				identifier.setValue("urn:uuid:" + normalizeURN(submissionMetadata.getUniqueID()));
			else
				identifier.setValue(normalizeURN(submissionMetadata.getUniqueID()));

			identifier.setUse(Identifier.IdentifierUse.USUAL);
			listResource.addIdentifier(identifier);
		}

		// Submission.uuid
		if (submissionMetadata.getUUID() != null) {
			Identifier identifier = new Identifier();
			identifier.setSystem("urn:ietf:rfc:3986");

			// Same prefixing as for the unique ID; the identifier is tagged 'official' so that
			// toSubmissionSetMetadata reads it back as the UUID.
			if (OIDFactory.getInstance().isValidOID(normalizeURN(submissionMetadata.getUUID())))
				identifier.setValue("urn:oid:" + normalizeURN(submissionMetadata.getUUID()));
			else if (MetadataUtil.isValidUUID(normalizeURN(submissionMetadata.getUUID())))
				identifier.setValue("urn:uuid:" + normalizeURN(submissionMetadata.getUUID()));
			else
				identifier.setValue(normalizeURN(submissionMetadata.getUUID()));

			identifier.setUse(Identifier.IdentifierUse.OFFICIAL);
			listResource.addIdentifier(identifier);
		}

		// Submission.patientId
		if (getPatientResource() == null)
			throw new Exception("Patient Resource is null");

		// Base URL, resource type and id part are joined so that the subject reference leaves out
		// any _history version of the patient.
		String patientResourceUrlWithoutHistory = getPatientResource().getIdElement().getBaseUrl() + "/" + getPatientResource().getResourceType()
				+ "/" + getPatientResource().getIdElement().getIdPart();

		listResource.setSubject(new Reference(patientResourceUrlWithoutHistory));

		// Submission.intendedRecipient
		if ((submissionMetadata.getIntendedRecipients() != null) && (submissionMetadata.getIntendedRecipients().size() != 0)) {
			for (IntendedRecipient recipient : submissionMetadata.getIntendedRecipients()) {
				Reference reference = null;
				// A recipient with neither organization nor person becomes a telecom-only
				// Practitioner. With a person, a non-null Organization parsed from the XON
				// replaces the Practitioner reference. With only an organization, it is mapped
				// with the telecom. Each recipient adds one extension, whatever reference results.
				if ((recipient.getOrganisation() == null) && (recipient.getPerson() == null)) {
					Practitioner practitioner = MetadataUtil.getPractitioner(null, recipient.getInet());
					if (practitioner != null)
						reference = new Reference(practitioner);
				} else if (recipient.getPerson() != null) {
					Practitioner practitioner = MetadataUtil.getPractitioner(recipient.getPerson(), recipient.getInet());
					String organizationXON = recipient.getOrganisation();

					Organization organization = MetadataUtil.getOrganization(organizationXON, null);
					if (practitioner != null)
						reference = new Reference(practitioner);
					if (organization != null)
						reference = new Reference(organization);
				} else if (recipient.getOrganisation() != null) {
					Organization organization = MetadataUtil.getOrganization(recipient.getOrganisation(), recipient.getInet());
					if (organization != null)
						reference = new Reference(organization);
				}
				listResource.addExtension("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-intendedRecipient", reference);
			}
		}

		// Submission.contentTypeCode
		if (submissionMetadata.getContentTypeCode() != null) {
			CodeableConcept contentTypeCode = new CodeableConcept();
			Coding coding = contentTypeCode.addCoding();
			// Only the first schema entry is used: an http system is kept as is, and any other
			// value is treated as an OID and prefixed with 'urn:oid:'.
			if (((String) submissionMetadata.getContentTypeCode().getSchema().get(0)).startsWith("http"))
				coding.setSystem((String) submissionMetadata.getContentTypeCode().getSchema().get(0));
			else
				coding.setSystem("urn:oid:" + normalizeURN((String) submissionMetadata.getContentTypeCode().getSchema().get(0)));
			coding.setCode(submissionMetadata.getContentTypeCode().getNodeRepresentation());
			coding.setDisplay(submissionMetadata.getContentTypeCode().getValue());

			listResource.addExtension("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType", contentTypeCode);
		}

		// Submission.author
		if ((submissionMetadata.getAuthor() != null) && (submissionMetadata.getAuthor().size() != 0)) {
			for (AuthorMetadata authorMetadata : submissionMetadata.getAuthor()) {
				// For each author, a Practitioner reference replaces List.source, and an
				// Organization is added as an ihe-authorOrg extension on the current source. An
				// organization handled before a practitioner is therefore lost when setSource
				// swaps in the new Reference.
				List<Reference> authors = new ArrayList<Reference>();

				MetadataUtil.addAuthor(authors, authorMetadata);
				for (Reference author : authors) {
					if (author.getResource() instanceof Practitioner) {
						listResource.setSource(author);
					} else if (author.getResource() instanceof Organization) {
						listResource.getSource().addExtension("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-authorOrg", author);
					}
				}
			}
		}

		// Submission.submissionTime
		if (submissionMetadata.getSubmissionTime() != null) {
			// Uses the Calendar form of the submission time; the null check above only tests that
			// a time exists.
			listResource.setDate(submissionMetadata.getSubmissionTimeCalendar().getTime());
		}

		// Submission.sourceID
		if (submissionMetadata.getSourceID() != null && !submissionMetadata.getSourceID().isEmpty()) {
			// The source ID is always written with an 'urn:oid:' prefix, whatever form the
			// normalized value has.
			Identifier sourceID = new Identifier().setValue("urn:oid:" + normalizeURN(submissionMetadata.getSourceID()));
			listResource.addExtension("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-sourceId", sourceID);
		}

		// Every List built here has status current and mode working, whatever the input.
		listResource.setStatus(ListResource.ListStatus.CURRENT);
		listResource.setMode(ListResource.ListMode.WORKING);

		// The MHD list type code and the Comprehensive SubmissionSet profile mark this List as a
		// SubmissionSet rather than a folder.
		listResource.getCode().addCoding().setSystem("https://profiles.ihe.net/ITI/MHD/CodeSystem/MHDlistTypes").setCode("submissionset");

		listResource.getMeta().addProfile("https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.SubmissionSet");

		return listResource;
	}

}
