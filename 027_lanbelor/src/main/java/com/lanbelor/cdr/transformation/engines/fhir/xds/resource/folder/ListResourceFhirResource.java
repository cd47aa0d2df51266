/*
 * Wraps one FHIR List resource as a folder for the generic XDS storage logic. Every hook from the
 * base class is forwarded to a single static ListResourceHandler, together with the wrapped List.
 * The wrapped resource is set once in the constructor, before _init runs. Status changes, merges,
 * association handling and slot updates all modify that same List in place.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.folder;

import com.lanbelor.cdr.transformation.engines.fhir.util.DateTimeUtil;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.translog.log.msg.STL;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.hl7.fhir.dstu3.model.DomainResource;
import org.hl7.fhir.dstu3.model.ListResource;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.dstu3.model.ResourceType;
import org.w3c.dom.Element;

public class ListResourceFhirResource extends BaseFHIRResource<ListResource>{

	/**
	 * One handler instance is shared by all wrappers; each call passes in the List it works on.
	 */
	private final static ListResourceHandler folderReader = new ListResourceHandler();
	
	private ListResource fhirValue = null;
	
	public ListResourceFhirResource(ListResource resource, StoreMode mode, STL log) throws Exception{
		// Assigned before _init so that any hook _init calls already sees the resource.
		fhirValue = resource;
		_init(mode, log);
	}
		
	@Override
	protected  boolean _hasRelations(STL log) throws Exception{
		return folderReader.hasRelations(fhirValue, log);
	}
	
	@Override
	protected byte[] _getEbxmlByteA() throws Exception {
		return folderReader.readEbxmlByteA(fhirValue);
	}
	
	@Override
	protected List<MyAssoc> _extractAssociationExtension(STL log) throws Exception {
		return folderReader.extractAssociationExtension(fhirValue,log);
	}
	
	@Override
	protected Element _getEbxmlByteAAsElement() throws Exception {
		return folderReader.readEbxmlByteAAsElement(fhirValue);
	}
	
	@Override
	protected String _getEbxmlLid() {
		return folderReader.readLID(fhirValue);
	}

	@Override
	protected String _getPatientID() {
		return folderReader.readFhirPatId(fhirValue);
	}

	@Override
	protected String _getEbxmlUUID() {
		return folderReader.getEbxmlUUID(fhirValue);
	}

	@Override
	public ListResource getFhir() {
		return fhirValue;
	}
	
	@Override
	protected DomainResource _getFhirAsDomainResource(){
		return fhirValue;
	}
	
	@Override
	protected void _setApprovedStaus(STL log) {
		// The full ebXML status URN is passed, and the handler maps it to a List status by its
		// suffix.
		folderReader.setStatus(fhirValue,"urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");		
	}
	
	@Override
	protected void _setDeprecatedStaus(STL log) {
		folderReader.setStatus(fhirValue,"urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");		
	}
	
	@Override
	protected void _merge(Resource source, STL log) throws Exception {
		// Entries and the next version number come from the incoming resource; the other fields of
		// this List stay as they are.
		folderReader.mergeFolder((ListResource)source, fhirValue,log);
	}
	
	@Override
	protected void _removeReferenceByAssocUUID(String assocUUID, STL log) throws Exception {
		folderReader.removeReferenceByAssocUUID(fhirValue,assocUUID, log);
	}

	@Override
	protected void _add(BaseFHIRResource<?> target, AssocResource fhirassoc, STL log,boolean addAssocExtension) throws Exception {
		// The target's FHIR id is what the folder entry references, and the handler skips it if an
		// entry for that document already exists.
		folderReader.addDocRelatesToFolder(fhirValue,target.getFhirAsDomainResource().getIdElement(), fhirassoc, log,addAssocExtension);
	}



	public static ListResourceFhirResource CreatFHIRResource(Resource source, StoreMode mode, STL log)
			throws Exception {
		// Any resource that is not a List yields null rather than an exception, so callers must
		// check the result.
		if (	source.getResourceType() == ResourceType.List)
			return  new ListResourceFhirResource((ListResource)source, mode, log);
		else
			return null;
	}
	
	
	@Override
	public boolean isDeprecated(STL log) throws Exception {
		// RETIRED and any other non-CURRENT status count as deprecated, following the handler's
		// status mapping.
		String status = folderReader.readFhirFolderStatus(fhirValue);
		return "Deprecated".equals(status);
	}
	

	@Override
	protected List<Reference> _getReferencedAuthorIDs() {
		return null;
	}
	
	@Override
	protected String _getUniqueID() {
		return folderReader.readFhirUniqueID(fhirValue);
	}
	

	@Override
	protected void _handleIHElimitations(
			List<BaseFHIRResource<?>> sameUniqueIDL,
			PersistanceEngine fetcher, STL log) throws Exception {
        folderReader.handleIHElimitations(sameUniqueIDL, fhirValue, fetcher,log);
	}

	@Override
	protected void _updateXML(Resource source, STL log) throws Exception {
		
	}
	
	@Override
	protected void _beforeInsert(STL log) throws Exception {
		// Stamps the current time into the lastUpdateTime slot through the base class's slot
		// update, so each insert carries a fresh update time.
		updateEbxmlSlot("lastUpdateTime", DateTimeUtil.format(new Date()), log);
	}
	
	@Override
	protected void _beforeDelete(STL log) throws Exception {
	}
	
	@Override
	protected boolean _updateEbxmlSlot(String slotName, String slotValue, STL log) throws Exception {
		boolean stat = folderReader.updateOrCreateEbxmlSlot(slotName, slotValue,getFhir(), log);
		log.debug("_updateEbxmlSlot slotName:" + slotName + " slotValue:" + slotValue + " stat:" + stat);
		// The FHIR counterpart is only written after the ebXML slot was actually updated or
		// created, so both stay consistent. Slots without a setter change only the ebXML.
		if ( stat ){
			Method method = folderReader.getModifyMethodForSlotName(slotName);
			if (method!=null)
				method.invoke(folderReader, new Object[]{ getFhir(), slotValue });
		}
		return stat;
	}

	
	
}
