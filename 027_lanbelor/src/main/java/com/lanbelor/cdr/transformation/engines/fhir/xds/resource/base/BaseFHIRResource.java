/*
 * Wraps a FHIR STU3 domain resource as an XDS registry object, with subclasses for document
 * references, manifests, lists and associations, and tracks how it is to be persisted through a
 * StoreMode. The static factory tries each subclass in turn and returns the first that accepts the
 * source resource. Subclasses then call _init, which records the resource type, checks the ebXML
 * id and adds a default profile. Most public methods are thin wrappers over protected abstract
 * hooks that add store-mode changes around them: an edit moves a SELECT object to UPDATE, while
 * CREATE is kept so a new object is still inserted.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base;

import ca.uhn.fhir.model.primitive.IdDt;

import com.lanbelor.cdr.transformation.engines.BaseResource2JSONObject;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthor;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthorTypes;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.document.DocumentReferenceFhirResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.folder.ListResourceFhirResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.submission.DocumentManifestFhirResource;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.dstu3.model.Binary;
import org.hl7.fhir.dstu3.model.DomainResource;
import org.hl7.fhir.dstu3.model.Extension;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.Resource;
import org.w3c.dom.Element;

/**
 * T is the concrete FHIR type that getFhir returns; every other method works on the same resource
 * seen as a DomainResource.
 */
public abstract  class BaseFHIRResource<T extends DomainResource> 
{
	/**
	 * Filled by _init from the subclass hook; getEbxmlUUID asks the hook again each time, so this
	 * copy is read only inside _init.
	 */
	private String ebxmlUUID = null;

	/**
	 * Stays null until _init runs, so getResourceType, isPrivateResource and both serializers
	 * depend on _init having been called.
	 */
	private ResourceType fhirValueType = null;
	
	/**
	 * Starts as CREATE; _init overwrites it with the caller's mode, and after that only
	 * _setStoreMode changes it.
	 */
	private StoreMode mode = StoreMode.CREATE;

	/**
	 * Filled by addAuthor and read by getAuthorsByType.
	 */
	private List<XdsAuthor> authorsL = new ArrayList<XdsAuthor>();
	
	private Binary attachment=null;


	public void setBinary(Binary binary ) 
	{
		this.attachment = binary;
	}

	public Binary getBinary()
	{
		return this.attachment;
	}

	
	/**
	 * Order matters because the first non-null result wins; each subclass factory returns null for
	 * a source it does not handle. A source that no factory claims ends in an exception naming its
	 * resource type.
	 */
	public static BaseFHIRResource<?> CreateMyFHIRResource(final Resource source, StoreMode mode, STL log ) throws Exception
	{
		BaseFHIRResource<?> res = null;

		res = DocumentReferenceFhirResource.CreatFHIRResource(source,mode,log );
		if( res != null ) {
			return res;
		}

		res = DocumentManifestFhirResource.CreatFHIRResource(source, mode, log);
		if( res != null ) {
			return res;
		}

		res = ListResourceFhirResource.CreatFHIRResource(source,mode,log);
		if( res != null ) {
			return res;
		}

		res = AssocResource.CreatFHIRResource(source, mode, log);
		if( res != null ) {
			return res;
		}

		throw new Exception("CreateMyFHIRResource: unknown Type:"+ source.getResourceType() );
	}
	
	public ResourceType getResourceType()
	{
		return _getResourceType();
	}
	
