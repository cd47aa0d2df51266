/*
 * Converts parsed XDS registry objects into FHIR resources collected in one MyFHIRContainer, then
 * resolves every association against that container or the PersistanceEngine and applies replace,
 * availability-status and non-versioning update rules. The other public methods work on such a
 * container or on stored data through the same engine: merging with stored versions, storing in a
 * dependency-driven order, and deleting metadata or binaries. Each of the store and delete methods
 * starts a transaction on the engine and ends with _handleTransactionResponse, which submits only
 * when the engine reports an active transaction. The four handlers are static, so every instance
 * and call shares them.
 */
package com.lanbelor.cdr.transformation.engines;

import com.lanbelor.cdr.transformation.engines.cfg.PrivateSlotHandler;
import com.lanbelor.cdr.transformation.engines.cfg.XdsOnFhir;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.ResourceType;
import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.MyFHIRContainer;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocHandler;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.rules.NonVersioningUpdateRule;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.rules.RPLCRule;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.rules.UpdateAvailabilityStatusRule;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.base.BaseFHIRResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.document.DocumentReferenceHandler;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.folder.ListResourceHandler;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.submission.DocumentManifestHandler;
import com.lanbelor.cdr.transformation.engines.persistance.base.PersistanceEngine;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsFolders;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.XdsSubSets;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.soap.SOAPMessage;

