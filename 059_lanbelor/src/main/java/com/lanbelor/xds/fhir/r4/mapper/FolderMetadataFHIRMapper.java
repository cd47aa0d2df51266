/*
 * Converts between an MHD folder, a FHIR R4 ListResource, and the XDS FolderItem model, in both
 * directions. toFolderMetadata reads the List's identifiers, title, designation-type codes,
 * subject and note, then maps each entry that carries a DocumentReference through a separate
 * DocumentMetadataFHIRMapper. The patient found there is stored in the shared patient resource
 * before that document mapper is built, so the documents inherit it. toListResource goes the other
 * way: it turns the folder and its documents into List entries, identifiers, extensions and fixed
 * MHD constants. It needs a patient resource already set on the mapper.
 */
package com.lanbelor.xds.fhir.r4.mapper;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xds.exception.MetadataParseException;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.parser.util.OIDFactory;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.util.DateFormater;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.hl7.fhir.instance.model.api.IIdType;
import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Narrative;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Reference;
import org.w3c.dom.Element;

public class FolderMetadataFHIRMapper 
	extends DocumentMetadataFHIRMapper 
{

	/**
	 * The patient resource may be null here; toFolderMetadata can fill it in from List.subject,
	 * and toListResource requires it.
	 */
	public FolderMetadataFHIRMapper(String xdsDomain, Set<String> localPatientDomains, String publicPdqMBaseURL, String publicRetrieveBaseURL, Patient patientResource, STL logger) 
	{
		super(xdsDomain, localPatientDomains, publicPdqMBaseURL, publicRetrieveBaseURL, patientResource, logger);
	}

	/**
	 * Each step either fills a field of the new FolderItem or throws. The only fields that must be
	 * present are the designation-type codes, and a usual identifier whenever any identifier
	 * exists. The logger part opened here is always closed in the finally block, even on failure.
	 */
	public FolderItem toFolderMetadata(Element[] assertionElement, boolean isAssertionForward, ListResource listResource) 
		throws Exception 
	{
		try 
		{
			logger.startPart(getClass(), "toFolderMetadata");
			
			FolderItem folderMetadata 	= new FolderItem(null);
			String uuid					= null;
			String uniqueId 			= null;
			
			if(listResource.getIdentifier() != null &&
			   listResource.getIdentifier().size() != 0) 
			{
				final List<Identifier> identifiers = listResource.getIdentifier();
				// An identifier with use official becomes the folder UUID. A second official
				// identifier throws instead of overwriting the first.
				for(final Identifier identifier : identifiers) 
				{
					if(identifier.getUse() != null &&
					   identifier.getUse().compareTo(Identifier.IdentifierUse.OFFICIAL) == 0) 
					{
						if(uuid != null) 
							throw new MetadataParseException("Found more than one List.identifier with use official!");
						else 
							uuid = identifier.getValue();
					}
				}
				
				if(uuid != null) 
				{
					// The UUID is checked only when it carries the urn:uuid: prefix. It is then
					// stored exactly as given, prefix included, unlike the unique id below, which
					// is normalized.
					if(uuid.startsWith("urn:uuid:") && !FhirUtil.isUUIDValid(FhirUtil.normalizeURN(uuid)))
						throw new MetadataParseException("Found List.identifier but value is not a valid UUID ("+uuid+")!");
					
					folderMetadata.setUUID(uuid);
				}

				// A second pass over the same identifiers collects the single usual identifier,
				// which becomes the unique id.
				final List<Identifier> identifiers_ = listResource.getIdentifier();
				for(final Identifier identifier : identifiers_) 
				{
					if(identifier.getUse() != null &&
					   identifier.getUse().compareTo(Identifier.IdentifierUse.USUAL) == 0) 
					{
						if(uniqueId != null) 
							throw new MetadataParseException("Found more than one List.identifier with use usual!");
						else 
							uniqueId = identifier.getValue();
					}
				}

				// Once the List has any identifier, a usual one is mandatory. A List with no
				// identifiers at all skips this block and leaves the unique id unset.
				if(uniqueId == null) 
					throw new MetadataParseException("Found List.identifier but no one with use usual!");

				// Only prefixed values are validated: urn:oid: against the OID factory, urn:uuid:
				// below as a UUID. A value with neither prefix passes unchecked.
				if( uniqueId.startsWith("urn:oid:") 		&&
				   !OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(uniqueId))) 
				{
					throw new MetadataParseException("Found List.identifier but value is not a valid OID ("+uniqueId+")!");
				}
				
				if( uniqueId.startsWith("urn:uuid:")	&&
				   !FhirUtil.isUUIDValid(FhirUtil.normalizeURN(uniqueId))	) 
				{
					throw new MetadataParseException("Found List.identifier but value is not a valid UUID ("+uniqueId+")!");
				}
				
				// The normalized form is what gets stored, after validation has run on the
				// prefixed input.
				uniqueId = FhirUtil.normalizeURN(uniqueId);
				logger.trace("Setting SSM Uid: " + uniqueId);
				folderMetadata.setUniqueID(uniqueId);
			}
			
			// Setze Titel
			if(listResource.getTitle() != null) 
			{
				final String title = listResource.getTitle();
				logger.trace("Setting FM name: " + title);
				folderMetadata.setName(title);
			}
			
			// Setzte Code List
			final List<IHEClassification> folderCodeList = new ArrayList<IHEClassification>();

			if(!listResource.getExtension().isEmpty()) 
			{
				for(Extension extention : listResource.getExtension()) 
				{
					// Only extensions with the IHE designation-type URL count, and their value is
					// cast to CodeableConcept. Every coding inside becomes one FolderCodes
					// classification.
					if(extention.getUrl().equals("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType")) 
					{
						final CodeableConcept codeableConcept 	= (CodeableConcept) extention.getValue();
						final List<Coding> codings				= codeableConcept.getCoding();
						for(Coding coding : codings) 
							folderCodeList.add(getIHEClassification(coding, SchemeSetDefinition.FolderCodes));
					}
				}
				
				
			}
			
			// Set mandatory code
			if(folderCodeList.isEmpty()) 
				throw new Exception("ListResource contains no code! It is required for a XDS Infrastructure (Folder CodeList)!");
			
			// The list is never empty at this point, because the check just above throws first.
			folderMetadata.setCodeList(folderCodeList);
			
			// Setze Patienten-Id
			if(!listResource.getSubject().isEmpty()) 
			{
				// A Patient already resolved into the reference takes priority over any identifier
				// or the mapper's stored patient.
				Patient patient = (Patient) listResource.getSubject().getResource();

				if(patient == null) 
				{
					// If the reference holds no resource and the mapper has no stored patient, the
					// code falls back to the subject identifier or reference. Otherwise it uses
					// the patient passed in at construction.
					if(getPatientResource() == null) 
					{
						final Identifier identifier = listResource.getSubject().getIdentifier();
						final IIdType id = listResource.getSubject().getReferenceElement();

						if(id == null && identifier == null)
							throw new Exception("Cannot get Patient, List.subject.reference is null!");

						// An identifier with both system and value is turned directly into the XDS
						// patient id, with no Patient resource involved.
						if(
								identifier 		 != null 	&& 
								identifier.getSystem() != null 	&&
								identifier.getValue()  != null 
								) 
						{
							folderMetadata.setPatientID(MetadataUtil.getXdsPatientID(identifier.getSystem(), identifier.getValue())); 
						} 
						else if(id.getBaseUrl() != null && !id.getBaseUrl().isEmpty()) 
						{
							setPatientResource(patient);
							folderMetadata.setPatientID(MetadataUtil.getXdsPatientID(getXdsDomain(), patient));
						}
						else 
							throw new Exception("List.subject.reference and DocumentReference.subject.identifier are not existing empty! I dont know how to create the patient.");
					} 
					else 
						folderMetadata.setPatientID(MetadataUtil.getXdsPatientID(getXdsDomain(), getPatientResource()));
				} 
				else 
				{
					// Storing the patient here matters. The document mapper created below receives
					// getPatientResource(), so entries are mapped with this same patient.
					setPatientResource(patient);
					folderMetadata.setPatientID(MetadataUtil.getXdsPatientID(getXdsDomain(), patient));
				}

				logger.trace("Setting FM patientId: " + folderMetadata.getPatientID());
			}

			// Setze Beschreibung
			if(!listResource.getNote().isEmpty()) 
			{
				final String desc = listResource.getNoteFirstRep().getText();
				logger.trace("Setting FM description: " + desc);
				folderMetadata.setDescription(desc);
			}

			// Setze Dokumente aus Referenzen
			final DocumentMetadataFHIRMapper documentMapper = new DocumentMetadataFHIRMapper(getXdsDomain(), getPatientDomains(), null, null, getPatientResource(), logger);
			// Entries are mapped in List order, and each produces at most one document.
			final List<ListResource.ListEntryComponent> documentEntries = listResource.getEntry();
			
			for(ListResource.ListEntryComponent documentEntry: documentEntries) 
			{
				final Reference documentReference = documentEntry.getItem();
				// Entries whose item holds only a reference string, or a resource of another type,
				// are skipped silently.
				if(! (documentReference.getResource() instanceof DocumentReference) ) 
					continue;

				final DocumentItem documentMetadata = documentMapper.toDocumentMetadata(assertionElement, isAssertionForward, (DocumentReference) documentReference.getResource());
				
				// A document the mapper returns as null is left out, and no error is raised.
				if(documentMetadata != null) 
				{
					logger.trace("Setting FM document: " + documentMetadata.getUUID());
					folderMetadata.addDocument(documentMetadata);
				}
			}

			return folderMetadata;
		} 
		finally {logger.stopActPart();}
	}

	/**
	 * Unpacks the folder and its document list and delegates to the two-argument overload.
	 */
	public ListResource toListResource(FolderContent folderContent) 
		throws Exception 
	{
		return toListResource(folderContent.getFolder(), folderContent.getDocuments());
	}

	/**
	 * The List is built field by field from the folder. The patient resource must already be set
	 * on the mapper, or this throws once the document entries, title, note and identifiers have
	 * been built.
	 */
	public ListResource toListResource(FolderItem folderMetadata, List<DocumentItem> documents) 
		throws Exception 
	{
		try 
		{
			logger.startPart(getClass(), "toListResource");
			final ListResource listResource = new ListResource();

			// Setze ID
			final String uid = FhirUtil.normalizeURN(folderMetadata.getUniqueID());
			// The resource id is the folder's unique id after normalizeURN.
			logger.trace("Setting List.id: " + uid);
			listResource.setId(new IdType(uid));
			
			// Setze Dokumente als Referenzen
			if(documents != null && !documents.isEmpty()) 
			{
				for(DocumentItem document : documents) 
				{
					final Reference docRef = new Reference(toDocumentReference(document));
					logger.trace("Setting List.entry: " + docRef.getReference());
					listResource.addEntry().setItem(docRef);
				}
			}

			// Setze Narrative
			if(folderMetadata.getName() != null) 
			{
				listResource.setTitle(folderMetadata.getName());
				final Narrative narrative = new Narrative();
				// The folder name is also carried in the narrative text, with status empty.
				narrative.setStatus(Narrative.NarrativeStatus.EMPTY);
				narrative.getDiv().addText(folderMetadata.getName());
				logger.trace("Setting List.text: " + narrative.getDivAsString());
				listResource.setText(narrative);
			}

			// Setze Beschreibung
			if(folderMetadata.getDescription() != null) 
			{
				final String desc = folderMetadata.getDescription();
				logger.trace("Setting List.note: " + desc);
				listResource.addNote().setText(desc);
			}

			// Setze Unique Id
			if(folderMetadata.getUniqueID() != null) 
			{
				// The URN prefix is chosen by the form of the normalized value: a valid OID gets
				// urn:oid:, a valid UUID gets urn:uuid:, anything else is written bare. The use is
				// usual, which matches what toFolderMetadata reads back as the unique id.
				final Identifier identifier = new Identifier();
				identifier.setSystem("urn:ietf:rfc:3986");

				if(OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(folderMetadata.getUniqueID())))
					identifier.setValue("urn:oid:"+FhirUtil.normalizeURN(folderMetadata.getUniqueID()));

				else if(MetadataUtil.isValidUUID(FhirUtil.normalizeURN(folderMetadata.getUniqueID())))
					identifier.setValue("urn:uuid:"+FhirUtil.normalizeURN(folderMetadata.getUniqueID()));

				else
					identifier.setValue(FhirUtil.normalizeURN(folderMetadata.getUniqueID()));

				identifier.setUse(Identifier.IdentifierUse.USUAL);

				logger.trace("Setting List.identifier: " + identifier.getValue());
				listResource.addIdentifier(identifier);
			}
			
			// Setze UUID
			if(folderMetadata.getUUID() != null) 
			{
				// The UUID is written with the same prefix rule but with use official, so a round
				// trip through toFolderMetadata puts it back into the UUID field.
				final Identifier identifier = new Identifier();

				identifier.setSystem("urn:ietf:rfc:3986");

				if(OIDFactory.getInstance().isValidOID(FhirUtil.normalizeURN(folderMetadata.getUUID()))) 
					identifier.setValue("urn:oid:"+FhirUtil.normalizeURN(folderMetadata.getUUID()));

				else if(MetadataUtil.isValidUUID(FhirUtil.normalizeURN(folderMetadata.getUUID()))) 
					identifier.setValue("urn:uuid:"+FhirUtil.normalizeURN(folderMetadata.getUUID()));
				
				else
					identifier.setValue(FhirUtil.normalizeURN(folderMetadata.getUUID()));

				identifier.setUse(Identifier.IdentifierUse.OFFICIAL);

				logger.trace("Setting List.identifier: " + identifier.getValue());
				listResource.addIdentifier(identifier);
			}

			// Setze Patient Id
			if(getPatientResource() == null) 
				throw new Exception("Patient Resource is null");

			// The subject is built from the patient's id element, so that Patient needs an id for
			// the reference to be meaningful.
			final Reference patRef = new Reference(getPatientResource().getIdElement());
			logger.trace("Setting List.subject: " + patRef.getReference());
			listResource.setSubject(patRef);

			// Setze Code List
			if(folderMetadata.getCodeList() != null) 
			{
				for(IHEClassification classification : folderMetadata.getCodeList()) 
				{
					CodeableConcept	contentTypeCode = new CodeableConcept();
					Coding			coding			= contentTypeCode.addCoding();

					// Only the first schema is used. A system starting with http is kept as is;
					// anything else is normalized and given urn:oid:, so an OID schema becomes
					// urn:oid: followed by that OID. A classification with an empty schema list
					// fails on get(0).
					if(classification.getSchema().get(0).startsWith("http")) 
						coding.setSystem(classification.getSchema().get(0));
					else 
						coding.setSystem("urn:oid:"+FhirUtil.normalizeURN(classification.getSchema().get(0)));

					coding.setCode(classification.getNodeRepresentation());
					coding.setDisplay(classification.getValue());

					logger.trace("Setting List.extension: https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType - " + FhirUtil.printCodeableConceptValue(contentTypeCode));
					
					// Each classification becomes its own designation-type extension carrying a
					// single coding, rather than one concept with several codings.
					listResource.
					addExtension(
							 "https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType", 
							 contentTypeCode
					);
				}
			}

			// Setze Zeitstempel
			if(folderMetadata.getLastUpdateTime() != null) 
			{
				// The stored XDS timestamp string is parsed into a Calendar, and its time is used
				// as List.date.
				final Date date = DateFormater.parseDate(folderMetadata.getLastUpdateTime()).getTime();
				logger.trace("Setting List.date: " + date);
				listResource.setDate(DateFormater.parseDate(folderMetadata.getLastUpdateTime()).getTime());
			}

			// Setze Konstanten
			listResource.setStatus(ListResource.ListStatus.CURRENT);
			listResource.setMode(ListResource.ListMode.WORKING);
			// The status, mode, list-type code folder and MHD folder profile are fixed for every
			// output, whatever the input folder holds.
			listResource.getCode().addCoding().setSystem("https://profiles.ihe.net/ITI/MHD/CodeSystem/MHDlistTypes").setCode("folder");

			// Setze Profil
			listResource.getMeta().addProfile("https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.Folder");

			return listResource;
		} 
		finally {logger.stopActPart();}
	}

}
