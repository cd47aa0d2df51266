/*
 * Converts between an MHD folder, a FHIR ListResource, and an XDS FolderItem in both directions,
 * using the domain, patient and logger state inherited through DocumentMetadataFHIRMapper.
 * toFolderMetadata reads identifiers, name, designation codes, subject, note, entries, status,
 * logical id and version from the List, and maps each resolved DocumentReference through a fresh
 * document mapper. toListResource does the reverse, emitting prefixed identifiers, a Patient
 * subject URL, designationType extensions and a fixed folder code and profile. The subject step of
 * toFolderMetadata updates the shared patient before that document mapper is built, so this order
 * must be kept.
 */
package com.lanbelor.ehr.base.mapper.fhir;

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
import java.util.List;

import org.hl7.fhir.r4.model.CodeableConcept;
import org.hl7.fhir.r4.model.Coding;
import org.hl7.fhir.r4.model.DocumentReference;
import org.hl7.fhir.r4.model.Extension;
import org.hl7.fhir.r4.model.IdType;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Identifier.IdentifierUse;
import org.hl7.fhir.r4.model.ListResource;
import org.hl7.fhir.r4.model.Narrative;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.Reference;
import org.w3c.dom.Element;

public class FolderMetadataFHIRMapper extends DocumentMetadataFHIRMapper {
	
	
	public FolderMetadataFHIRMapper(String xdsDomain, String patientDomain, String publicPdqMBaseURL, String publicRetrieveBaseURL, Patient patientResource, STL logger){
		
		super(xdsDomain, patientDomain, publicPdqMBaseURL, publicRetrieveBaseURL, patientResource, logger);
	}
	
	
	
