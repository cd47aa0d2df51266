/*
 * Helpers over FHIR-mapped XDS resources: they deprecate related documents through the persistence
 * engine, find a submission set either in a resource container or in parsed XDS subsets, add a new
 * document to every folder of an old one, and filter resource lists. In the list filters, private
 * resources are cast to AssocResource and matched on their source and target ebXML UUIDs, while
 * public resources are treated as the non-association objects. Patient ID checks throw before
 * folders or submission sets are changed. The class holds no state, and each call builds its own
 * result lists.
 */
package com.lanbelor.cdr.transformation.engines.fhir.util;

import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.query.sq.base.FhirQueryValue;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.MyFHIRContainer;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.dstu3.model.DocumentReference;

public class AssocFilter
{
	
	/**
	 * Prints the code string of DocumentRelationshipType.TRANSFORMS to standard output; none of
	 * the other methods here call it.
	 */
	public static void main(String[] args)
	{
		System.out.println(DocumentReference.DocumentRelationshipType.TRANSFORMS.toCode());
	}
	

	/**
	 * sets the related apnd/xfrm resources deprecated
	 * @param doc
	 * @param fetcher
	 * @param log
	 * @return the resources whose status was changed
	 * @throws Exception on a patient ID mismatch
	 */
	public List<BaseFHIRResource<?>> setRelatedApndXfrmDocsDeprecated(BaseFHIRResource<?> doc, PersistanceEngine fetcher, STL log) throws Exception
	{
		log.debug("setRelatedApndXfrmDocsDeprecated:"+doc.getEbxmlUUID());
		
		// Every related document must carry this patient ID; the first mismatch throws, and
		// resources earlier in the loop have already had setDeprecatedStaus called on them.
		String patID = doc.getPatientID();
		List<BaseFHIRResource<?>> resultL = fetchRelatedApndXfrmDocs(doc, fetcher, log);
		
		List<BaseFHIRResource<?>> tmpResultL = new ArrayList<>();
		for (BaseFHIRResource<?> baseFHIRResource : resultL)
		{
			String tmpPatID = baseFHIRResource.getPatientID();
			
			log.debug("baseFHIRResource.getPatientID():"+baseFHIRResource.getPatientID());
			log.debug("patID:"+patID);
			
			if(tmpPatID.equals(patID)==false)
				throw new Exception("setRelatedApndXfrmDocsDeprecated: PatientID missmatch ! Doc1 ("+doc.getEbxmlUUID()+") -> Doc2 ("+baseFHIRResource.getEbxmlUUID()+")");
			
			// Only resources whose status call returns true are collected, so the result can be
			// shorter than the fetched list.
			if(baseFHIRResource.setDeprecatedStaus(log)==true)
				tmpResultL.add(baseFHIRResource);
		}
		
		log.debug("setRelatedApndXfrmDocsDeprecated: found -> "+tmpResultL);
		
		return tmpResultL;
	}
	
	/**
	 * Delegates to the engine and passes the engine itself as the second argument as well.
	 */
	public List<BaseFHIRResource<?>> fetchRelatedApndXfrmDocs(BaseFHIRResource<?> doc, PersistanceEngine fetcher, STL log) throws Exception
	{
		return fetcher.fetchRelatedApndXfrmDocs(doc, fetcher, log);
	}
	
