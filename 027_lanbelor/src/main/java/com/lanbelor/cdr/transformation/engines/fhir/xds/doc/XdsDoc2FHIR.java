package com.lanbelor.cdr.transformation.engines.fhir.xds.doc;

import com.lanbelor.cdr.transformation.engines.MyFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.assoc.XdsAssoc2FHIR;
import com.lanbelor.translog.log.msg.STL;

import java.util.Vector;

import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.Enumerations;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.instance.model.api.IIdType;

/**
 * Document entries of the older container design (MyFHIRResource): status, version, relations and
 * authors of a DocumentReference.
 */
public class XdsDoc2FHIR {

	/**
	 * The ids of the document's author references.
	 */
	public Vector<IIdType> getAuthorID(MyFHIRResource<DocumentReference> myfhir) {
		Vector<IIdType> ids = new Vector<IIdType>();
		for (Reference author : myfhir.getFhir().getAuthor()) ids.add(author.getReferenceElement());
		return ids;
	}

	/**
	 * The value of the first identifier (the entry's ebXML id); null when there is none.
	 */
	public String getEbxmlUUID(DocumentReference doc) {
		for (Identifier ident : doc.getIdentifier()) return ident.getValue();
		return null;
	}

	/**
	 * A code ending in APPROVED (in any case) is current, any other superseded.
	 */
	public void setStatus(DocumentReference doc, String code) {
		doc.setStatus(code.toUpperCase().endsWith("APPROVED") ? Enumerations.DocumentReferenceStatus.CURRENT : Enumerations.DocumentReferenceStatus.SUPERSEDED);
	}

	/**
	 * The target takes the source's relations and the version after the source's.
	 */
	public void updateDoc(DocumentReference sourceDoc, DocumentReference targetDoc, STL log) {
		targetDoc.setRelatesTo(sourceDoc.getRelatesTo());
		int vers = Integer.parseInt(sourceDoc.getMeta().getVersionId());
		log.trace("Doc setNewVersion: set:" + (vers + 1) + " i:" + vers);
		targetDoc.setId(targetDoc.getIdElement().withVersion("" + (vers + 1)));
	}

	/**
	 * Removes the relation of the association (the relation whose target identifier is its id);
	 * answers it, null when there is none.
	 */
	public DocumentReference.DocumentReferenceRelatesToComponent removeReferenceByAssocUUID(DocumentReference doc, String assocUUID, STL log) {
		for (DocumentReference.DocumentReferenceRelatesToComponent entry : doc.getRelatesTo()) {
			if (!assocUUID.equals(entry.getTarget().getIdentifier().getValue())) continue;
			boolean res = doc.getRelatesTo().remove(entry);
			log.trace("removeRelationByAssocUUID: " + assocUUID + " res:" + res);
			return entry;
		}
		return null;
	}

	/**
	 * Adds the relation to the target document (once per target id): its code, the target's id as
	 * reference, the association's id as identifier and the association extension.
	 */
	public void addDocRelatesToDoc(DocumentReference doc, MyFHIRResource<DocumentReference> target, Extension assoc,
			DocumentReference.DocumentRelationshipType code, STL log) throws Exception {
		IdType targetId = target.getFhir().getIdElement();
		for (DocumentReference.DocumentReferenceRelatesToComponent rt : doc.getRelatesTo()) {
			if (targetId.getIdPart().equals(rt.getTarget().getReferenceElement().getIdPart())) {
				log.trace("addDocRelatesToDoc already exists for docuuid:" + targetId);
				return;
			}
		}
		DocumentReference.DocumentReferenceRelatesToComponent rt = doc.addRelatesTo();
		rt.setCode(code);
		Reference ref = rt.getTarget();
		ref.setReference(targetId.getValue());
		ref.setIdentifier(new Identifier().setValue(XdsAssoc2FHIR.getEbxmlUUID(assoc)));
		ref.addExtension(assoc);
		log.trace("addDocRelatesToDoc code:" + code + " target:" + targetId);
	}
}