public class XDS2FHIRTransformator
{ //----------------------- cons ---------------------------------
  /**
   * Static handlers, one per XDS object kind; they hold no per-call data here because every call
   * passes its inputs and log explicitly.
   */
  private static final DocumentManifestHandler    subsetReader    = new DocumentManifestHandler   ();
  private static final DocumentReferenceHandler   documentReader  = new DocumentReferenceHandler ();
  private static final ListResourceHandler        folderReader    = new ListResourceHandler       ();
  private static final AssocHandler               assocReader     = new AssocHandler              ();

  
  public XDS2FHIRTransformator ()
  { 
  }


  
  /**
   * Builds the container in a fixed order: submission sets, documents and folders first, then an
   * update merge for those, then the association resources, then a count check, and finally
   * association processing. The association loop relies on all non-association resources already
   * being in the container so that source and target lookups hit it before falling back to the
   * database.
   */
  public MyFHIRContainer   parse (XdsSubSets allSubs, 
                                  XdsDocs    allDocs, 
                                  XdsFolders allFolders, 
                                  XdsAssocs  allAssocs,
                                  SOAPMessage    soap,
                                  STL            log,
                                  PersistanceEngine fetcher,
                                  String repositoryUniqueID,
                                  XdsOnFhir cfg) throws Exception
  { PrivateSlotHandler privateSlotnames       = new PrivateSlotHandler(cfg);
    // Both MIME type sets come from the configuration and are handed unchanged to every
    // writeDocument call.
    Set<String>        mimeTypesForStringL    = cfg.getMimeTypesForStringConversion();
    Set<String>        mimeTypesForTikaL      = cfg.getMimeTypesForTikaConversion();
    
    // Always true here; the same flag reaches writeDocument, resSource.add and RPLCRule, so all
    // three build association extensions consistently.
    boolean       addAssocExtension     = true;
    // Fixed to false for every fetcher lookup in this method, so authors are not loaded and a
    // missing author does not raise.
    boolean       loadAuthor            = false;
    boolean       throwAuthorExceptionIfNotExists = false;
    log.startPart   (getClass(),"parse");
    try //finally
    {   MyFHIRContainer   container       = new MyFHIRContainer ();
        
       
        //Resources
        for (XdsSubSet sub    : allSubs) 
             container.add (subsetReader.writeSubmission (sub, log));
        
        // Each document also receives the SOAP message, the repository unique id and the private
        // slot names.
        for (XdsDoc  doc    : allDocs) 
             container.add (documentReader.writeDocument (doc, soap, log, addAssocExtension, privateSlotnames, repositoryUniqueID, mimeTypesForStringL, mimeTypesForTikaL));
        
        for (XdsFolder folder : allFolders) 
             container.add (folderReader.writeFolder (folder, log));
        
        
        log.startPart   (getClass(),"start check for updates");
        try //finally
        {   //check for update Status
            // Only non-private resources in UPDATE mode are merged with their stored version. This
            // runs before associations are added, so association resources never pass through this
            // merge.
            for (Map.Entry<String, BaseFHIRResource<?>> entry: container.entrySet())
            { BaseFHIRResource<?>  newValue = entry.getValue();
              if (newValue.isPrivateResource () || newValue.getStoreMode() != StoreMode.UPDATE)
                 continue;
              
              // The first argument is always null here; the stored counterpart is found from
              // newValue itself.
              BaseFHIRResource<?>  oldValue = fetcher.selectNoVersionResourceByID (null, newValue, log, loadAuthor, throwAuthorExceptionIfNotExists);
              newValue.merge (oldValue, log);
            }
        }
        finally
        { log.stopActPart (); 
        }
        
        //Assocs
        for (XdsAssoc assoc  : allAssocs) 
        {  AssocResource  assocResource  = assocReader.writeAssoc (assoc, log);
           
           container.add (assocResource);
        }
        
        // Every XDS object must produce exactly one container entry. Example: 1 submission set, 2
        // documents, 0 folders and 3 associations give psize 6; a container holding 5 or 7 entries
        // raises a registry metadata error before any association is processed.
        int  psize = allSubs.size()+allDocs.size()+allFolders.size()+allAssocs.size();
        if (psize != container.size())
            throw new SException (SExceptionInfoXDS.IHE_XDSRegistryMetadataError, 
                                  "Amount of XdsObjects != FHIRObjects ");
        
        log.startPart   (getClass(),"start handling assocs");
        try //finally
        {  for (XdsAssoc assoc  : allAssocs) 
           {   String               source      = assoc.sourceID ();
               String               target      = assoc.targetID ();
               // The type is matched by substring below, so a full URN type value works as long as
               // it contains the keyword.
               String               assocType   = (String)XdsAssoc.T_ASSOC_TYPE.getXValue(assoc).value ();
                    log.debug ("ASSOC:"
                              +"\n  .id:"+assoc.getId ()
                              +"\n  .source:"+source
                              +"\n  .target:"+target
                              +"\n  .type:"+assocType
                              );
                
                       // Ids are resolved from the current submission first; only ids not found
                       // there are looked up in the database by ebxml UUID.
                       BaseFHIRResource<?>   resSource = container.get (source);
                       BaseFHIRResource<?>   resTarget = container.get (target);
                 
               
                 if (resSource == null)  
                 {//from db
                     resSource = fetcher.selectResourceByEbxmlUUID (source, log, loadAuthor, throwAuthorExceptionIfNotExists);
                 }  
                 if (resTarget == null)  
                 {
                     resTarget = fetcher.selectResourceByEbxmlUUID (target, log, loadAuthor, throwAuthorExceptionIfNotExists);
                 }
                 // If either end is unresolved in both places, processing stops with a plain
                 // Exception naming the association and the missing id.
                 if (resSource   == null )
                    throw new Exception ("Error processing Assoc with id:"+assoc.getId()+" ! Can't resolve source relation with id:"+source);
               
                 if (resTarget   == null)
                    throw new Exception ("Error processing Assoc with id:"+assoc.getId()+" ! Can't resolve target relation with id:"+target);
          
                 // The association's own FHIR resource, added to the container above under its id.
                 BaseFHIRResource<?>  fhirassoc =   container.get (assoc.getId().value());
                 // The link is always recorded on the source, whatever the association type,
                 // before any type-specific rule runs.
                 resSource.add (resTarget, fhirassoc, log, addAssocExtension);
                 // Substring checks run in this order, so any type containing "RPLC", e.g. one
                 // ending in XFRM_RPLC, takes the replace branch.
                 if (assocType.indexOf("RPLC") != -1)
                 { 
                    new RPLCRule().doRPLC (resSource, resTarget, container, allSubs, allAssocs, fetcher, addAssocExtension, log);                    
                 }
                 else if (assocType.indexOf("UpdateAvailabilityStatus") != -1)
                 { new UpdateAvailabilityStatusRule().doUpdateAvailabilityStatus (fhirassoc, resSource, resTarget, fetcher, log);
                   // An availability status update runs both rules, the status rule first and then
                   // the non-versioning update.
                   new NonVersioningUpdateRule       ().doNonVersioningUpdate       (fhirassoc, resSource, resTarget, fetcher, log);
                 }
                 else if (assocType.indexOf("NonVersioningUpdate") != -1)
                 { new NonVersioningUpdateRule().doNonVersioningUpdate  (fhirassoc, resSource, resTarget, fetcher, log);
                 }
                
             
             //special case: an association to an already stored resource that is now updated;
             //the resource is added to the container for the later db-update
             //--- target
                 if (resTarget.getStoreMode () == StoreMode.UPDATE && container.get(target) == null)
                 { log.debug ("1) Already stored but now updated Resource -> add to container ebxmlUUID:"+resTarget.getEbxmlUUID());
                   // A stored resource that the rules switched to UPDATE is added so later store
                   // or merge steps see it. The null check stops a second add when the same stored
                   // resource appears in several associations. These additions come after the size
                   // check, so the returned container may hold more than psize entries.
                   container.add (resTarget);
                 } 
             //--- source
                 if (resSource.getStoreMode () == StoreMode.UPDATE && container.get(source) == null)
                 { log.debug ("2) Already stored but now updated Resource -> add to container ebxmlUUID:"+resSource.getEbxmlUUID());
                   container.add (resSource);
                 } 
            }
         }
         finally //finally
         { log.stopActPart  ();
         }
      
         // Returned container is the input for mergeWithStorage and storeAsEntity.
         log.debug ("--end parse: ");
         return container;
      }
   finally //finally
   { log.stopActPart  ();
   }
  }
  //         -------------------- mergeWithStorage -------------------------------
  //-- before storing into DB, merge each non-private resource with its stored version
  public void     mergeWithStorage (MyFHIRContainer container, PersistanceEngine fetcher, STL log) throws Exception
  { log.startPart   (getClass(),"start check for updates");
    // Same fixed lookup flags as in parse: no author loading and no exception for a missing
    // author.
    boolean         loadAuthor        = false;
    boolean         throwAuthorExceptionIfNotExists = false;
    
    try //finally
    {   //check for update Status
       // Unlike the merge inside parse, every non-private resource is merged here regardless of
       // store mode.
       for (Map.Entry<String, BaseFHIRResource<?>> entry: container.entrySet())
       { BaseFHIRResource<?>  newValue = entry.getValue();
         if (newValue.isPrivateResource ())
              continue;
         
         BaseFHIRResource<?>  oldValue = fetcher.selectNoVersionResourceByID (null, newValue, log, loadAuthor, throwAuthorExceptionIfNotExists);
         newValue.merge (oldValue, log);
       }
    }
    finally
    { log.stopActPart (); 
    }
  } 
  
  
/**
 * docUniqueIDMap maps document unique id to repository unique id. All entries must name the
 * configured repository; the first mismatch throws after earlier binaries in the loop were already
 * passed to deleteBinaryByID, and _handleTransactionResponse is then not reached.
 */
public void deleteBinaryEntities (Map<String, String> docUniqueIDMap, 
                                  String cfgRepositoryUniqueID,
                                  PersistanceEngine fetcher, 
                                  STL log) throws Exception
  { log.startPart (getClass(), "deleteBinaryEntities");
    try //finally
    {         fetcher.startTransaction (log);
              
              Iterator<String> it       = docUniqueIDMap.keySet().iterator();
              while (it.hasNext()) 
              {  String docuid = it.next();
                 String repouid = docUniqueIDMap.get(docuid);
                 // A null repository id in the map also fails this check, since equals is called
                 // on the configured value.
                 if (!cfgRepositoryUniqueID.equals (repouid))
                 {   throw new Exception ("Wrong Repository Unique ID in request found ! ("+repouid+") but configured is ("+cfgRepositoryUniqueID+")");
                 }
                 
                 // Part opened per document and closed right after the delete; an exception from
                 // deleteBinaryByID leaves it to the outer finally.
                 log.startPart (getClass(), "start to delete Binary with documentUniqueID:"+docuid);
                 fetcher.deleteBinaryByID ((String)docuid, "1", log);
                 log.stopActPart ();
               }   
              _handleTransactionResponse (fetcher, log);
    }
    finally //finally
    { log.stopActPart  ();
    }
  }
     
  
  //            -------------------- deleteEntities-------------------------------
  public void     deleteMetadataEntities (List<String> ebxmlUUIDList, PersistanceEngine fetcher, STL log) throws Exception
  { log.startPart (getClass(), "deleteMetadataEntities");
    // Fixed lookup flags: no author loading and no exception for a missing author.
    boolean         loadAuthor          = false;
    boolean         throwAuthorExceptionIfNotExists = false;
    
    try
    {    fetcher.startTransaction (log);
      
         for (String ebxmlUUID : ebxmlUUIDList)
         { log.startPart (getClass(), "start to delete XDS-ID:"+ebxmlUUID);
           log.debug ("deleteEntities: "+ebxmlUUID);
           // The id may belong to a resource itself or to an association; the equals check below
           // tells which case applies.
           BaseFHIRResource<?>    resource = fetcher.selectResourceByEbxmlUUID (ebxmlUUID, log, loadAuthor, throwAuthorExceptionIfNotExists);
                 log.debug ("1) deleteEntities selectResourceByEbxmlUUID: "+ebxmlUUID+" Author:"+ (resource!=null?resource.getAuthors():null)+"resource:"+resource);
           //the id belongs to the resource itself -> delete it
           if (resource != null && resource.getEbxmlUUID ().equals(ebxmlUUID))
           {     log.debug ("delete resource "+resource.getFhir().getResourceType().toString());
                 // stopActPart must run before continue, since continue skips the one at the end
                 // of the loop body.
                 fetcher.deleteByID (resource, log);
                 log.stopActPart ();
                 continue;
           }
           
        //Now search the resource that references this association
        if (resource == null)  
            resource = fetcher.selectResourceByAssocUUID (ebxmlUUID, log, loadAuthor, throwAuthorExceptionIfNotExists);
        // The second lookup only runs when the first found nothing. A resource found by the first
        // lookup under a different ebxml UUID is used as is below.
        log.debug ("2) deleteEntities found resources by selectResourceByAssocUUID: "+ebxmlUUID+" resource:"+resource);
           // The id is treated as an association id: its reference is removed from the resource,
           // which is then re-persisted.
           if (resource != null)
           { resource.removeReferenceByAssocUUID (ebxmlUUID, log);    // the id is an Assoc, so update the resource according to this Assoc
             {
               String  uuid =  resource.getEbxmlUUID();
               // A resource whose own id is also in the deletion list is not re-persisted, so a
               // resource deleted in the same request is not written back. contains is a linear
               // scan of the list on each iteration.
               if (ebxmlUUIDList.contains (uuid) == false)  //only for items who are not in deletion
                  fetcher.persistResource (resource, log);
             }
           }
           else
              log.warn ("No resource found for uuid:"+ebxmlUUID);
           
           // Closes the per-id part opened at the start of this iteration.
           log.stopActPart ();
         }
         
         // Submits all deletes and reference updates of this call together when a transaction is
         // active.
         _handleTransactionResponse (fetcher, log);
    }
    finally
    { log.stopActPart (); 
    }
  }
     
