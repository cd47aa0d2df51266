/*
 * Wraps access to a FHIR repository so that XDS-style resources can be stored, searched and
 * deleted, while concrete subclasses supply the actual repository calls through the protected
 * abstract underscore methods. Store paths turn resources into JSON, hand them to
 * _persistCreateResource or _persistUpdateResource along with the current transaction flag, and
 * pass each response through _verifyResponse. Search paths get a raw Resource, often a Bundle,
 * from the subclass and wrap each entry as a BaseFHIRResource in SELECT mode, optionally loading
 * Practitioner authors and their PractitionerRoles. One instance flag holds the transaction state:
 * startTransaction sets it only when the configuration supports transactions, and
 * submitTransaction requires it and clears it.
 */
package com.lanbelor.cdr.transformation.engines.persistance.base;

import com.lanbelor.cdr.transformation.engines.BaseResource2JSONObject;
import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.XdsAuthor;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.document.DocumentReferenceHandler;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.folder.ListResourceHandler;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.submission.DocumentManifestHandler;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.json.JSONObject;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import org.hl7.fhir.dstu3.model.BaseResource;
import org.hl7.fhir.dstu3.model.Binary;
import org.hl7.fhir.dstu3.model.Bundle;
import org.hl7.fhir.dstu3.model.DocumentReference;
import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.OperationOutcome;
import org.hl7.fhir.dstu3.model.Practitioner;
import org.hl7.fhir.dstu3.model.PractitionerRole;
import org.hl7.fhir.dstu3.model.Reference;
import org.hl7.fhir.dstu3.model.Resource;
import org.hl7.fhir.instance.model.api.IIdType;

/*
 * Zugriff auf das FHIR Repository gekapselt. Wird von allen Resourcen benutzt.
 * */
public abstract class PersistanceEngine
{

	/**
	 * True between a successful startTransaction and the following submitTransaction. It is passed
	 * as the transactional argument to every create, update and delete call, so a subclass can
	 * decide whether to execute or collect them.
	 */
	private boolean isTransactionAcive=false;

	/**
	 * Taken from cfg once, at construction. When false, startTransaction returns without setting
	 * isTransactionAcive, so a later submitTransaction throws.
	 */
	private boolean hasTransaction=true;
	
	/**
	 * Supplies transaction support, the accepted HTTP status codes, the error codes or texts for
	 * OperationOutcome checks, and the mapping of search keys to repository parameter names.
	 */
	protected XdsOnFhir cfg=null;

	/**
	 * cfg must be non-null, because supportTransactions is called on it before anything else.
	 */
	protected PersistanceEngine(XdsOnFhir cfg)
	{
		hasTransaction=cfg.supportTransactions();
		this.cfg=cfg;
	}

	
	/**
	 * Delegates to the subclass's _getWSE.
	 */
	public WSE getWSE()
	{
		return _getWSE();
	}
	
	/*
	 * start transaction
	 * */
	public void startTransaction(STL log) throws Exception
	{
		// When transactions are unsupported, this returns silently. Callers should check
		// hasTransaction or isTransactionActive before they call submitTransaction, or that call
		// throws.
		if (! hasTransaction())
			return;

		log.debug("startTransaction");
		// The flag is set only after _startTransaction returns, so an exception from the subclass
		// leaves no transaction marked active.
		_startTransaction(log);
		isTransactionAcive=true;
	}

	/*
	 * check if still transaction active
	 * */
	public boolean isTransactionActive()
	{
		return isTransactionAcive;
	}

	/*
	 * store stuff in FHIR repository
	 * */
	public Resource submitTransaction(STL log) throws Exception
	{
		
		log.debug("submitTransaction :"+isTransactionAcive);
		// Guards against submitting without a started transaction, including the case where
		// startTransaction returned early because transactions are unsupported.
		if (isTransactionAcive==false)
			throw new Exception("Transaction must be started before submitTransaction is used.");
		Resource rsp=_submitTransaction(log);
		// The flag is cleared before verification, so a rejected response still ends the
		// transaction and a new startTransaction is needed before the next submit.
		isTransactionAcive=false;
		_verifyResponse(rsp,log);// check if stored successfully
		
		return rsp;
	}


	/*
	 * helper function
	 * */
	private String _ToString(BaseResource resource)
	{
		// Used only to build exception messages. It pretty-prints the resource, keeps its id and
		// strips version parts from references.
		boolean stripVersion=true;
		return BaseResource2JSONObject.fhirContext.newJsonParser().setPrettyPrint(true).setOmitResourceId(false).setStripVersionsFromReferences(stripVersion).encodeResourceToString(resource);			
	}