	/**
	 * Builds a FolderItem from a List; assertionElement and isAssertionForward are only forwarded
	 * to the per-document mapping. Throws MetadataParseException for duplicate or malformed
	 * identifiers and a plain Exception when no designationType code is found.
	 */
	public FolderItem toFolderMetadata(Element[] assertionElement, boolean isAssertionForward, ListResource listResource) throws Exception {
		FolderItem folderMetadata = new FolderItem(null);
		
		// ***************************************************************************************************************************************
		// Parse List.identifier[use=official] -> FolderItem.UUID
		// ***************************************************************************************************************************************
		if((listResource.getIdentifier() != null) && (listResource.getIdentifier().size() != 0)){
			// Reached only when the List has identifiers; a List with none leaves UUID and
			// uniqueID unset and skips every identifier check.
			String UUID = null;
			String uniqueID = null;			
			List<Identifier> identifiers = listResource.getIdentifier();
			for(Identifier identifier : identifiers){
				if((identifier.getUse() != null) && (identifier.getUse().compareTo(IdentifierUse.OFFICIAL) == 0)){
					// A second official identifier is an error rather than last-one-wins.
					if(UUID!=null) throw new MetadataParseException("Found more than one List.identifier with use official!");
					UUID = identifier.getValue();
				}
			}
			if(UUID != null){
				// Syntax is checked only for a urn:uuid: value; for example urn:uuid:ABC fails
				// because isUUIDValid accepts lowercase hex only, while a value without that
				// prefix passes unchecked.
				if(UUID.startsWith("urn:uuid:") && (!FhirUtil.isUUIDValid(this.normalizeURN(UUID)))){
					throw new MetadataParseException("Found List.identifier but value is not a valid UUID ("+UUID+")!");
				}
				// The UUID is kept as received, without normalization
				folderMetadata.setUUID(UUID);
			}
			
			// ***************************************************************************************************************************************
			// Parse List.identifier[use=usual] -> FolderItem.uniqueID
			// ***************************************************************************************************************************************
			identifiers = listResource.getIdentifier();
			for(Identifier identifier : identifiers){
				if((identifier.getUse() != null) && (identifier.getUse().compareTo(IdentifierUse.USUAL) == 0)){
					if(uniqueID!=null) throw new MetadataParseException("Found more than one List.identifier with use usual!");
					uniqueID = identifier.getValue();
				}
			}
			// Once any identifier exists a usual one is mandatory, even if an official one was
			// found.
			if(uniqueID == null){
				throw new MetadataParseException("Found List.identifier but no one with use usual!");				
			}
			
			// A prefixed value must match its scheme; an unprefixed value is accepted as is.
			if(uniqueID.startsWith("urn:oid:") && (!OIDFactory.getInstance().isValidOID(this.normalizeURN(uniqueID)))){
				throw new MetadataParseException("Found List.identifier but value is not a valid OID ("+uniqueID+")!");
			}
			if(uniqueID.startsWith("urn:uuid:") && (!FhirUtil.isUUIDValid(this.normalizeURN(uniqueID)))){
				throw new MetadataParseException("Found List.identifier but value is not a valid UUID ("+uniqueID+")!");
			}
			// Unlike UUID, uniqueID is stored without its prefix, e.g. urn:oid:1.2.3 becomes
			// 1.2.3, and toListResource adds the prefix back.
			folderMetadata.setUniqueID(this.normalizeURN(uniqueID));
		}
		
		// ***************************************************************************************************************************************
		// Parse List.text -> FolderItem.name
		// ***************************************************************************************************************************************
		if(!listResource.getText().isEmpty() && (listResource.getText().getDiv() != null)){
			// allText flattens the XHTML div into plain text, dropping markup.
			String text = listResource.getText().getDiv().allText();
			folderMetadata.setName(text);
		}
		
		// ***************************************************************************************************************************************
		// Parse List.extension[designationType] -> FolderItem.codeList
		// ***************************************************************************************************************************************
		List<IHEClassification> folderCodeList = new ArrayList<IHEClassification>();
		if(!listResource.getExtension().isEmpty()){			
			for (Extension extention : listResource.getExtension()) {				
				// Only extensions with exactly this URL count; their value is cast to
				// CodeableConcept, so any other value type throws ClassCastException.
				if(extention.getUrl().equals("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType")){
					List<Coding> codings = ((CodeableConcept)extention.getValue()).getCoding();
					for (Coding coding : codings) {
						// Each coding becomes one classification, with a missing display looked up
						// in the FolderCodes scheme set.
						folderCodeList.add(this.getIHEClassification(coding, SchemeSetDefinition.FolderCodes));
					}
				}				
			}
		}
		if(folderCodeList.isEmpty()){
			throw new Exception("ListResource contains no code! It is required for a XDS Infrastructure (Folder CodeList)!");
		}else{
			folderMetadata.setCodeList(folderCodeList);
		}
		
		// ***************************************************************************************************************************************
		// Parse List.subject -> FolderItem.patientID
		// ***************************************************************************************************************************************
		if(!listResource.getSubject().isEmpty()){
			Reference reference = listResource.getSubject();
			// The subject must resolve to a Patient; a resolved resource of another type throws
			// ClassCastException, while an unresolved reference falls back to the mapper's current
			// patient.
			Patient patient = (Patient)reference.getResource();
			if(patient == null){
				patient = this.getPatientResource();
			}
			// Stores the chosen patient on this mapper so the document mapper built below and
			// later calls see the same subject.
			this.setPatientResource(patient);
			String patientID = MetadataUtil.getXdsPatientID(this.getXdsDomain(), patient); 								
			folderMetadata.setPatientID(patientID);
		}
		
		// ***************************************************************************************************************************************
		// Parse List.note -> FolderItem.description			
		// ***************************************************************************************************************************************
		if(!listResource.getNote().isEmpty()){
			// Only the first note is used; further notes are dropped.
			folderMetadata.setDescription(listResource.getNoteFirstRep().getText());
		}
		
		// ***************************************************************************************************************************************
		// List.entry -> FolderItem.DocumentEntries
		// ***************************************************************************************************************************************	
		DocumentMetadataFHIRMapper documentMapper = new DocumentMetadataFHIRMapper(this.getXdsDomain(), this.getPatientDomain(), null, null, this.getPatientResource(), this.getLogger());
		List<ListResource.ListEntryComponent> documentEntries = listResource.getEntry();
		for(ListResource.ListEntryComponent documentEntry : documentEntries){
			Reference documentReference = documentEntry.getItem();
			// Entries whose item reference is not resolved to a DocumentReference instance, such
			// as plain URL references, are skipped without error.
			if(documentReference.getResource() instanceof DocumentReference){
				DocumentItem document = documentMapper.toDocumentMetadata(assertionElement, isAssertionForward, (DocumentReference)documentReference.getResource());
				folderMetadata.addDocument(document);
			}		
		}
		
		// ***************************************************************************************************************************************
		// Parse List.status -> FolderItem.folderStatus
		// ***************************************************************************************************************************************		
		if(listResource.getStatus() != null){
			// Only RETIRED maps to Deprecated; every other status, and a missing status, maps to
			// Approved.
			if(listResource.getStatus().equals(ListResource.ListStatus.RETIRED)){
				folderMetadata.setFolderStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
			}else{
				folderMetadata.setFolderStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
			}
		}else{
			folderMetadata.setFolderStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		}
		// ***************************************************************************************************************************************
		// LID
		// ***************************************************************************************************************************************
		folderMetadata.setLogicalID(listResource.getResourceType().toString()+"/"+listResource.getIdElement().getIdPart());
		
		// ***************************************************************************************************************************************
		// VersionID
		// ***************************************************************************************************************************************
		folderMetadata.setVersion(listResource.getMeta().getVersionId());

		// Returned with a logical id of the form resource type plus id part, for example List/abc,
		// and the meta versionId as version, which may be null.
		return folderMetadata;
	}
	
	
	