	/**
	 * finds the public DocumentManifest resource with the UUID of the given subset
	 * @param subset
	 * @param container
	 * @param log
	 * @return
	 * @throws Exception
	 */
	public BaseFHIRResource<?> findSubmissionWithUUID(XdsSubSet subset, MyFHIRContainer container, STL log) throws Exception
	{
		// The subset ID value is cast to String, so a non-String value fails here with a
		// ClassCastException.
		String subsetUUID = (String)subset.getId().value();
		
		log.debug("findSubmissionWithUUID:  "+subsetUUID);
		
		// Linear scan that skips private resources and anything not a DocumentManifest; the first
		// manifest whose ebXML UUID equals the subset ID is returned, and no match ends in the
		// exception below.
		for (Map.Entry<String, BaseFHIRResource<?>> entry : container.entrySet())
		{
			BaseFHIRResource<?> newValue = entry.getValue();
			if(newValue.isPrivateResource())
				continue;
			if(newValue.getResourceType()!=ResourceType.DocumentManifest)
				continue;
			log.debug("findSubmissionWithUUID:  "+subsetUUID+" -- "+newValue.getEbxmlUUID());
		    if(subsetUUID.equals(newValue.getEbxmlUUID()))
		    	 return newValue;
		}
		
		throw new Exception( "Can't find XDS Fhir Submission with UUID:"+subsetUUID );
	}
	
	
	/**
	 * finds the submission set that has the given document or assoc as member
	 * @param newDocEbxmlID
	 * @param allSubs
	 * @param allAssocs
	 * @param log
	 * @return
	 * @throws Exception
	 */
	public XdsSubSet findSubmissionForDocOrAssoc( String newDocEbxmlID, XdsSubSets allSubs, XdsAssocs allAssocs, STL log ) throws Exception
	{
		// A null or empty subset list always throws, even when matching associations exist.
		if( allSubs==null || allSubs.size()==0 )
			throw new Exception( "1) Can't find SubmissionSet for new created Assoc. (DocUUID:"+newDocEbxmlID+")" );
		
		log.debug( "findSubmissionForDocOrAssoc: amount of subsets:"+allSubs.size() );
		
		// With exactly one subset it is returned without looking at associations, so the ID need
		// not be a member of it; with several, the ID must be the target of a HasMember
		// association whose source is a subset ID, e.g. subsets S1,S2 and association S2→D give S2
		// for D.
		if( allSubs.size()==1 ) {
			return allSubs.get(0);
		} else {
			
			for (XdsAssoc xdsAssoc : allAssocs)
			{
				String ebxmlID = xdsAssoc.targetID();
				if(newDocEbxmlID.equals( ebxmlID )) {
					String type = xdsAssoc.relationType();
					// Only HasMember associations count; the constant is on the left so a null
					// relation type just fails the test.
					if("urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember".equals( type )) {
						
						log.debug( "findSubmissionForDocOrAssoc: found assoc:"+xdsAssoc.toString() );
						for (XdsSubSet xdssubset : allSubs)
						{
							String subsetEbxmlID = (String)xdssubset.getId().value();
							log.debug("findSubmissionForDocOrAssoc:  "+subsetEbxmlID+" -- "+xdsAssoc.sourceID());
							if(subsetEbxmlID.equals(xdsAssoc.sourceID())) {
								log.debug( "findSubmissionForDocOrAssoc: found subset:"+xdssubset.toString() );
								return xdssubset;
							}
						}
					}
				}
			}
			
			throw new Exception( "2) Can't find SubmissionSet for new created Assoc.(DocUUID:"+newDocEbxmlID+")" );
		}
	}
	
	
	/**
	 * adds the new document to all folders of the old document
	 * @param oldDoc
	 * @param newDoc
	 * @param subset
	 * @param fetcher
	 * @param addAssocExtension
	 * @param log
	 * @return the modified folders
	 * @throws Exception
	 */
	public List<BaseFHIRResource<?>> copyOldDoc2FolderAssoc(BaseFHIRResource<?> oldDoc, BaseFHIRResource<?> newDoc, BaseFHIRResource<?> subset, PersistanceEngine fetcher, boolean addAssocExtension, STL log) throws Exception
	{
		log.debug("oldDoc.getPatientID():"+oldDoc.getPatientID());
		log.debug("newDoc.getPatientID():"+newDoc.getPatientID());
		log.debug("subset.getPatientID():"+subset.getPatientID());
		
		// All three patient IDs must be equal before any folder or the submission set is touched.
		if( oldDoc.getPatientID().equals(newDoc.getPatientID())==false ||
			oldDoc.getPatientID().equals(subset.getPatientID())==false)
			throw new Exception("PatientID missmatch ! (subset:"+subset.getPatientID()+", oldDoc:"+oldDoc.getPatientID()+", newDoc:"+newDoc.getPatientID()+")");
		
		List<BaseFHIRResource<?>> resultL = new ArrayList<>();
		// If the old document is in no folder, an empty list is returned and no associations are
		// created.
		List<BaseFHIRResource<?>> result = fetcher.selectAllFolderByDocumentReference(oldDoc, log, false, false);
		if(result==null || result.size()==0)
			return resultL;
		
		String target_ebxmlUUID = newDoc.getEbxmlUUID();
		
		// One creator serves every folder in the loop.
		AssociactionCreator creator = new AssociactionCreator(log);
		for (BaseFHIRResource<?> baseFHIRResource : result)
		{
			String folder_ebxmlUUID = baseFHIRResource.getEbxmlUUID();
			log.debug("Found Folder ("+folder_ebxmlUUID+") for old Doc");
			
			// Each folder gets two new associations: folder→new document, then submission set→that
			// association; e.g. folder F, new doc D, subset S give A1 = F→D and A2 = S→A1.
			AssocResource assocResource = creator.createAssociationResource(folder_ebxmlUUID, target_ebxmlUUID);
			log.addContent(STLLevel.DEBUG, new STLContentString(assocResource.toJsonString(), "new created:"+baseFHIRResource.getResourceType().toString() ));
			
			AssocResource assocResource2 = creator.createAssociationResource(subset.getEbxmlUUID(), assocResource.getEbxmlUUID());
			log.addContent(STLLevel.DEBUG, new STLContentString(assocResource2.toJsonString(), "new created:"+baseFHIRResource.getResourceType().toString() ));
			

			
			// The folder receives the new document with A1 and is returned, while the subset
			// receives A1 and A2 in place and is not part of the result list; addAssocExtension is
			// passed through to both.
			baseFHIRResource.add(newDoc, assocResource, log, addAssocExtension);
			resultL.add(baseFHIRResource);
			
			subset.add(assocResource, assocResource2, log, addAssocExtension);
		}
		
		return resultL;
	}
	