	/*
	 * Fhir Response content must contain an ok statuscode, else throw Exception
	 * */
	private void _verifyResponse(BaseResource resource,STL log) throws Exception
	{
		// Checks a Bundle response entry by entry. For example, a status of "201 Created" gives
		// "201", which must be in the configured success set, or the whole Bundle is reported in
		// the exception. An empty Bundle passes. A null response, or any type other than Bundle or
		// OperationOutcome, passes without checks.
		if (resource instanceof Bundle)
		{
			Set<String> rspcodesL=null;
			rspcodesL=cfg.getSuccessModifyHttpRspCodes(log);
			
			Bundle source=(Bundle)resource;
			List<Bundle.BundleEntryComponent> list=source.getEntry();				
			for(Bundle.BundleEntryComponent bundleEntryComponent:list)
			{
				Bundle.BundleEntryResponseComponent entry=bundleEntryComponent.getResponse();
				String status=entry.getStatus();						
				// Only the leading three characters, the numeric HTTP code, are compared. For
				// example, "200 OK" gives "200".
				String tmp=status.substring(0,3);
				if (rspcodesL.contains(tmp)==false)							
					throw new Exception("Fhir Error Response:"+status+"\nResponse:"+_ToString(resource));
			}

		}else if (resource instanceof OperationOutcome)
		{
			// An OperationOutcome fails only when cfg reports a match on an issue's code or text.
			// Issues that don't match are tolerated, so an outcome holding only unmatched issues
			// counts as success.
			OperationOutcome oo=(OperationOutcome)resource;
			if (oo.hasIssue())
			{
				List<OperationOutcome.OperationOutcomeIssueComponent> issueL=oo.getIssue();
				for(OperationOutcome.OperationOutcomeIssueComponent ooissue:issueL)
				{									
					String code=ooissue.getCode().toCode();
					String text=ooissue.getDetails().getText();
					String diagtext=ooissue.getDiagnostics();
					// The detail text is preferred. Diagnostics are used only when that text is
					// null or empty, so cfg is matched against whichever is present.
					if (text==null || text.length()==0)
						text=diagtext;
					
					if (cfg.containsCodeOrText(code, text,log))
					{
						throw new Exception("Fhir Error Response:"+code+" : "+text+"\nResponse:"+_ToString(resource));
					}
				}
			}
			
		}
	}

	/*
	 * store FHIR resource in FHIR repository
	 * */
	public BaseResource persistResource(BaseFHIRResource<?> value, STL log) throws Exception
	{
		// The store order is fixed: skip SELECT mode, run the beforeInsert hook, store the authors
		// (CREATE only), then the Binary, then the resource itself. Each response is verified at
		// once, so a failure stops the later steps. Only the response for the main resource is
		// returned. startPart and stopActPart are paired in the finally block, so log nesting
		// stays balanced when an exception is thrown.
		log.startPart(getClass(),"persistResource");
		try
		{
			log.debug(value.getResourceType()+" mode:"+value.getStoreMode()+" id:"+value.getFhirAsDomainResource().getIdElement().getIdPart());
		
			//1. resources loaded by a select are not stored
			if (value.getStoreMode()==StoreMode.SELECT)
			{
				// Resources wrapped by _createBaseFhirResource are in SELECT mode, so a loaded
				// resource is not written back unless its mode is changed first. The caller gets
				// null here.
				log.debug("don't persist this resource -> storeMode = SELECT");
				return null;
			}

			value.beforeInsert(log);// 1.1 optional preprocessing of the resource

			//2. Authors
			if (value.getStoreMode()==StoreMode.CREATE)
			{
				// Each author may yield several JSON strings through its enumeration. Each string
				// is stored and verified as a separate resource.
				List<XdsAuthor> authL=value.getAuthors();
				for(XdsAuthor xdsAuthor:authL)
				{
					log.debug("store xdsAuthor:");
					Enumeration<String> roles=xdsAuthor.getAuthorsAsJSONString();
					while(roles.hasMoreElements()) 
					{
						String roleS=roles.nextElement();
						JSONObject jobj=BaseResource2JSONObject.toJSONObject(roleS);
						         
						BaseResource rsp=null;
						if (value.getStoreMode()==StoreMode.CREATE)
							 rsp=_persistCreateResource(isTransactionAcive,jobj,log);
						else
							 rsp=_persistUpdateResource(isTransactionAcive,jobj,log);
						_verifyResponse(rsp,log);
					}
				}
			}else
			{
				// In update mode the authors are left untouched and only the Binary and the
				// resource are written.
				log.debug("It's an update, don't update Authors. At the moment just references are updated.");
			}
			
			//3. Binary
			Binary binary=value.getBinary();
			if (binary!=null)
			{					
				// The Binary is encoded with the same parser settings as _ToString and uses the
				// same create or update choice as the main resource.
				log.debug("store Binary Resource:"+binary.getId());
				boolean stripVersion=true;
				String binaryS=null;
				BaseResource rsp=null;
				
				binaryS = BaseResource2JSONObject.fhirContext.newJsonParser().setPrettyPrint(true).setOmitResourceId(false).setStripVersionsFromReferences(stripVersion).encodeResourceToString(binary);
				JSONObject jobj=BaseResource2JSONObject.toJSONObject(binaryS);
				if (value.getStoreMode()==StoreMode.CREATE)
					 rsp=_persistCreateResource(isTransactionAcive,jobj,log);
				else
					 rsp=_persistUpdateResource(isTransactionAcive,jobj,log);
				_verifyResponse(rsp,log);
			}
			//4. Resource
			String resource=value.toJsonString();				
			// The resource's own JSON is converted to a JSONObject, the form the subclass store
			// methods accept.
			JSONObject jobj=BaseResource2JSONObject.toJSONObject(resource);

			log.debug("store Resource:"+value.getFhirAsDomainResource().getId());

			BaseResource rsp=null;
			if (value.getStoreMode()==StoreMode.CREATE)
				 rsp=_persistCreateResource(isTransactionAcive,jobj,log);
			else
				 rsp=_persistUpdateResource(isTransactionAcive,jobj,log);
			_verifyResponse(rsp,log);
		
		
			// Within an active transaction, what this response holds depends on the subclass,
			// since the actual write happens at submitTransaction.
			return rsp;
		}finally
		{
			log.stopActPart();				
		}
	}
	
