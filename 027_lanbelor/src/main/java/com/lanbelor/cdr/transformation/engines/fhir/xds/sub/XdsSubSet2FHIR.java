package com.lanbelor.cdr.transformation.engines.fhir.xds.sub;

import com.lanbelor.cdr.transformation.engines.MyFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.assoc.XdsAssoc2FHIR;
import com.lanbelor.translog.log.msg.STL;

import java.util.Vector;

import org.hl7.fhir.dstu3.model.DocumentManifest;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.instance.model.api.IIdType;

/**
 * Submission sets of the older container design (MyFHIRResource): status, contents and authors of a
 * DocumentManifest.
 */
public class XdsSubSet2FHIR {

	/**
	 * The ids of the manifest's author references.
	 */
	public Vector<IIdType> getAuthorID(MyFHIRResource<DocumentManifest> myfhir) {
		Vector<IIdType> ids = new Vector<IIdType>();
		for (Reference author : myfhir.getFhir().getAuthor()) ids.add(author.getReferenceElement());
		return ids;
	}

	/**
	 * The value of the first identifier (the submission set's ebXML id); null when there is none.
	 */
	public String getEbxmlUUID(DocumentManifest docman) {
		for (Identifier ident : docman.getIdentifier()) return ident.getValue();
		return null;
	}

	/**
	 * A code ending in APPROVED (in any case) is current, any other superseded.
	 */
	public void setStatus(DocumentManifest docman, String code) {
		docman.setStatus(code.toUpperCase().endsWith("APPROVED") ? Enumerations.DocumentReferenceStatus.CURRENT : Enumerations.DocumentReferenceStatus.SUPERSEDED);
	}

	/**
	 * Removes the content entry of the association (whose reference identifier is its id); answers
	 * it, null when there is none.
	 */
	public DocumentManifest.DocumentManifestContentComponent removeReferenceByAssocUUID(DocumentManifest docman, String assocUUID, STL log) throws Exception {
		for (DocumentManifest.DocumentManifestContentComponent entry : docman.getContent()) {
			if (!assocUUID.equals(entry.getPReference().getIdentifier().getValue())) continue;
			boolean res = docman.getContent().remove(entry);
			log.trace("removeRelationByAssocUUID: " + assocUUID + " res:" + res);
			return entry;
		}
		return null;
	}

	public void addFolderRelatesToSubmission(DocumentManifest docman, IdType folderUUID, Extension assoc, STL log) throws Exception {
		_addContent(docman, folderUUID, assoc, log);
	}

	public void addDocRelatesToSubmission(DocumentManifest docman, IdType docUUID, Extension assoc, STL log) throws Exception {
		_addContent(docman, docUUID, assoc, log);
	}

	/**
	 * An association to an association: a content entry whose identifier is the association's id and
	 * whose reference finds the target association ("List?identifier=" its id).
	 */
	public void addAssocRelatesToAssoc(DocumentManifest docman, String assocUUID, String targetAssocUUID, STL log) throws Exception {
		log.trace("addAssocRelatesToAssoc assocUUID:" + assocUUID + " targetAssocUUID:" + targetAssocUUID);
		Reference target = new Reference();
		target.setIdentifier(new Identifier().setValue(assocUUID));
		target.setReference("List?identifier=" + targetAssocUUID);
		docman.addContent().setP(target);
	}

	/**
	 * Adds the content entry for the object (once per object id): its id as reference, the
	 * association's id as identifier and the association extension.
	 */
	private void _addContent(DocumentManifest docman, IdType objUUID, Extension assoc, STL log) throws Exception {
		for (DocumentManifest.DocumentManifestContentComponent cont : docman.getContent()) {
			if (objUUID.getIdPart().equals(cont.getPReference().getReferenceElement().getIdPart())) {
				log.trace("content already exists for uuid:" + objUUID.getValue());
				return;
			}
		}
		Reference target = new Reference();
		target.setReference(objUUID.getValue());
		target.setIdentifier(new Identifier().setValue(XdsAssoc2FHIR.getEbxmlUUID(assoc)));
		target.addExtension(assoc);
		docman.addContent().setP(target);
	}
}
