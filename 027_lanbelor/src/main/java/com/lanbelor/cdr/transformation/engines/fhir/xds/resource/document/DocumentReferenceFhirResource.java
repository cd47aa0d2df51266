/*
 * Wraps one FHIR DocumentReference for the persistence layer, answering each BaseFHIRResource hook
 * by delegating to a shared static DocumentReferenceHandler with the wrapped resource. Instances
 * come from CreatFHIRResource, which first adjusts the contained patient, and the constructor then
 * runs the base _init with the store mode. Slot updates rewrite the ebXML in the metadata
 * extension and then let the handler mirror the value onto a matching FHIR field.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.document;

import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.translog.log.msg.STL;

import java.lang.reflect.Method;
import java.util.List;

import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.DomainResource;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.dstu3.model.ResourceType;
import org.w3c.dom.Element;

public class DocumentReferenceFhirResource 
	extends BaseFHIRResource<DocumentReference>{

	private static final DocumentReferenceHandler documentReader =
			new DocumentReferenceHandler() ;
	
	private DocumentReference fhirValue = null ;
	
	public DocumentReferenceFhirResource( 
			DocumentReference resource,
			StoreMode mode, 
			STL log) throws Exception{
		// Assigned before _init because every overridden hook below reads this field.
		fhirValue = resource ;
		_init(mode,log);
	}

	@Override
	protected List<MyAssoc> _extractAssociationExtension(STL log) throws Exception {
		return documentReader.extractAssociationExtension(fhirValue,log);
	}

	@Override
	protected byte[] _getEbxmlByteA() throws Exception {
		return documentReader.readEbxmlByteA( fhirValue);
	}

	@Override
	protected Element _getEbxmlByteAAsElement() throws Exception {
		return documentReader.readEbxmlByteAAsElement( fhirValue);
	}

	@Override
	protected boolean _hasRelations(STL log) throws Exception{
		return documentReader.hasRelations(fhirValue, log) ;
	}

	@Override
	protected String _getEbxmlLid() {
		return documentReader.readLID( fhirValue);
	}

	@Override
	protected String _getPatientID() {
		return documentReader.readFhirPatId(fhirValue);
	}

	@Override
	protected String _getEbxmlUUID() {
		return documentReader.getEbxmlUUID(fhirValue);
	}



	@Override
	public DocumentReference getFhir() {	
		return fhirValue ;
	}
	
	@Override
	protected DomainResource _getFhirAsDomainResource() {	
		return fhirValue ;
	}

	@Override
	protected void _setApprovedStaus(STL log) throws Exception {
		// The status is passed as the full ebXML StatusType URN, not a short name.
		documentReader.setStatus(
				fhirValue, 
				"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", 
				log);	
	}
	@Override
	protected void _setDeprecatedStaus(STL log) throws Exception {
		documentReader.setStatus(
				fhirValue, 
				"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", 
				log);		
	}

	@Override
	protected void _merge( Resource source, STL log) throws Exception {
		// The incoming resource is the source and the wrapped one the target; anything other than
		// a DocumentReference fails the cast.
		documentReader.updateDoc(
				(DocumentReference)source, 
				fhirValue,
				log) ;
	}

	@Override
	protected void _removeReferenceByAssocUUID(String assocUUID, STL log) throws Exception {
		documentReader.removeReferenceByAssocUUID(fhirValue, assocUUID, log);
	}

	@Override
	protected void _add( 
			BaseFHIRResource<?> target, AssocResource fhirassoc,
			STL log, 			boolean addAssocExtension 			)  throws Exception {

		// Only document-to-document relations are handled here: the target must be another
		// DocumentReferenceFhirResource or the cast throws.
		documentReader.addDocRelatesToDoc(
				fhirValue,
				(DocumentReferenceFhirResource)target,
				fhirassoc,
				log,
				addAssocExtension);
		
	}

	

	// Drops the first character of the first contained resource's id and,
	// if it is a Patient, points sourcePatientInfo at it.
	private static void _FHIR_BUG_WORKAROUND( DocumentReference resource){
		
		if (!resource.hasContained()){
			return ;
		}
		Resource cr =  (Resource)resource.getContained().get(0);
		String id = cr.getId() ;
		// For example a contained id of #p1 becomes p1, and a contained Patient then gets the
		// reference #p1; only the first contained resource is examined.
		if (id!=null && id.length()> 0){
			cr.setId(id.substring(1));
		}
		
		if (cr.getResourceType() == ResourceType.Patient){
			resource.getContext().setSourcePatientInfo(
					new Reference( "#" + cr .getId()));
		}
		
	}
	
	/**
	 * Returns null for any other resource type; the contained-id change mutates the source before
	 * it is wrapped.
	 */
	public static DocumentReferenceFhirResource CreatFHIRResource( Resource source, StoreMode mode,STL log) throws Exception {
		if (source.getResourceType() == ResourceType.DocumentReference){
			_FHIR_BUG_WORKAROUND( (DocumentReference)source) ;
			return new  DocumentReferenceFhirResource((DocumentReference)source, mode, log);
		}
		
		return null ;
	}
	
	@Override
	public boolean isDeprecated(STL log) throws Exception {
		// True only when the handler reports exactly Deprecated; a null status counts as not
		// deprecated.
		String status = documentReader.readFhirDocumentStatus(fhirValue) ;
		return "Deprecated".equals( status) ;
	}



	@Override
	protected List<Reference> _getReferencedAuthorIDs()  {
		return documentReader.getReferencedAuthorIDs(fhirValue);
	}


	@Override
	protected String _getUniqueID() {
		return documentReader.readFhirUniqueID(fhirValue);
	}

	@Override
	protected void _handleIHElimitations(
			List<BaseFHIRResource<?>> sameUniqueIDL,
			PersistanceEngine fetcher,
			STL log) throws Exception {
		documentReader.handleIHElimitations(sameUniqueIDL,fhirValue,fetcher,log) ;		
	}

	/**
	 * Documents need no extra XML update, pre-insert or pre-delete work, so these three hooks are
	 * empty.
	 */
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
	protected boolean _updateEbxmlSlot(String slotName, String slotValue, STL log) throws Exception {
		boolean stat =  documentReader.updateOrCreateEbxmlSlot(slotName, slotValue, getFhir() , log) ;
		if (stat){
			// The FHIR field changes only after the slot write reports success; exceptions thrown
			// by the reflected method reach the caller wrapped in InvocationTargetException.
			Method method = documentReader.getModifyMethodForSlotName(slotName);
			if (method !=null){
				method.invoke(documentReader, getFhir(),slotValue,log);
			}
		}		
		return stat ;
	}

}
