/*
 * Wraps one DocumentManifest for the generic BaseFHIRResource machinery. Each hook the base class
 * calls is passed on to one shared DocumentManifestHandler together with the wrapped manifest.
 * Linking the submission to a folder, document or association adds a content entry, and status
 * changes write ebXML status URNs that the handler turns into FHIR status. Merge only logs,
 * isDeprecated always answers false, and several before and update hooks do nothing. Instances
 * come from the constructor or from CreatFHIRResource.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.submission;

import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.translog.log.msg.STL;

import java.lang.reflect.Method;
import java.util.List;

import org.hl7.fhir.dstu3.model.DocumentManifest;
import org.hl7.fhir.dstu3.model.DomainResource;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.Resource;
import org.w3c.dom.Element;

public class DocumentManifestFhirResource extends BaseFHIRResource<DocumentManifest> {

	/**
	 * One handler serves every wrapper, and each call receives the manifest explicitly, so the
	 * handler keeps no manifest of its own.
	 */
	private static final DocumentManifestHandler submissionReader=new DocumentManifestHandler();
	/**
	 * Assigned in the constructor before _init runs, so hooks reached from _init find the manifest
	 * instead of null.
	 */
	private DocumentManifest fhirValue=null;

	
	@Override
	protected boolean _hasRelations(STL log) throws Exception {
		return submissionReader.hasRelations(fhirValue,log);
	}


	@Override
	protected byte[] _getEbxmlByteA() throws Exception {
		return submissionReader.readEbxmlByteA(fhirValue);
	}


	@Override
	protected Element _getEbxmlByteAAsElement() throws Exception {
		return submissionReader.readEbxmlByteAAsElement(fhirValue);
	}



	@Override
	protected String _getEbxmlLid() {
		return submissionReader.readLID(fhirValue);
	}


	@Override
	protected String _getEbxmlUUID() {
		return submissionReader.getEbxmlUUID(fhirValue);
	}


	@Override
	protected String _getPatientID() {
		return submissionReader.readFhirPatId(fhirValue);
	}


	@Override
	public DocumentManifest getFhir() {
		return fhirValue;
	}

	
	@Override
	protected DomainResource _getFhirAsDomainResource() {
		return fhirValue;
	}



	@Override
	protected void _setApprovedStaus(STL log) {
		// The full Approved URN ends in "Approved", so the handler maps it to CURRENT. The
		// Deprecated URN below maps to SUPERSEDED.
		submissionReader.setStatus(fhirValue,"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
	}


	@Override
	protected List<MyAssoc> _extractAssociationExtension(STL log) throws Exception {
		return submissionReader.extractAssociationExtension(fhirValue,log);
	}



	@Override
	protected void _setDeprecatedStaus(STL log) {
		submissionReader.setStatus(fhirValue,"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
	}


	public DocumentManifestFhirResource(DocumentManifest resource,StoreMode mode,STL log) throws Exception {
		fhirValue=resource;
		_init(mode,log);
	}
		
	

	/**
	 * The incoming source is ignored and the stored manifest stays as it is; only a debug line is
	 * written.
	 */
	@Override
	protected void _merge(Resource source,
			STL log) throws Exception {
		log.debug("Update Subission isn't allowed.");
	}

	

	@Override
	protected void _removeReferenceByAssocUUID(String assocUUID, STL log) throws Exception {
		submissionReader.removeReferenceByAssocUUID(fhirValue,assocUUID,log);
	}



	@Override
	protected void _add(BaseFHIRResource<?> target, AssocResource fhirassoc, STL log, boolean addAssocExtension)
			throws Exception {
		
		// Dispatches on the target's type. A List becomes a folder relation, a DocumentReference
		// becomes a document relation, and an ExtensionDt becomes an association-to-association
		// link built from both UUIDs. Any other type adds nothing. For folders and documents, the
		// handler skips a target whose id part is already present.
		if (target.getResourceType() == ResourceType.ListResource) {
			submissionReader.addFolderRelatesToSubmission(fhirValue,target.getFhirAsDomainResource().getIdElement(),fhirassoc,log,addAssocExtension);
		} else if (target.getResourceType() == ResourceType.DocumentReference) {
			submissionReader.addDocRelatesToSubmission(fhirValue,target.getFhirAsDomainResource().getIdElement(),fhirassoc,log);
		} else if (target.getResourceType() == ResourceType.ExtensionDt) {
			log.debug("found Assoc to Assoc Relation ! (Doc - Folder - Sub Assoc)");
			submissionReader.addAssocRelatesToAssoc(fhirValue,fhirassoc.getEbxmlUUID(),target.getEbxmlUUID(),fhirassoc,log);
		}			
	}
	
	
	
	public static DocumentManifestFhirResource CreatFHIRResource(Resource source,StoreMode mode,STL log) throws Exception {
		
		// Returns null for any other resource type, so the caller must check the result before
		// using it.
		if (source.getResourceType()==org.hl7.fhir.dstu3.model.ResourceType.DocumentManifest)
			return new DocumentManifestFhirResource((DocumentManifest)source, mode, log);

		return null;
	}



	/**
	 * Always false, whatever status the manifest carries.
	 */
	@Override
	public boolean isDeprecated(STL log) throws Exception {
		return false;
	}



	@Override
	protected List<Reference> _getReferencedAuthorIDs() {
		return submissionReader.getReferencedAuthorIDs(fhirValue);
	}



	@Override
	protected String _getUniqueID() {
		return submissionReader.readFhirUniqueID(fhirValue);
	}



	@Override
	protected void _handleIHElimitations(List<BaseFHIRResource<?>> sameUniqueIDL, PersistanceEngine fetcher, STL log)
			throws Exception {
		submissionReader.handleIHElimitations(sameUniqueIDL,fhirValue,fetcher,log);
	}



	@Override
	protected void _updateXML(Resource source, STL log) throws Exception {
	}



	@Override
	protected void _beforeInsert(STL log) throws Exception {
	}



	@Override
	protected void _beforeDelete(STL log) throws Exception {
	}



	@Override
	protected boolean _updateEbxmlSlot(String slotName, String slotValue, STL log)
			throws Exception {
		// The ebXML slot is written first. A FHIR modifier is looked up only when that write
		// reports success, and it is invoked reflectively with the manifest and the value. The
		// definition returns null for every slot, so in practice only the ebXML changes, and the
		// ebXML result is returned.
		boolean stat=submissionReader.updateOrCreateEbxmlSlot(slotName,slotValue,getFhir(),log);
		log.debug("_updateEbxmlSlot slotName:"+slotName+" slotValue:"+slotValue+" stat:"+stat);
		if (stat) {
			// apply the slot change to the FHIR resource too, if a modifier exists for this slot
			Method method=submissionReader.getModifyMethodForSlotName(slotName);
			if (method!=null) {
				method.invoke(submissionReader, getFhir(),slotValue);
			}
		}
		return stat;
	}

}