	/**
	 * Subclasses must call this once their FHIR resource is set, because every step reads it
	 * through the hooks. An id such as "urn:uuid:1234" passes, while a bare "1234" raises an
	 * SException with the registry metadata error.
	 */
	protected void _init( StoreMode mode, STL log ) throws Exception
	{
		fhirValueType = ResourceType.getResourceType( this._getFhirAsDomainResource() );

		this.mode = mode;
		this.ebxmlUUID = getEbxmlUUID();

		log.debug("_init:"+ fhirValueType+" ebxmlUUID:" +ebxmlUUID );
		
		if( !ebxmlUUID.startsWith("urn:uuid:")) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, ""+ fhirValueType+": ebxml ID Value must start with 'urn:uuid:'.");
		}
		
		String lid =  getEbxmlLid();
		
		log.debug("SM:"+this.getStoreMode() +" lid:" +lid + " ebxmlUUID:" +ebxmlUUID +" ResourceType:" +this._getResourceType() );
		
		// An existing profile is left alone; otherwise one is built from the STU3 base path and
		// the resource's fhirType, so a DocumentReference gets a profile ending in
		// DocumentReference.html.
		if( _getFhirAsDomainResource().getMeta().hasProfile() == false) {		
			_getFhirAsDomainResource().getMeta().addProfile("http://hl7.org/fhir/STU3/"+_getFhirAsDomainResource().fhirType()+".html");
		}

	}

	protected abstract List<Reference> _getReferencedAuthorIDs();
	public List<Reference> getReferencedAuthorIDs()
	{
		return _getReferencedAuthorIDs();
	}

	protected abstract String _getEbxmlLid();
	public String getEbxmlLid( )
	{
		return _getEbxmlLid();
	}

	protected abstract String _getUniqueID( );
	protected abstract String _getEbxmlUUID();

	public String getUniqueID( )
	{
		return _getUniqueID();
	}
	
	public String getEbxmlUUID()
	{
		return _getEbxmlUUID();
	}

	

	protected abstract String _getPatientID();
	/**
	 * Returns only the id part parsed by IdDt, so "Patient/123" and "Patient/123/_history/2" both
	 * give "123"; a null from the hook gives null.
	 */
	public String getPatientID( )
	{
		String patID =_getPatientID();
		if( patID == null ) {
			return null;
		}

		IdDt id = new IdDt( patID );	

		return id.getIdPart(); 
	}

	protected ResourceType _getResourceType()
	{
		return this.fhirValueType;
	}

	
	protected abstract DomainResource _getFhirAsDomainResource();
	public DomainResource getFhirAsDomainResource()
	{
		return _getFhirAsDomainResource();
	}
	
	public abstract T getFhir( );


	public void addAuthor( XdsAuthor auth )
	{
		this.authorsL.add( auth );
	}

	/**
	 * Scans the extensions and returns the string value of the first one with the score URL, or
	 * null if none has it.
	 */
	public String getSearchScore()
	{
		DomainResource res = getFhirAsDomainResource();
		List<Extension> extensionL = res.getExtension();
		for (Extension extension : extensionL) {
			String name = extension.getUrl();
			if( !"urn.spirit.query.score".equals( name ) ) {
				continue;
			}
		
			return extension.getValueAsPrimitive().getValueAsString();
		}
		
		return null;
	}
	
	/**
	 * A null score is ignored. This calls the protected hook directly, so unlike updateEbxmlSlot
	 * it leaves the store mode unchanged.
	 */
	public void setSearchScoreAsSlot(String score, STL log) throws Exception
	{
		if( score == null ) {
			return;
		}
		
		this._updateEbxmlSlot("urn:spirit:query:score", score, log );
	}
	
	/**
	 * Builds a new list on each call, keeping the order in which authors were added; it is empty
	 * when no author matches.
	 */
	public List<XdsAuthor> getAuthorsByType( XdsAuthorTypes type ) 
	{
		List<XdsAuthor> list = new ArrayList<XdsAuthor>();
		
		for (XdsAuthor xdsAuthor : this.authorsL) {
			if( xdsAuthor.getType().equals( type ) == true ) {
				list.add( xdsAuthor );
			}
		}
		
		return list;
	}

	public List<XdsAuthor> getAuthors() 
	{		
		return new ArrayList<XdsAuthor>();
	}

	
	protected abstract void _setApprovedStaus( STL log ) throws Exception;
	/**
	 * Approves only a resource that is currently deprecated. It returns true when the status
	 * changed, and then marks the object for update; a CREATE object stays CREATE.
	 */
	public boolean setApprovedStaus( STL log ) throws Exception
	{
		boolean setApprStat = this.isDeprecated( log );

		if( setApprStat == true ) {
			this._setApprovedStaus(log);
			this._setStoreMode(StoreMode.UPDATE, log );
		} else {
			log.debug("Resource is already deprecated ! ("+ this.getEbxmlUUID()+")");
		}

		return setApprStat;
	}

	protected abstract void _setDeprecatedStaus( STL log ) throws Exception;
	/**
	 * The inverse of approval: it deprecates only when the resource is not already deprecated, and
	 * returns whether it did.
	 */
	public boolean setDeprecatedStaus( STL log ) throws Exception
	{
		boolean setDeprStat = this.isDeprecated( log ) == true ? false : true;

		if( setDeprStat == true ) {
			this._setDeprecatedStaus(log);
			this._setStoreMode(StoreMode.UPDATE, log );
		} else {
			log.debug("Resource is already deprecated ! ("+ this.getEbxmlUUID()+")");
		}

		return setDeprStat;
	}


	protected abstract void _beforeInsert( STL log ) throws Exception;
	protected abstract void _beforeDelete( STL log ) throws Exception;

	public void beforeInsert( STL log ) throws Exception
	{
		_beforeInsert(log);
	}

	public void beforeDelete( STL log ) throws Exception
	{
		_beforeDelete(log);
	}

	protected abstract void _merge( final Resource source, STL log) throws Exception;
	/**
	 * A null source does nothing. The store mode is switched before _merge runs, so it is already
	 * UPDATE even if the merge throws; the hook gets the source's wrapped FHIR resource.
	 */
	public void merge( final BaseFHIRResource<?> source, STL log) throws Exception
	{
		if( source == null ) {
			return;
		}
		
		this._setStoreMode(StoreMode.UPDATE, log );
		_merge( source.getFhirAsDomainResource(),log);
	}
	
	protected abstract void _updateXML(final Resource source, STL log) throws Exception;
	/**
	 * Only marks the object for update; a CREATE object keeps CREATE.
	 */
	public void updateXML(STL log) throws Exception
	{
		this._setStoreMode(StoreMode.UPDATE, log );
	}
	



	protected abstract void _removeReferenceByAssocUUID( final  String assocUUIDToFind, STL log) throws Exception;
	/**
	 * Only SELECT is promoted here; CREATE and UPDATE are left as they are before the hook runs.
	 */
	public void removeReferenceByAssocUUID( final  String assocUUIDToFind, STL log) throws Exception
	{
		if( getStoreMode() == StoreMode.SELECT ) {
			this._setStoreMode(StoreMode.UPDATE, log );
		}
			
		_removeReferenceByAssocUUID(assocUUIDToFind, log);
	}

	public abstract boolean isDeprecated( STL log ) throws Exception;
	protected abstract void _add( BaseFHIRResource<?> target, AssocResource assoc, STL log, boolean addAssocExtension ) throws Exception;


	protected abstract List<MyAssoc> _extractAssociationExtension(STL log) throws Exception;

	/**
	 * Each association from the hook is wrapped as an AssocResource in SELECT mode, so it counts
	 * as loaded rather than new until it is changed; the hook's order is kept.
	 */
	public List<BaseFHIRResource<?>> extractAssociationExtension(STL log) throws Exception 
	{
		List<BaseFHIRResource<?>> resultL = new ArrayList<BaseFHIRResource<?>>();
		List<MyAssoc> list = _extractAssociationExtension( log );

		for (MyAssoc asssoc : list) {
			AssocResource assocres = AssocResource.CreatFHIRResource( asssoc, StoreMode.SELECT, log);
			resultL.add( assocres );
		}

		return resultL;
	}


	/**
	 * The checks run in a fixed order. The mode is promoted first, so it stays UPDATE even when a
	 * later check throws. Then the association type is checked, then whether the target is
	 * deprecated, then whether the patients match.
	 */
	public void add( BaseFHIRResource<?> target, BaseFHIRResource<?> fhirassoc, STL log, boolean addAssocExtension ) throws Exception
	{
		log.debug("add: "+ this.getStoreMode()+" targetType:"+target.getResourceType() + " source:"+ this._getResourceType());
		if( getStoreMode() == StoreMode.SELECT ) {
			this._setStoreMode(StoreMode.UPDATE, log );
		}
		
		// Only objects whose type is ExtensionDt pass; the cast to AssocResource at the end still
		// relies on that class.
		if( fhirassoc.getResourceType() != ResourceType.ExtensionDt ) {
			throw new Exception("fhirassoc:"+fhirassoc +" type:"+ fhirassoc.getResourceType());
		}
		
		// check for deprecated
		log.debug("add: target is deprecated:"+target.isDeprecated(log) + " resourceType:"+this.getResourceType());
		// A DocumentManifest source may link to a deprecated target; every other source type is
		// rejected.
		if(target.isDeprecated(log) == true && this.getResourceType() != ResourceType.DocumentManifest ) {
			throw new Exception("Can't store an Association related to an Deprecated Resource="+target.getResourceType() + ", Resource.ebxmlid="+target.getEbxmlUUID() +"."); 
		}

		String targetPatID = target.getPatientID();
		String sourcePatID =  this.getPatientID();
		log.debug("add: TargetPatientID: "+targetPatID+" SourcePatientID:"+sourcePatID+" TargetResource:"+target.getResourceType() );


		// Skipped when either side is private (ExtensionDt). Otherwise a null id on either side
		// counts as a mismatch: a source "Patient/1" and a target "Patient/2" give "1" and "2",
		// which raises the SException.
		if( !target.isPrivateResource() && !this.isPrivateResource() ) {
			if( targetPatID == null || sourcePatID == null || !sourcePatID.equals( targetPatID ) ) {
				throw new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch,  "Can't store Association related to different Patients (" +sourcePatID +"/"+ targetPatID+")" + target.getResourceType() +
						", TargetResource.id="+target.getEbxmlUUID() +"." ); 
			}
		} 
		else {
			log.debug("add ASSOC :"+target.toString());
		}

		this._add(  target, (AssocResource) fhirassoc, log, addAssocExtension );
		
	}



	/**
	 * A CREATE object is never moved to UPDATE, so it is still inserted; every other change,
	 * including a move to SELECT, is applied.
	 */
	private void _setStoreMode( StoreMode smode, STL log )
	{
		if( this.getStoreMode() == StoreMode.CREATE && smode == StoreMode.UPDATE ) {
			log.debug("_setStoreMode: old:"+ this.mode+" new:"+smode+"  -> DON't set mode to update it's new.");  
			return;
		}
		   
		log.debug("_setStoreMode: old:"+ this.mode+" -> new:"+smode );
		this.mode = smode;
	}
	
	public StoreMode getStoreMode()
	{
		return this.mode;
	}

	/**
	 * Header lines with the UUID, mode and type, followed by the pretty JSON, which is empty for
	 * ExtensionDt objects.
	 */
	public String toString()
	{
		String value = this.toJsonString();

		StringBuffer sb = new StringBuffer();
		sb.append("\n**********************************\n");		
		sb.append("ebxmlUUID:"+this.getEbxmlUUID()+"\n");
		sb.append("StoreMode:"+this.getStoreMode()+"\n");
		sb.append("ResourceType:"+ this._getResourceType() ); 
		sb.append(value+"\n");

		return sb.toString();
	}
	
	/**
	 * ExtensionDt objects count as private: add skips the patient check for them and both
	 * serializers return an empty string.
	 */
	public boolean isPrivateResource()
	{
		return this._getResourceType() == ResourceType.ExtensionDt;
	}
	

	/**
	 * stripVersion ends up true for every type. The shared context's XML parser pretty-prints and
	 * keeps resource ids.
	 */
	public String toXMLString()
	{
		String value = "";
		
		boolean stripVersion = true;
		if( this._getResourceType() == ResourceType.DocumentManifest ){
			stripVersion = true;
		} 
		if( this._getResourceType() != ResourceType.ExtensionDt ) {
			value = BaseResource2JSONObject.fhirContext.newXmlParser()
					.setPrettyPrint(true)
					.setOmitResourceId( false )
					.setStripVersionsFromReferences(stripVersion)
					.encodeResourceToString( this.getFhirAsDomainResource() );
		}

		return value;		
	}

	/**
	 * Uses the same rules as toXMLString, but with the JSON parser.
	 */
	public String toJsonString()
	{
		String value = "";
		boolean stripVersion = true;
		if( this._getResourceType() == ResourceType.DocumentManifest ){
			stripVersion = true;
		} 
		if( this._getResourceType() != ResourceType.ExtensionDt ) {
			value = BaseResource2JSONObject.fhirContext.newJsonParser()
					.setPrettyPrint(true)
					.setOmitResourceId( false )
					.setStripVersionsFromReferences(stripVersion)
					.encodeResourceToString( this.getFhirAsDomainResource() );
		}

		return value;		
	}

	protected abstract byte[] _getEbxmlByteA() throws Exception;	
	public byte[] getEbxmlByteA() throws Exception
	{
		return _getEbxmlByteA();
	}

	protected abstract Element _getEbxmlByteAAsElement() throws Exception;	
	public Element getEbxmlByteAAsElement() throws Exception
	{
		return _getEbxmlByteAAsElement();
	}



	protected abstract void _handleIHElimitations(  List<BaseFHIRResource<?>> resultL,  PersistanceEngine fetcher, STL log ) throws Exception;
	/**
	 * Rejects the object if a resource of the same type and ebXML UUID is already stored; authors
	 * are not loaded for either lookup. The list from the first lookup, which is null or empty at
	 * that point, is passed into the unique-id lookup, and its result goes to the subclass hook.
	 */
	public void handleIHElimitations(  PersistanceEngine fetcher, STL log ) throws Exception
	{
		boolean loadAuthor = false;
		boolean throwAuthorExceptionIfNotExists = false;
		
		String uuid = this.getEbxmlUUID(); 
		List<BaseFHIRResource<?>> resultL= fetcher.selectResourceByTypeAndEbxmlUUID(
				null,
				this.getResourceType(),
				uuid,
				log, loadAuthor, throwAuthorExceptionIfNotExists );

		if( resultL != null && resultL.size() > 0 ) {
			throw new Exception("Resource ("+this.getResourceType() +") with UUID ("+ uuid +") already stored !");
		}


		String uniqueID = this.getUniqueID();
		resultL = fetcher.selectResourceByTypeAndUniqueUUID(
				resultL,				
				this.getResourceType(),
				uniqueID,
				log, loadAuthor, throwAuthorExceptionIfNotExists );

		_handleIHElimitations(resultL, fetcher, log);
	}

	protected abstract boolean _hasRelations( STL log) throws Exception;
	public boolean hasRelations( STL log) throws Exception
	{
		return _hasRelations(log);
	}	

	protected abstract boolean _updateEbxmlSlot( final String slotName, final String slotValue, STL log) throws Exception;
	/**
	 * The store mode changes only when the hook reports that the slot was updated.
	 */
	public boolean updateEbxmlSlot(final String slotName, final String slotValue, STL log) throws Exception
	{
		boolean stat = _updateEbxmlSlot(slotName, slotValue, log );

		if( stat ) {
			this._setStoreMode(StoreMode.UPDATE, log );
		}
		
		log.debug("0) updateEbxmlSlot slotName:"+slotName+" slotValue:"+slotValue+" stat:"+stat );
		 
		return stat;
	}

}