	/**
	 * returns the assocs whose source or target is one of the given UUIDs
	 * @param sourceL
	 * @param log
	 * @param uuid
	 * @return
	 * @throws Exception
	 */
	public List<BaseFHIRResource<?>> addAssocBySourceORtarget(List<BaseFHIRResource<?>> sourceL, STL log, String[] uuid) throws Exception
	{
		// The raw UUID strings go through removeEbxmlSyntax first; the resulting list is what
		// association sources and targets are compared against.
		List<String> uuidL = new FhirQueryValue(log).removeEbxmlSyntax(uuid);
		return _addAssocBySourceTarget(sourceL, log, uuidL,true);
	}
	
	/**
	 * Same as the OR form, but an association is kept only when both its source and target are
	 * among the given UUIDs.
	 */
	public List<BaseFHIRResource<?>> addAssocBySourceANDtarget(List<BaseFHIRResource<?>> sourceL, STL log, String[] uuid) throws Exception
	{
		List<String> uuidL = new FhirQueryValue(log).removeEbxmlSyntax(uuid);
		return _addAssocBySourceTarget(sourceL, log, uuidL,false);
	}
	
	/**
	 * returns the assocs whose source or target is one of the given resources
	 * @param sourceL
	 * @param log
	 * @param resourceL
	 * @return
	 * @throws Exception
	 */
	public List<BaseFHIRResource<?>> addAssocBySourceORtarget(List<BaseFHIRResource<?>> sourceL, STL log, List<BaseFHIRResource<?>> resourceL) throws Exception
	{
		// The resource overload matches on each resource's ebXML UUID.
		List<String> uuidL = new ArrayList<>();
		for (BaseFHIRResource<?> baseFHIRResource : resourceL)
		{
			String uuid = baseFHIRResource.getEbxmlUUID();
			uuidL.add(uuid);
		}
		
		return _addAssocBySourceTarget(sourceL, log, uuidL,true);
	}
	
