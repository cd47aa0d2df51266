/*
 * Wraps a MyAssoc as a BaseFHIRResource so that associations go through the same resource hooks as
 * other resources. Identity, ebXML bytes and LID come from a shared AssocHandler, the association
 * type is mapped to a FHIR document relationship type, and slot updates go through the handler. An
 * association has no patient, status, unique ID, authors or relations, so most hooks are empty or
 * return null or false.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association;

import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.translog.log.msg.STL;

import java.lang.reflect.Method;
import java.util.List;

import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.DomainResource;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.Resource;
import org.w3c.dom.Element;

public class AssocResource extends BaseFHIRResource<MyAssoc>
{			
	private static final AssocHandler assocReader=new AssocHandler();	
	private MyAssoc fhirValue=null;
	
	
	

	public AssocResource(MyAssoc resource,StoreMode mode, STL log) throws Exception
	{
		// fhirValue is assigned before _init so the getters below, which all read it, see the
		// wrapped resource if _init reaches them.
		this.fhirValue=resource;
		this._init(mode, log);
	}
	public static AssocResource CreatFHIRResource(Resource source,StoreMode mode,STL log) throws Exception
	{
		// Any other resource type, and a null source, gives null rather than a wrapper.
		if(source instanceof MyAssoc)return new AssocResource((MyAssoc)source,mode,log);
		return null;
	}
	
	public Extension getAssocExtension() throws Exception
	{
		// Returns the first extension under the fixed URL that MyAssoc checks, or null when there
		// is none.
		return fhirValue.readEbxmlExtension();
	}
	
	
	@Override
	protected List<MyAssoc> _extractAssociationExtension(STL log) throws Exception
	{
		return null;
	}

	@Override
	protected Element _getEbxmlByteAAsElement() throws Exception
	{
		return assocReader.readEbxmlByteAAsElement(fhirValue);
	}
	@Override
	protected byte[] _getEbxmlByteA() throws Exception
	{
		return assocReader.readEbxmlByteA(fhirValue);
	}
	@Override
	protected String _getPatientID()
	{
		return null;//the assoc does not have a patient
	}
	@Override
	protected String _getEbxmlLid()
	{
		return assocReader.readLID(fhirValue);
	}
	@Override
	protected String _getEbxmlUUID()
	{
		// AssocHandler takes this from the id part of the resource id, so the ebXML UUID and the
		// FHIR id are the same value.
		return assocReader.getEbxmlUUID(fhirValue);
	}
	
	@Override
	public MyAssoc getFhir()
	{
		return fhirValue;
	}
	@Override
	protected DomainResource _getFhirAsDomainResource()
	{
		return fhirValue;
	}
	@Override
	protected void _setApprovedStaus(STL log) 	{};
	@Override
	protected void _setDeprecatedStaus(STL log){}

	@Override
	protected void _merge(Resource source, STL log) throws Exception {}
	@Override
	protected void _removeReferenceByAssocUUID(String assocUUID, STL log) throws Exception  {}
	@Override
	protected void _add(BaseFHIRResource<?> target, AssocResource fhirassoc, STL log, boolean addAssocExtension) throws Exception  {  }
	
	

	/**
	 * Translates the ebxml code of the association (RPLC APND XFRM SIGNS)
	 * to the FHIR Code
	 * @param log
	 * @return
	 * @throws Exception
	 */
	public DocumentReference.DocumentRelationshipType getAssocType(STL log) throws Exception
	{
		// The stored ebXML type is matched by suffix, ignoring case, so a type ending in RPLC
		// gives REPLACES. An unmatched type is logged and gives null, and a null type throws.
		return assocReader.getAssocType(fhirValue,log);
	}
	
	@Override
	public boolean isDeprecated(STL log) throws Exception
	{
		return false;
	}
	@Override
	protected List<Reference> _getReferencedAuthorIDs()
	{
		return null;
	}
	@Override
	protected String _getUniqueID()
	{
		return null;
	}
		
	@Override
	protected void _handleIHElimitations(List<BaseFHIRResource<?>> sameUniqueIDL,PersistanceEngine fetcher, STL log) throws Exception {}	
	@Override
	protected void _updateXML(Resource source, STL log) throws Exception{}		
	@Override
	protected void _beforeInsert(STL log) throws Exception{}
	@Override
	protected void _beforeDelete(STL log) throws Exception{}
	@Override
	protected boolean _hasRelations(STL log) throws Exception
	{
		return false;
	}
	
	@Override
	protected boolean _updateEbxmlSlot(String slotName, String slotValue, STL log) throws Exception
	{
		boolean stat=assocReader.updateOrCreateEbxmlSlot(slotName, slotValue, getFhir(), log);
		if(stat)
		{
			// AssocHandler does not override getModifyMethodForSlotName, so this is null and only
			// the slot value changes. The lookup runs only after a successful slot update.
			Method method=assocReader.getModifyMethodForSlotName(slotName);
			if(method!=null)method.invoke(assocReader,getFhir() ,slotValue);
		}
		return stat;
	}
}