  //                store all entities
  //first ListResources, then all DocumentReference´s, then all DocumentManifests
  public void     storeAsEntity (MyFHIRContainer container, PersistanceEngine fetcher, STL log) throws Exception
  { try
    {   log.startPart   (getClass(),"storeAsEntity.handleIHElimitations");
        // Before storing, each non-private resource in CREATE mode gets handleIHElimitations;
        // UPDATE-mode and private resources skip this step.
        log.debug ("container size:"+container.size());
        for (Map.Entry<String, BaseFHIRResource<?>> entry: container.entrySet())
        { BaseFHIRResource<?>   value         = entry.getValue();
          if (value.isPrivateResource () || value.getStoreMode() != StoreMode.CREATE)
                continue;
                
               //handle IHE limitation for metadata
               value.handleIHElimitations (fetcher, log);
      }
    }
    finally
    { log.stopActPart   ();
    }  
        
          
       
    //1. first ListResource
    //2. second DocumentReference
    //3. third DocumentManifest
    log.startPart   (getClass(),"storeAsEntity use transaction bundle:"+fetcher.hasTransaction());
    // Two passes inside one transaction: the first stores resources without relations, the second
    // those with relations, and each pass goes ListResource, DocumentReference, DocumentManifest.
    // Example: a folder without relations and a manifest pointing at documents; the folder is
    // written in the first pass, the manifest in the second.
    try //finally
    {   fetcher.startTransaction (log); //Start transaction to bundle the creation
        //first the resources without relations, then those with relations
        boolean checkRefernces = true;
        // checkRefernces true skips resources that have relations.
        _storeAsEntity (container, fetcher, log, checkRefernces);
        { //commit if a transaction is currently active
          checkRefernces = false;
          // checkRefernces false skips resources without relations, so each resource of the three
          // types is persisted in exactly one pass.
          _storeAsEntity (container, fetcher, log, checkRefernces);
          _handleTransactionResponse (fetcher, log);
        }
    }
    finally //finally
    { log.stopActPart  ();
    }
  }
  
  
  /**
   * A resource is persisted only when its type matches the current block and hasRelations equals
   * the negation of checkRefernces. Resources of other types are not persisted by this method, and
   * the order of the three blocks fixes the write order within a pass.
   */
  private void            _storeAsEntity (MyFHIRContainer container, PersistanceEngine fetcher, STL log, boolean checkRefernces) throws Exception
  { log.startPart   (getClass(),"store ListResource with checkRefernces:"+checkRefernces);
    try //finally
    {    for (Map.Entry<String, BaseFHIRResource<?>> entry: container.entrySet())
         { BaseFHIRResource<?>            value = entry.getValue();
           // hasRelations may be evaluated twice per entry, once per side of the condition.
           if (value.getResourceType () != ResourceType.ListResource || (checkRefernces && value.hasRelations (log)) || (checkRefernces == false && value.hasRelations (log) == false))
                  continue;
           fetcher.persistResource (value, log);
         }
    }
    finally //finally
    { log.stopActPart   ();
    }
    
    // Same filter as the ListResource block, applied to DocumentReference.
    log.startPart   (getClass(),"store DocumentReference with checkRefernces:"+checkRefernces);
    try //finally
    {    for (Map.Entry<String, BaseFHIRResource<?>> entry: container.entrySet())
         { BaseFHIRResource<?>            value = entry.getValue();
           if (value.getResourceType () != ResourceType.DocumentReference || (checkRefernces && value.hasRelations (log)) || (checkRefernces == false && value.hasRelations (log) == false))
                  continue;
           fetcher.persistResource (value, log);
         }
    }
    finally //finally
    { log.stopActPart   ();
    }
    
    // Same filter again for DocumentManifest, the last type written in each pass.
    log.startPart   (getClass(),"store DocumentManifest with checkRefernces:"+checkRefernces);
    try //finally
    {    for (Map.Entry<String, BaseFHIRResource<?>> entry: container.entrySet())
         { BaseFHIRResource<?>            value = entry.getValue();
           if (value.getResourceType () != ResourceType.DocumentManifest || (checkRefernces && value.hasRelations (log)) || (checkRefernces == false && value.hasRelations (log) == false))
                  continue;
           fetcher.persistResource (value, log);
         }
    }
    finally //finally
    { log.stopActPart   ();
    }
  }
  
  
  //Commit the transaction if one is active
  private void       _handleTransactionResponse (PersistanceEngine fetcher, STL log) throws Exception
  { log.startPart      (getClass(),"_handleTransactionResponse");
    // If the engine reports no active transaction, nothing is submitted here and the method only
    // logs its part.
    try
    {    if (fetcher.isTransactionActive() == false) 
              return;
        
        fetcher.submitTransaction (log); 
    }
    finally 
    { log.stopActPart ();
    }
  }
}