	public List<BaseFHIRResource<?>> addAssocBySourceANDtarget(List<BaseFHIRResource<?>> sourceL, STL log, List<BaseFHIRResource<?>> resourceL) throws Exception
	{
		List<String> uuidL = new ArrayList<>();
		for (BaseFHIRResource<?> baseFHIRResource : resourceL)
		{
			String uuid = baseFHIRResource.getEbxmlUUID();
			uuidL.add(uuid);
		}
		
		return _addAssocBySourceTarget(sourceL, log, uuidL,false);
	}
	
	/**
	 * Only private resources are examined and each is cast to AssocResource; with uuidL [F1, D1],
	 * association F1→D1 passes both modes while F1→D2 passes only the OR mode. Input order is
	 * kept, and List.contains makes the cost resources × UUIDs.
	 */
	private List<BaseFHIRResource<?>> _addAssocBySourceTarget(List<BaseFHIRResource<?>> sourceL, STL log, List<String> uuidL, boolean isOR) throws Exception
	{
		log.debug("filterByUUIDs:");
		
		List<BaseFHIRResource<?>> resultL = new ArrayList<>();
		for (BaseFHIRResource<?> baseFHIRResource : sourceL)
		{
			if(baseFHIRResource.isPrivateResource()==false)
				continue;
			
			// Assumes every private resource is an AssocResource; anything else throws
			// ClassCastException.
			AssocResource assocres = (AssocResource)baseFHIRResource;
			MyAssoc assoc = assocres.getFhir();
			String sourceID = assoc.getSourceEbxmlUUID();
			String targetID = assoc.getTargetEbxmlUUID();
			
			if(isOR)
			{
				if(uuidL.contains(sourceID)==false && uuidL.contains(targetID)==false)
					continue;
				
				log.debug("modifyResult: found with sourceID:"+sourceID+" OR targetID:"+targetID);
				
				resultL.add(baseFHIRResource);	
			}
			else
			{
				if(uuidL.contains(sourceID)==false || uuidL.contains(targetID)==false)
					continue;
				
				log.debug("modifyResult: found with sourceID:"+sourceID+" AND targetID:"+targetID);
				
				resultL.add(baseFHIRResource);	
			}
		}
		
		return resultL;
	}
	
	
	/**
	 * returns all non-assoc resources, optionally only those of the given type
	 * @param type
	 * @param sourceL
	 * @param log
	 * @return
	 * @throws Exception
	 */
	public List<BaseFHIRResource<?>> addResourceWithoutAssocs(ResourceType type, List<BaseFHIRResource<?>> sourceL, STL log) throws Exception
	{
		// Public wrapper that keeps non-private resources, optionally restricted to one type.
		log.debug("filterByUUIDs:");
		
		return _addResourceWithoutAssocs(type, sourceL, log);
	}

	
	private List<BaseFHIRResource<?>> _addResourceWithoutAssocs(ResourceType type, List<BaseFHIRResource<?>> sourceL, STL log) throws Exception
	{
		log.debug("filterByUUIDs:");
		
		List<BaseFHIRResource<?>> resultL = new ArrayList<>();
		for (BaseFHIRResource<?> baseFHIRResource : sourceL)
		{
			if(baseFHIRResource.isPrivateResource())
				continue;
			// A null type keeps every public resource regardless of its type.
			if(type!=null)
				if(type!=baseFHIRResource.getResourceType())
					continue;
			resultL.add(baseFHIRResource);
		}
		
		return resultL;
	}
	
	
	/**
	 * returns the assocs whose source and target are both in the list, together with
	 * their source and target; assocs pointing to an incomplete assoc are skipped
	 * @param sourceL
	 * @param log
	 * @return
	 * @throws Exception
	 */
	public List<BaseFHIRResource<?>> filterBySourceTargetIDAndAssocAssoc(List<BaseFHIRResource<?>> sourceL, STL log) throws Exception
	{
		log.debug("filterBySourceTargetID:");
		
		// Index of all input resources by ebXML UUID; with duplicate UUIDs the later resource
		// wins.
		HashMap<String,BaseFHIRResource<?>> map = new HashMap<>();
		List<BaseFHIRResource<?>> resultL = new ArrayList<>();
		for (BaseFHIRResource<?> baseFHIRResource : sourceL)
		{
			String ebxmlID = baseFHIRResource.getEbxmlUUID();
			
			map.put(ebxmlID, baseFHIRResource);
		}
		
		// tmpH holds UUIDs already examined; a UUID goes in after its first check whether or not
		// it was added, so no later association can add it again.
		HashMap<String,String> tmpH = new HashMap<>();
		for (BaseFHIRResource<?> baseFHIRResource : sourceL)
		{
			if(baseFHIRResource.isPrivateResource()==false)
				continue;
			
			AssocResource assocres = (AssocResource)baseFHIRResource;
			MyAssoc assoc = assocres.getFhir();
			String sourceID = assoc.getSourceEbxmlUUID();
			String targetID = assoc.getTargetEbxmlUUID();
			
			// Only associations with both endpoints present in the input are considered at all.
			if(map.containsKey(sourceID)==true && map.containsKey(targetID)==true)
			{
				// An endpoint that is itself an association is added only if its own source and
				// target are both in the input; otherwise assocassoc1 marks the current
				// association as incomplete. Trace with A1 = F→D and A2 = S→A1, all in the list,
				// A2 first: S added, A1 checked (F, D present) and added, A2 added; then A1 adds F
				// and D, and A1 is already in tmpH.
				boolean assocassoc1 = false;
				if(tmpH.containsKey(sourceID)==false)
				{
					BaseFHIRResource<?> source = map.get(sourceID);
					if(source.isPrivateResource())
					{
						// getFhir of a private endpoint is cast to MyAssoc, on the same assumption
						// as the AssocResource cast above.
						MyAssoc assocSource = (MyAssoc)source.getFhir();
						
						String sourceID2 = assocSource.getSourceEbxmlUUID();
						String targetID2 = assocSource.getTargetEbxmlUUID();
						
						if(map.containsKey(sourceID2)==true && map.containsKey(targetID2)==true)
						{
							log.debug("modifyResult.2: found with sourceID2:"+sourceID2+" / targetID2:"+targetID2);
							resultL.add(source);	
						}
						else
						{
							log.debug("2) modifyResult: NOT found with sourceID2:"+sourceID+" / targetID2:"+targetID);
							assocassoc1 = true;
						}
					}
					else
					{
						log.debug("modifyResult: found with sourceID:"+sourceID+" / targetID:"+targetID);
						resultL.add(source);
					}
				}
				
				tmpH.put(sourceID, sourceID);
				
				boolean assocassoc2 = false;
				if(tmpH.containsKey(targetID)==false)
				{
					BaseFHIRResource<?> target = map.get(targetID);
					if(target.isPrivateResource())
					{
						MyAssoc assocTarget = (MyAssoc)target.getFhir();
						
						String sourceID2 = assocTarget.getSourceEbxmlUUID();
						String targetID2 = assocTarget.getTargetEbxmlUUID();
						
						if(map.containsKey(sourceID2)==true && map.containsKey(targetID2)==true)
						{
							log.debug("modifyResult.3: found with sourceID2:"+sourceID+" / targetID2:"+targetID);
							resultL.add(target);	
						}
						else
						{
							log.debug("3) modifyResult: NOT found with sourceID2:"+sourceID+" / targetID2:"+targetID);
							assocassoc2 = true;	
						}
					}
					else
					{
						log.debug("modifyResult: found with sourceID:"+sourceID+" / targetID:"+targetID);
						resultL.add(target);
					}
				}
				tmpH.put(targetID, targetID);
				
				// The association itself is added once, and only when neither endpoint was an
				// incomplete association.
				if(tmpH.containsKey(baseFHIRResource.getEbxmlUUID())==false)
				{
					if(assocassoc2==false && assocassoc1==false)
					{
						resultL.add(baseFHIRResource);	
					}
					else
					{
						log.debug("modifyResult: assocassoc1/assocassoc2 : "+assocassoc1+"/"+assocassoc2);
					}
					
				}
				
				tmpH.put(baseFHIRResource.getEbxmlUUID(), baseFHIRResource.getEbxmlUUID());
			}
		}
		
		return resultL;
	}
	
}