	/*
	 * search for a given value.
	 * value contains things like resourceName, ebXmlUUID, FHir internal ID etc.
	 * 
	 * return only one BaseFHIRResource.
	 * */
	public BaseFHIRResource<?> selectNoVersionResourceByID(List<BaseFHIRResource<?>> resultL,BaseFHIRResource<?> value,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
	{
		log.startPart(getClass(),"selectNoVersionResourceByID");
		try
		{
			// Looks up by the resource type, id part and version part of the value's own id
			// element.
			log.debug("selectNoVersionResourceByID: "+value.getFhirAsDomainResource().getIdElement().getIdPart());
		
			IdType id=value.getFhirAsDomainResource().getIdElement();

			List<BaseFHIRResource<?>> list=selectXDSResourceByID(resultL,value.getFhirAsDomainResource().getResourceType().toString(),id.getIdPart(),id.getVersionIdPart(),log,loadAuthor,throwAuthorExceptionIfNotExists);
			if (list==null)
				return null;
			
			// Any size other than one throws, including an empty list. An empty list comes back
			// when a Bundle holds only entries without an ebXML UUID.
			if (list.size()!=1)
				throw new Exception("selectNoVersionResourceByID: more than one found:"+id);
			
			return list.get(0);
		}finally
		{
			log.stopActPart();				
		}
	}
	
	/**
	 * search for a given value without name mapping (do it before)
	 * */
	public List<BaseFHIRResource<?>> selectResourceByUrlWithoutNameMapping(List<BaseFHIRResource<?>> resultL,String url,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
	{
		// The URL is passed unchanged to the subclass. A Bundle response is unpacked entry by
		// entry; a single resource is wrapped and appended. In both cases, results are appended to
		// resultL when it is given, so a caller can gather results across several searches.
		log.startPart(getClass(),"selectResourceByUrl");
		try
		{
			log.debug("selectResourceByUrl: "+url);
		
			Resource base=_selectByUrl(url,log);           
			if (base==null)
				return null;
			if (base instanceof Bundle)
			{
				return _createBaseFhirResourcesFromBundle(resultL,_castToBundle(base),log,loadAuthor,throwAuthorExceptionIfNotExists);
			}
			// A null resultL gets a fresh list here, so a non-null answer is always a list.
			if (resultL==null)
				resultL=new ArrayList<BaseFHIRResource<?>>();
			resultL.add(_createBaseFhirResource(base,log,loadAuthor,throwAuthorExceptionIfNotExists));
			return resultL;
       }finally
        {
      	  log.stopActPart();				
        }
	}

	/*
	 * search for a given resource by resourceName, FHIR internal ID and version.
	 * 
	 * returns all BaseFHIRResources found.
	 * */
	public List<BaseFHIRResource<?>> selectXDSResourceByID(List<BaseFHIRResource<?>> resultL,String resourceName,String id,String version,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
	{
		// A public entry point that delegates directly to _selectResourceByID.
		return _selectResourceByID(resultL, resourceName, id,version, log,loadAuthor,throwAuthorExceptionIfNotExists);
	}

	private List<BaseFHIRResource<?>> _selectResourceByID(List<BaseFHIRResource<?>> resultL,String resourceName,String id,String version,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
	{
		// Works the same way as the URL search, but the subclass looks up by resource name, id and
		// version. The version may be null, as in the author lookups below. A null response from
		// the subclass gives null, not an empty list.
		log.startPart(getClass(),"selectResourceByID");
		try
		{
			log.debug("selectResourceByID: "+id+" resourceName:"+resourceName);
		
			
			Resource base=_selectByID(resourceName,id,version,log);    
	        		
			if (base==null)
				return null;
			if (base instanceof Bundle)
			{
				return _createBaseFhirResourcesFromBundle(resultL,_castToBundle(base),log,loadAuthor,throwAuthorExceptionIfNotExists);
			}
			if (resultL==null)
				resultL=new ArrayList<BaseFHIRResource<?>>();
			resultL.add(_createBaseFhirResource(base,log,loadAuthor,throwAuthorExceptionIfNotExists));
			return resultL;
        }finally
        {
        	  log.stopActPart();				
        }
	}
	
	/*
	 * delete Binary by id
	 * */
	public void deleteBinaryByID(String id,String version,STL log) throws Exception 
	{
		// Deletes within the current transaction when one is active. The response is verified like
		// any store response.
		log.startPart(getClass(),"deleteBinaryByID");
		try
		{
			log.debug("ID: "+id);
			
			Resource rsp=_deleteByID(isTransactionAcive,"Binary",id,version,log);
			_verifyResponse(rsp,log);
		}finally
		{
			log.stopActPart();				
		}
	}

	/*
	 * delete BaseFHIRResource from FHIR repository and all attachments.
	 * */
	public void deleteByID(BaseFHIRResource<?> value,STL log) throws Exception 
	{
		log.startPart(getClass(),"deleteByID");
		try
		{
			// The beforeDelete hook runs before anything is removed. If it throws, nothing is
			// deleted.
			value.beforeDelete(log);

			//1. delete Resource
			IdType id=value.getFhirAsDomainResource().getIdElement();
			log.debug("ID: "+id.getIdPart()+" version:"+id.getVersionIdPart());
			log.debug("deleteByID: delete Resource:"+value.getFhirAsDomainResource().getIdElement().getResourceType()+" ID:"+value.getFhirAsDomainResource().getIdElement().getIdPart());
			// The main resource is deleted first and verified. A rejected delete throws before any
			// author resources are touched.
			Resource rsp=_deleteByID(isTransactionAcive,value.getFhirAsDomainResource().getResourceType().toString(),id.getIdPart(),id.getVersionIdPart(),log);
			_verifyResponse(rsp,log);

			//2. find all and remove the Authors
			List<XdsAuthor> authL=value.getAuthors();
			// Deletes every id listed by each author. For a resource wrapped by
			// _createBaseFhirResource, authors are present only if it was loaded with loadAuthor
			// set to true.
			for(XdsAuthor xdsAuthor:authL)
			{
				List<IIdType> idsL=xdsAuthor.getAuthorIds();
				log.debug("deleteByID PractitionerRole:"+idsL);
				for(IIdType n:idsL)
				{
					rsp=_deleteByID(isTransactionAcive,n.getResourceType().toString(),n.getIdPart(),n.getVersionIdPart(),log);
					_verifyResponse(rsp,log);
				}
			}
		}finally
		{
			log.stopActPart();				
		}
	}


	/*
	 * search for a given association ebXMLUUID. 
	 * 
	 * search is organised as follows
	 * 1. search only in DocumentReference using special codes
	 * 2. search only in DocumentManifest using special codes
	 * 3. search only in FolderManifest using special codes
	 * 
	 * 
	 * */
	public BaseFHIRResource<?> selectResourceByAssocUUID(String ebxmlUUID,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception
	{
		// Searches three resource types in a fixed order, stopping at the first that returns a
		// non-empty list. Search parameter names come from the handlers and are mapped through cfg
		// in _selectResourcesByValue.
		log.startPart(getClass(),"selectResourceByAssocUUID");
		try
		{
			log.debug("ebxmlUUID: "+ebxmlUUID);

			List<BaseFHIRResource<?>> resultL=null;
			
			
			//1. search only in DocumentReference using special codes
			resultL=_selectAllDocsByCodeAndSystem(null, ebxmlUUID, DocumentReferenceHandler.getPathForAssocUUID(), "urn:ihe:iti:xds:2017:associd", DocumentReferenceHandler.getPathForAssocUUIDSystem(),  log,loadAuthor,throwAuthorExceptionIfNotExists);
			//2. search only in DocumentManifest using special codes
			if (resultL==null || resultL.isEmpty())
				resultL=_selectAllSubmissionByCodeAndSystem(null, ebxmlUUID, DocumentManifestHandler.getPathForAssocUUID(), "urn:ihe:iti:xds:2017:associd", DocumentManifestHandler.getPathForAssocUUIDSystem(),  log,loadAuthor,throwAuthorExceptionIfNotExists);
			//3. search only in FolderManifest using special codes
			if (resultL==null || resultL.isEmpty())
				resultL=_selectAllFolderByCodeAndSystem(null, ebxmlUUID, ListResourceHandler.getPathForAssocUUID(), "urn:ihe:iti:xds:2017:associd", ListResourceHandler.getPathForAssocUUIDSystem(),  log,loadAuthor,throwAuthorExceptionIfNotExists);

			// Null means none of the three types matched. Only the first matching type is
			// searched, so more than one hit within that type throws, while hits in later types
			// are never looked at.
			if (resultL==null || resultL.isEmpty())
				return null;
			if (resultL.size() != 1)
				throw new Exception("selectResourceByAssocUUID: more than one Resource found for ebxmluuid:"+ebxmlUUID+" "+resultL);

			return resultL.get(0);
		}finally
		{
			log.stopActPart();				
		}		
	}
	
	/*
	 * search ebXMLUUID for a special resource type (Document, List resource or Submission).
	 * 
	 * */
	public List<BaseFHIRResource<?>> selectResourceByTypeAndEbxmlUUID(List<BaseFHIRResource<?>> resultL,ResourceType type,String ebxmlUUID,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
	{
		// Chooses the resource type by the enum, and in each case searches the identifier.value
		// key, mapped through cfg. Results are appended to resultL when it is given.
		log.startPart(getClass(),"selectResourceByTypeAndEbxmlUUID loadAuthor:"+loadAuthor);
		try
		{
			log.debug("ebxmlUUID: "+ebxmlUUID);
			
			if (type==ResourceType.DocumentReference)
			{
				return _selectAllDocsByCodeAndSystem(resultL,ebxmlUUID, "identifier.value", "urn:ihe:iti:xds:2017:docid",  "identifier.type.coding.code", log,loadAuthor,throwAuthorExceptionIfNotExists);
			}else	
			if (type==ResourceType.DocumentManifest)
			{
				return _selectAllSubmissionByCodeAndSystem(resultL,ebxmlUUID, "identifier.value",  "urn:ihe:iti:xds:2017:subid",  "identifier.type.coding.code", log,loadAuthor,throwAuthorExceptionIfNotExists);
			}else	
			if (type==ResourceType.ListResource)
			{
				return _selectAllFolderByCodeAndSystem(resultL,ebxmlUUID, "identifier.value", "urn:ihe:iti:xds:2017:folid", "identifier.type.coding.code", log,loadAuthor,throwAuthorExceptionIfNotExists);
			}
			// Any other ResourceType yields null without querying the repository.
			return null;
		}finally
		{
			log.stopActPart();				
		}				
	}

	/*
	 * fetch Binary attachment
	 * */
	public Binary selectBinary(String id,String version,STL log) throws Exception 
	{
		log.startPart(getClass(),"selectBinary");
		try
		{
			// A version may be passed. The subclass may return either the Binary itself or a
			// Bundle.
			Resource base=_selectByID("Binary",id,version,log);			
				
			if (base==null)
				return null;
			if (base instanceof Bundle)
			{
				Bundle source=_castToBundle(base);

				List<Bundle.BundleEntryComponent> list=source.getEntry();
			
				// More than one entry throws, exactly one is returned, and an empty Bundle gives
				// null. A resource that is not a Binary fails with a ClassCastException from the
				// cast.
				if (list.size()>1)
					throw new Exception("More than one Binary with id ("+id+") found!");
				
				for(Bundle.BundleEntryComponent bundleEntryComponent:list)
				{				
					Resource resource=bundleEntryComponent.getResource();
					// The loop returns on its first pass. It only serves to reach the single
					// entry.
					return (Binary)resource;	// returns only the first binary,
				}
				return null;
			}				
			
			return (Binary)base;
		}finally
		{
			log.stopActPart();				
		}			
	}


	/*
	 * search for a uniqueID of a special resource
	 * 
	 * 
	 * */
	public List<BaseFHIRResource<?>> selectResourceByTypeAndUniqueUUID(List<BaseFHIRResource<?>> resultL,ResourceType type,String uniqueID,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
	{
		// DocumentReference and DocumentManifest are searched by the masterIdentifier.value key,
		// while List resources use identifier.value. Any other type gives null.
		log.startPart(getClass(),"selectResourceByTypeAndUniqueUUID");
		try
		{
			log.debug("uniqueID: "+uniqueID);
			
			if (type==ResourceType.DocumentReference)
			{
				return _selectAllDocsByCodeAndSystem(resultL,uniqueID, "masterIdentifier.value", "urn:ihe:iti:xds:2017:docuid",  "masterIdentifier.type.coding.code", log,loadAuthor,throwAuthorExceptionIfNotExists);
			}else
			if (type==ResourceType.DocumentManifest)
			{
				return _selectAllSubmissionByCodeAndSystem(resultL,uniqueID, "masterIdentifier.value",  "urn:ihe:iti:xds:2017:subuid",  "masterIdentifier.type.coding.code", log,loadAuthor,throwAuthorExceptionIfNotExists);
			}else
			if (type==ResourceType.ListResource)
			{
				return _selectAllFolderByCodeAndSystem(resultL,uniqueID, "identifier.value", "urn:ihe:iti:xds:2017:foluid", "identifier.type.coding.code", log,loadAuthor,throwAuthorExceptionIfNotExists);
			}
			return null;
		}finally
		{
			log.stopActPart();				
		}					
	}
	
	/*
	 * search by using a special ebxmluuid. this ebxmluuid must be unique inside the repository.
	 * */
	public BaseFHIRResource<?> selectResourceByEbxmlUUID(String ebxmlUUID,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
	{		
		// Runs the same cascade as selectResourceByAssocUUID, over the identifier.value key of
		// each type. A hit in an earlier type ends the search, and more than one hit in that type
		// throws.
		log.startPart(getClass(),"selectResourceByEbxmlUUID "+ebxmlUUID);
		try
		{
			//uuuid is unique and exists in only one resource
			List<BaseFHIRResource<?>> resultL=null;
	
			//1. search only in DocumentReference using special codes
			resultL=_selectAllDocsByCodeAndSystem(null, ebxmlUUID, "identifier.value", "urn:ihe:iti:xds:2017:docid",  "identifier.type.coding.code", log,loadAuthor,throwAuthorExceptionIfNotExists);
			//2. search only in DocumentManifest using special codes
			if (resultL==null || resultL.isEmpty())
				resultL=_selectAllSubmissionByCodeAndSystem(null, ebxmlUUID, "identifier.value",  "urn:ihe:iti:xds:2017:subid",  "identifier.type.coding.code", log,loadAuthor,throwAuthorExceptionIfNotExists);
			//3. search only in FolderManifest using special codes
			if (resultL==null || resultL.isEmpty())
				resultL=_selectAllFolderByCodeAndSystem(null, ebxmlUUID, "identifier.value", "urn:ihe:iti:xds:2017:folid", "identifier.type.coding.code", log,loadAuthor,throwAuthorExceptionIfNotExists);

			if (resultL==null || resultL.isEmpty())
				return null;
			if (resultL.size() != 1)
				throw new Exception("selectResourceByEbxmlUUID: more than one found:"+ebxmlUUID);

		
			return resultL.get(0);
		}finally
		{
			log.stopActPart();				
		}				
	}
	
	/*
	 * create BaseFHIRResources from bundle
	 * */
	private List<BaseFHIRResource<?>> _createBaseFhirResourcesFromBundle(List<BaseFHIRResource<?>> resultL,Bundle source,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception
	{
		// Never returns null. A null resultL is replaced by a new list, and a null Bundle, from
		// _castToBundle(null), returns the list unchanged. For example, a query with no response
		// still yields an empty list.
		log.startPart(getClass(),"_createBaseFhirResourcesFromBundle");
		try
		{
			if (resultL==null)
				resultL=new ArrayList<BaseFHIRResource<?>>();
			if (source==null)
				return resultL;
			List<Bundle.BundleEntryComponent> list=source.getEntry();
		
			for(Bundle.BundleEntryComponent bundleEntryComponent:list)
			{
				//get documents
				BaseFHIRResource<?> basec=_createBaseFhirResource(bundleEntryComponent.getResource(),log,loadAuthor,throwAuthorExceptionIfNotExists);
				// Entries without an ebXML UUID come back as null from _createBaseFhirResource and
				// are dropped, so the list can be shorter than the Bundle.
				if (basec!=null)
					resultL.add(basec);
			}
		
			return resultL;
		}finally
		{
			log.stopActPart();				
		}
	
	}	
	
		
	
	/*
	 * create BaseFHIRResources from FHIR resource
	 * */
	private BaseFHIRResource<?> _createBaseFhirResource(Resource source,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception
	{
		// Wraps the resource in SELECT mode, then, when loadAuthor is true, resolves each author
		// reference. Each reference is resolved to a Practitioner and then to its
		// PractitionerRoles, which are added to a new XdsAuthor. Lookup failures throw, except
		// where noted below.
		log.startPart(getClass(),"_createBaseFhirResource loadAuthor:"+loadAuthor);
		try
		{

			log.debug("_createBaseFhirResource:"+source);
//create real FHIR object
			BaseFHIRResource<?> myfhir=BaseFHIRResource.CreateMyFHIRResource(source,StoreMode.SELECT,log); 
			// Resources without an ebXML UUID are skipped with a warning and give null, which
			// callers treat as "not a result".
			if (myfhir==null || myfhir.getEbxmlUUID()==null || myfhir.getEbxmlUUID().length()==0)
			{
				log.warn("_createBaseFhirResource:"+source+" doesn't contain ebxmluuid. (maybe only link to history, don't use it.)");
				return null;
			}
//now get authors
			List<Reference> list=myfhir.getReferencedAuthorIDs();
			log.debug("_createBaseFhirResource: getReferencedAuthorIDs:"+list);
			if (list==null || list.isEmpty())
			{
				return myfhir;
			}
			
			// Without loadAuthor the wrapper keeps only its author references, and getAuthors has
			// nothing added by this method.
			if (loadAuthor==false)
				return myfhir;

			for(Reference reference:list)
			{
					IIdType id=reference.getReferenceElement();
					// The author is looked up by type and id only, with a null version, so the
					// subclass decides which version comes back.
					Resource resour=_selectByID(id.getResourceType(),id.getIdPart(),null,log);    
				  
					if (resour instanceof Bundle)
					{
						Bundle bundle=_castToBundle(resour);						
						// The count is the Bundle's total as reported by the server, not the entry
						// list size. A total other than one throws, even when one entry is
						// present.
						int cnt=_getBundleCount(bundle,log);
						if (cnt!=1)
						{
							throw new Exception("Can't fetch Resource:"+id.toString());
						}						
						resour=bundle.getEntryFirstRep().getResource(); 
					}
					// A non-Practitioner ends author loading for the whole resource. Later
					// references are not processed, while authors already added stay.
					if (!(resour instanceof Practitioner))
					{
						log.warn("Can't fetch Practitioner:"+id.toString());
						return myfhir;
					}
					XdsAuthor auth=new XdsAuthor((Practitioner)resour);						
					// The full reference string from id.getValue() is passed, not just the id
					// part.
					resour=_selectPractitionerRoleByPractitionerReference(id.getValue(),log);

					if (resour==null)
						throw new Exception("1) Can't fetch PractitionerRoleByPractitionerReference:"+id.toString());
					// The subclass must return a Bundle for this search. Any other non-null type
					// fails with a ClassCastException.
					Bundle pracb=(Bundle)resour; 
					
					List<Bundle.BundleEntryComponent> resourL=pracb.getEntry();
					if (resourL==null)
						throw new Exception("3) Can't fetch PractitionerRoleByPractitionerReference:"+id.toString());
					
					if (resourL.isEmpty())
					{
						// With the flag false, a Practitioner without roles is skipped silently:
						// the author is not added, and the loop goes on to the next reference.
						if (throwAuthorExceptionIfNotExists==true) 
							throw new Exception("2) Can't fetch PractitionerRoleByPractitionerReference:"+id.toString());
					}else
					{							
						for(Bundle.BundleEntryComponent bundleEntryComponent:resourL)
						{
							// Every entry is cast to PractitionerRole, so a Bundle holding other
							// resource types fails here.
							auth.addPractitionerRole((PractitionerRole)bundleEntryComponent.getResource());
						}
						myfhir.addAuthor(auth);
					}
			}

			return myfhir;
		}finally
		{
			log.stopActPart();				
		}
		
	}

	/*
	 * find the number of entries in a bundle
	 * */
	private int _getBundleCount(Bundle base,STL log)
	{
		// A null Bundle counts as zero, so the caller's check of one throws.
		if (base==null)
			return 0;
		return base.getTotal();
	}

	/*
	 * Resource must be a bundle, else throws Exception
	 * */
	private Bundle _castToBundle(Resource base) throws Exception 
	{
		// Null passes through as null, which _createBaseFhirResourcesFromBundle then turns into an
		// empty list. Any other non-Bundle throws.
		if (base==null)
			return null;
		
		if ((base instanceof Bundle)==false)
		{
			throw new Exception("_castToBundle: Not a Bundle:"+base);
		}
		
		return (Bundle)base;
	}
	/*
	 * helper method for transformations 
	 * */
	public List<BaseFHIRResource<?>> fetchRelatedApndXfrmDocs(BaseFHIRResource<?> doc,PersistanceEngine fetcher,STL log) throws Exception 
	{		
		//find DocumentReferences which append or transform doc
		String refValueName=cfg.getFhirParamForQueryKey("DocumentReference",DocumentReferenceHandler.getPathForAssocTargetReference()+":contains",DocumentReferenceHandler.getPathForAssocTargetReference()+":contains",log);		
		// Strips the prefix from the ebXML lid. For example, "urn:uuid:1234" becomes
		// "DocumentReference/1234", the value matched with the ":contains" modifier on the
		// target-reference path.
		String refValue="DocumentReference/"+doc.getEbxmlLid().replaceAll("urn:uuid:","");

		String typeValueName=cfg.getFhirParamForQueryKey("DocumentReference",DocumentReferenceHandler.getPathForAssocType(),DocumentReferenceHandler.getPathForAssocType(),log);
		// A comma joins the APPENDS and TRANSFORMS codes, and a comma in a FHIR search value means
		// OR, so a relation of either type matches.
		String typeValue=""+DocumentReference.DocumentRelationshipType.APPENDS.toCode()+","+DocumentReference.DocumentRelationshipType.TRANSFORMS.toCode();
				
		// The query has the form name1=value1&name2=value2. Parameter names are mapped through
		// this engine's cfg, but the query runs on fetcher.
		String value=refValueName+"="+refValue+"&"+typeValueName+"="+typeValue;
		// The resource type comes from doc. Authors are not loaded and are not required.
		List<BaseFHIRResource<?>> result=fetcher.selectByQueryWithoutNameMapping(null,doc.getFhirAsDomainResource().getResourceType().toString(),value,log,false,false);

		return result;
	}

	/**
     * search for a given query without name mapping (parameter name must exists in cfg)
     * */
    public List<BaseFHIRResource<?>> selectByQueryWithoutNameMapping(List<BaseFHIRResource<?>> resultL,String resourceName,String queryString,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
    {
        // The query string goes to the repository unchanged. The response must be a Bundle or
        // null; null gives an empty list, and any other type throws from _castToBundle.
        log.startPart(getClass(),"selectByQuery");
        try
        {
			Resource base=_selectByQuery(resourceName,queryString,log);
			
			return _createBaseFhirResourcesFromBundle(resultL,_castToBundle(base),log,loadAuthor,throwAuthorExceptionIfNotExists);
        }finally
        {
      	  log.stopActPart();				
        }
    }
    
    /*
     * delegate to  _selectResourceByValue.
     * main difference is to use the cfg.getFhirParamForQueryKey mechanism.  
     * */
    private List<BaseFHIRResource<?>> _selectResourcesByValue(List<BaseFHIRResource<?>> resultL,String resourceName,String value,String valueName,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
    {
        log.startPart(getClass(),"_selectAllResourcesByCodeAndSystem "+resourceName);
        try
        {

			// Turns the logical search key into the repository's parameter name through cfg,
			// passing valueName as both the key and the third argument.
			String vname=cfg.getFhirParamForQueryKey(resourceName,valueName,valueName,log);

			Resource base=_selectResourceByValue(resourceName,value,vname,log);

			// A non-Bundle response throws, and a null response gives the list as it stands.
			return _createBaseFhirResourcesFromBundle(resultL,_castToBundle(base),log,loadAuthor,throwAuthorExceptionIfNotExists);
        }finally
        {
      	  log.stopActPart();				
        }
    }

    /*
     * checks if valueName is supported by the FHIR repository (cfg.getFhirParamForQueryKey)
     * */
	private void _checkValueAndSystem(List<BaseFHIRResource<?>> resultL,String resourceName,String value,String valueName,String system,String systemName,STL log) throws Exception 
	{		
		// Only calls cfg.getFhirParamForQueryKey for DocumentReference-style keys and discards the
		// returned name.
		cfg.getFhirParamForQueryKey(resourceName,valueName,valueName,log);
	}
	
	
	
	/*
	 * search for DocumentReferences.
	 * */
	private List<BaseFHIRResource<?>> _selectAllDocsByCodeAndSystem(List<BaseFHIRResource<?>> resultL,String value,String valueName,String system,String systemName,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
	{
		// The resource type "DocumentReference" serves both as the search target and as the key
		// for the cfg parameter lookup.
		return _selectResourcesByValue(resultL,"DocumentReference",value,valueName,log,loadAuthor,throwAuthorExceptionIfNotExists);
	}
		
	/*
	 * search for DocumentManifests.
	 * */
    private List<BaseFHIRResource<?>> _selectAllSubmissionByCodeAndSystem(List<BaseFHIRResource<?>> resultL,String value,String valueName,String system,String systemName,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
	{
		// Searches DocumentManifest resources in the same way, under the type name
		// "DocumentManifest".
		return _selectResourcesByValue(resultL,"DocumentManifest",value,valueName,log,loadAuthor,throwAuthorExceptionIfNotExists);
	}
	
    public List<BaseFHIRResource<?>> selectAllFolderByDocumentReference(BaseFHIRResource<?> doc,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception 
    {
    	// Finds List resources, that is folders, whose target reference contains
    	// "DocumentReference/" plus the document's lid without "urn:uuid:". The results go into a
    	// new list.
    	String valueName=ListResourceHandler.getPathForAssocTargetReference()+":contains";
    	String value="DocumentReference/"+doc.getEbxmlLid().replaceAll("urn:uuid:","");
    	
    	return _selectResourcesByValue(null,"List",value,valueName,log,loadAuthor,throwAuthorExceptionIfNotExists);
    }
    
	/*
	 * search for List resources.
	 * */
	private List<BaseFHIRResource<?>> _selectAllFolderByCodeAndSystem(List<BaseFHIRResource<?>> resultL,String value,String valueName,String system,String systemName,STL log,boolean loadAuthor,boolean throwAuthorExceptionIfNotExists) throws Exception
    {
		// Searches List resources in the same way, under the type name "List".
		return _selectResourcesByValue(resultL,"List",value,valueName,log,loadAuthor,throwAuthorExceptionIfNotExists);
	}

    
    
	/*
	 * Does the repository support transactions?
	 * */
    public boolean hasTransaction() throws Exception
    {
    	// Fixed at construction from cfg. It is not affected by whether a transaction is currently
    	// active.
    	return hasTransaction;
    }


    /**
     * Called only by startTransaction, and only when hasTransaction is true.
     */
    protected abstract void _startTransaction(STL log) throws Exception;
    /**
     * Must return the repository response, typically a Bundle or an OperationOutcome, which
     * submitTransaction verifies.
     */
    protected abstract Resource _submitTransaction(STL log) throws Exception;
    /**
     * May return a Bundle, a single resource or null. The callers handle all three.
     */
    protected abstract Resource _selectByUrl(String url,STL log) throws Exception;
    
    /**
     * The version may be null. The result may be a Bundle, a single resource or null.
     */
    protected abstract Resource _selectByID(String resourceName, String id,String version, STL log) throws Exception;
    /**
     * The transactional flag mirrors isTransactionAcive at call time. The response is passed to
     * _verifyResponse.
     */
    protected abstract Resource _deleteByID(boolean transactional,String resourceName, String id,String version, STL log) throws Exception;
    /**
     * Receives the resource as a JSONObject together with the transaction flag. The returned
     * response is verified by the caller.
     */
    protected abstract Resource _persistCreateResource(boolean transactional,JSONObject jobj,STL log) throws Exception;
    protected abstract Resource _persistUpdateResource(boolean transactional,JSONObject jobj,STL log) throws Exception;
    /**
     * valueName has already been mapped through cfg. A non-null result must be a Bundle, or
     * _castToBundle throws.
     */
    protected abstract Resource _selectResourceByValue(String resourceName, String value,String valueName, STL log) throws Exception;
	/**
	 * A non-null result must be a Bundle, or _castToBundle throws in
	 * selectByQueryWithoutNameMapping.
	 */
	protected abstract Resource _selectByQuery(String resourceName, String queryString, STL log) throws Exception;
    /**
     * Receives the full Practitioner reference. A non-null result must be a Bundle of
     * PractitionerRole entries.
     */
    protected abstract Resource _selectPractitionerRoleByPractitionerReference(String reference,STL log) throws Exception;
    protected abstract WSE _getWSE();
    
}
