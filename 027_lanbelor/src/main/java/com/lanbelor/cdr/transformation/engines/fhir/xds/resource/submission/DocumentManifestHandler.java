/*
 * Builds a new DocumentManifest from an XdsSubSet and maintains the manifest's content list. Each
 * content entry is a Reference that records a relation to a folder, a document or another
 * association. writeSubmission is the entry point for creation, and DocumentManifestFhirResource
 * calls the add, remove and extract methods. When adding, existing relations are matched by the
 * target's id part; when removing, they are matched by the association UUID held in the
 * reference's identifier.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.submission;

import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsSubSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hl7.fhir.dstu3.model.DocumentManifest;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Reference;

public class DocumentManifestHandler extends DocumentManifestDefinition {


	public String getEbxmlUUID(DocumentManifest docman) {
		return readUUID(docman);
	}


	public void setStatus(DocumentManifest docman,String code) {
		writeFhirStatus(docman,code);
	}

	public boolean hasRelations(DocumentManifest docman,STL log) throws Exception {
		// True as soon as the manifest holds at least one content entry.
		return !docman.getContent().isEmpty();
	}
	
	
	/**
	 * Compares only id parts and ignores the resource type. A reference to "List/abc" therefore
	 * counts as existing for a target whose id part is "abc".
	 */
	private boolean _relatesToExists(DocumentManifest docman,IdType relID,STL log) throws Exception {

		String tid=relID.getIdPart();

		for (DocumentManifest.DocumentManifestContentComponent cont : docman.getContent()) {
			Reference target =cont.getPReference();
			String refeid = target.getReferenceElement().getIdPart();
			log.debug("_relatesToExists: id to check: " + tid + " contained:" + refeid);
			if (tid.equals(refeid))
				return true;
		}
		return false;
	}
	

	/**
	 * Static path strings that name where association data sits in the manifest, for callers that
	 * address these elements by path.
	 */
	public static String getPathForAssocTargetReference() {
		return "content.pReference.reference";
	}
	public static String getPathForAssocUUID() {
		return "assoc";
	}

	public static String getPathForAssocUUIDSystem() {
		return "identifier.type.coding.code";
	}

	
	public DocumentManifest.DocumentManifestContentComponent removeReferenceByAssocUUID(DocumentManifest docman,String assocUUID,STL log) throws Exception {
		// First drops the identifiers tied to the association through the inherited list overload.
		// Then it removes the first content entry whose reference identifier equals the UUID and
		// returns it, or returns null if there is none. It returns right after removing, so the
		// iterator is never advanced over the changed list.
		docman.setIdentifier(this.removeReferenceByAssocUUID(docman.getIdentifier(), assocUUID, log));
		for (Iterator<DocumentManifest.DocumentManifestContentComponent> contentIterator=docman.getContent().iterator();contentIterator.hasNext();) {
			DocumentManifest.DocumentManifestContentComponent entry = contentIterator.next();
			Reference target =entry.getPReference();
			Identifier identi=target.getIdentifier();
			String id=identi.getValue();
			if (assocUUID.equals(id)) {
				boolean res=docman.getContent().remove(entry);
				log.debug("removeRelationByAssocUUID: "+id+" -> "+assocUUID+" res:"+res);
				return entry;
			}
		}
		return null;
	}	
	



	public void addFolderRelatesToSubmission(DocumentManifest docman,IdType folderUUID, AssocResource assoc, STL log,boolean addAssocExtension) throws Exception {
		// The duplicate check makes a repeated link to the same folder id a no-op. The new
		// reference and the manifest's identifier list both go to writeRelation along with the
		// association UUID and its extension.
		if (_relatesToExists(docman,folderUUID,log)) {
			log.debug("addFolderRelatesToSubmission already exists for folderuuid:"+folderUUID.getValue());
			return;
		}
		log.debug("addFolderRelatesToSubmission");
		Reference target=new Reference();
		this.writeRelation(docman.getIdentifier(),target, assoc.getEbxmlUUID(), folderUUID, assoc.getAssocExtension());
		docman.addContent().setP(target);
	}

	public void addAssocRelatesToAssoc(DocumentManifest docman,String assocUUID, String targetAssocUUID, AssocResource fhirassoc,
			STL log) throws Exception {
		log.debug("addAssocRelatesToAssoc assocUUID:"+assocUUID+" targetAssocUUID:"+targetAssocUUID);
		Reference target=new Reference();
		// Appends one content entry linking the source and target association UUIDs, carrying the
		// association's extension.
		this.writeRelationAssoc2Assoc(target,assocUUID,targetAssocUUID,fhirassoc.getAssocExtension());
		docman.addContent().setP(target);		
	}



	/**
	 * Turns every content entry back into a MyAssoc whose source is this manifest's entry UUID. A
	 * manifest without content gives an empty list.
	 */
	public List<MyAssoc> extractAssociationExtension(DocumentManifest docman, STL log) throws Exception {
		List<MyAssoc> list=new ArrayList<MyAssoc>();
		for (Iterator<DocumentManifest.DocumentManifestContentComponent> contentIterator=docman.getContent().iterator();contentIterator.hasNext();) {
			DocumentManifest.DocumentManifestContentComponent entry = contentIterator.next();
			Reference target =entry.getPReference();
			MyAssoc assoc = this.readRelation(target);
			String sourceEbxmlUUID=getEbxmlUUID(docman);
			assoc.setSourceEbxmlUUID(sourceEbxmlUUID);
			list.add(assoc);
		}
		return list;
	}



	public void addDocRelatesToSubmission(DocumentManifest docman, IdType docUUID,
			AssocResource assoc, STL log) throws Exception {
		if (_relatesToExists(docman,docUUID,log)) {
			log.debug("addDocRelatesToSubmission already exists for docuuid:"+docUUID.getValue());
			return;
		}
		log.debug("addDocRelatesToSubmission");
		Reference target=new Reference();
		this.writeRelation(docman.getIdentifier(),target, assoc.getEbxmlUUID(), docUUID, assoc.getAssocExtension());
		docman.addContent().setP(target);
		
	}

	public DocumentManifestFhirResource writeSubmission(XdsSubSet sub,STL log) throws Exception {
		// The manifest is built and wrapped in CREATE mode first, because recipients and authors
		// are added to the wrapper as well as the manifest. The ebXML copy of the submission set
		// is attached last.
		DocumentManifest docman=_writeSubmission(sub);
		DocumentManifestFhirResource myfhir=new DocumentManifestFhirResource(docman,StoreMode.CREATE,log);
		writeFhirIntendedRecipient(sub,myfhir);
		writeFhirAuthors(sub,myfhir);
		
		
		writeEbxmlElementAsByteA(sub,docman);
		
		
		return myfhir;
	}

	private DocumentManifest _writeSubmission(XdsSubSet sub) throws Exception {
		DocumentManifest docman=new DocumentManifest();

		String lid=(String)sub.getLid().value();
		String id=(String)sub.getId().value();
		
		// An empty or null LID falls back to the entry id. Any other LID must equal the id, so the
		// UUID identifier, the LID identifier and the resource id all carry one value.
		if (lid==null || lid.length()==0)
			lid=id;
		
		if (!lid.equals(id))
			throw new Exception("ID not equal LID !");
		
		writeFhirUUID(docman,id);
		writeFhirLID(docman,lid);
		
		writeFhirUniqueID(sub,docman);
		
		writeFhirPatId(sub,docman);
		writeFhirContentTypeCode(sub,docman);
		writeFhirSubmissionTime(sub,docman);
		writeFhirSourceID(sub,docman);
		// A new submission always starts as Approved, which maps to CURRENT.
		writeFhirStatus(docman,"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
		writeFhirName(sub,docman);
		writeFhirDescription(sub,docman);

		return docman;
	}
	
	
	

}