	/**
	 * Convenience overload that unpacks the folder and its documents.
	 */
	public ListResource toListResource(FolderContent folderContent) throws Exception {
		return this.toListResource(folderContent.getFolder(), folderContent.getDocuments());
	}
	
	
	/**
	 * Builds the MHD Folder List for a FolderItem; documents may be null or empty, giving a List
	 * without entries. Throws when no patient is set on this mapper, even after the entries were
	 * built.
	 */
	public ListResource toListResource(FolderItem folderMetadata, List<DocumentItem> documents) throws Exception {
		ListResource listResource = new ListResource();
		// The resource id is the folder UUID stripped of its urn prefix and passed through
		// toBase58; with the base toBase58, which returns its input, urn:uuid:ab-12 gives id
		// ab-12.
		listResource.setId(new IdType(this.toBase58(this.normalizeURN(folderMetadata.getUUID()))));
				
		// ***************************************************************************************************************************************
		// List.entry -> FolderItem.DocumentEntries
		// ***************************************************************************************************************************************	
		if((documents != null) && (!documents.isEmpty())){
			for(DocumentItem document: documents){
				if(document.getLogicalID()!=null){
					DocumentReference documentReference = new DocumentReference();
					documentReference.setId(new IdType(this.toBase58(this.normalizeURN(document.getLogicalID()))));
					listResource.addEntry().setItem(new Reference(documentReference));
				}else{
					listResource.addEntry().setItem(new Reference(this.toDocumentReference(document)));
				}
			}
		}		
		
		if(folderMetadata.getName() != null){
			Narrative narrative = new Narrative();
			// The folder name is written as the div text, with status EMPTY.
			narrative.setStatus(Narrative.NarrativeStatus.EMPTY);
			narrative.getDiv().addText(folderMetadata.getName());
			listResource.setText(narrative);			
		}	
		
		if(folderMetadata.getDescription() != null){
			listResource.addNote().setText(folderMetadata.getDescription());
		}
		
		// Values get a prefix by type: a valid OID gets urn:oid:, otherwise a valid UUID gets
		// urn:uuid:, otherwise the bare value is used, with the OID test run first. The uniqueID
		// becomes the usual identifier that toFolderMetadata requires.
		if(folderMetadata.getUniqueID() != null){
			Identifier identifier = new Identifier();
			identifier.setSystem("urn:ietf:rfc:3986");
			if(OIDFactory.getInstance().isValidOID(this.normalizeURN(folderMetadata.getUniqueID()))){
				identifier.setValue("urn:oid:"+this.normalizeURN(folderMetadata.getUniqueID()));
			}else if(MetadataUtil.isValidUUID(this.normalizeURN(folderMetadata.getUniqueID()))){
				identifier.setValue("urn:uuid:"+this.normalizeURN(folderMetadata.getUniqueID()));
			}else{
				identifier.setValue(this.normalizeURN(folderMetadata.getUniqueID()));
			}
			identifier.setUse(IdentifierUse.USUAL);
			listResource.addIdentifier(identifier);
		}
		
		// The UUID becomes the official identifier under the same prefix rule, so urn:uuid:X is
		// written back as urn:uuid:X when X passes MetadataUtil.isValidUUID.
		if(folderMetadata.getUUID() != null){
			Identifier identifier = new Identifier();
			identifier.setSystem("urn:ietf:rfc:3986");
			if(OIDFactory.getInstance().isValidOID(this.normalizeURN(folderMetadata.getUUID()))){
				identifier.setValue("urn:oid:"+this.normalizeURN(folderMetadata.getUUID()));
			}else if(MetadataUtil.isValidUUID(this.normalizeURN(folderMetadata.getUUID()))){
				identifier.setValue("urn:uuid:"+this.normalizeURN(folderMetadata.getUUID()));
			}else{
				identifier.setValue(this.normalizeURN(folderMetadata.getUUID()));
			}
			identifier.setUse(IdentifierUse.OFFICIAL);
			listResource.addIdentifier(identifier);
		}
		
		if(this.getPatientResource() != null){
			// The subject URL is base URL, resource type and id part only, so any version in the
			// patient's id is left out of the reference.
			String patientResourceUrlWithoutHistory = this.getPatientResource().getIdElement().getBaseUrl()+"/"+this.getPatientResource().getResourceType()+"/"+this.getPatientResource().getIdElement().getIdPart();
			listResource.setSubject(new Reference(patientResourceUrlWithoutHistory));
		}else{				
			throw new Exception("Patient Resource is null");
		}			

		if(folderMetadata.getCodeList() != null){
			for(IHEClassification classification : folderMetadata.getCodeList()){
				CodeableConcept contentTypeCode = new CodeableConcept();
				Coding coding = contentTypeCode.addCoding();
				// Only the first schema entry is used: a value starting with http is taken as the
				// system URL, anything else is treated as an OID and prefixed, e.g. 1.2.3 becomes
				// urn:oid:1.2.3.
				if(((String)classification.getSchema().get(0)).startsWith("http")){
					coding.setSystem((String)classification.getSchema().get(0));
				}else{
					coding.setSystem("urn:oid:"+this.normalizeURN((String)classification.getSchema().get(0)));
				}
				coding.setCode(classification.getNodeRepresentation());			
				coding.setDisplay(classification.getValue());
				// Each classification becomes its own designationType extension holding a
				// one-coding CodeableConcept, the shape toFolderMetadata reads.
				listResource.addExtension("https://profiles.ihe.net/ITI/MHD/StructureDefinition/ihe-designationType", contentTypeCode);
			}
		}
		
		if(folderMetadata.getLastUpdateTime() != null){
			// lastUpdateTime is parsed with DateFormater and the result's getTime() value becomes
			// List.date.
			listResource.setDate((DateFormater.parseDate(folderMetadata.getLastUpdateTime())).getTime());
		}
		
		if(folderMetadata.getFolderStatus() != null){
			// Reverse of the status mapping in toFolderMetadata: only Deprecated becomes RETIRED,
			// and any other or missing status becomes CURRENT.
			if(folderMetadata.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")){
				listResource.setStatus(ListResource.ListStatus.RETIRED);	
			}else{
				listResource.setStatus(ListResource.ListStatus.CURRENT);
			}
		}else{
			listResource.setStatus(ListResource.ListStatus.CURRENT);
		}
		
		// Mode, list type code and profile are fixed for every folder, marking the List as an MHD
		// Folder.
		listResource.setMode(ListResource.ListMode.WORKING);
		
		CodeableConcept code = listResource.getCode();
		code.addCoding().setSystem("https://profiles.ihe.net/ITI/MHD/CodeSystem/MHDlistTypes").setCode("folder");
		
		listResource.getMeta().addProfile("https://profiles.ihe.net/ITI/MHD/StructureDefinition/IHE.MHD.Comprehensive.Folder");
		
		return listResource;
	}
	
	

}
