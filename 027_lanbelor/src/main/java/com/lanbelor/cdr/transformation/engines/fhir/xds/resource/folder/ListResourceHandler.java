/*
 * Builds and maintains FHIR List resources that represent XDS folders. writeFolder creates the
 * List from a parsed folder through the definition's write methods and wraps it for storage. The
 * other methods manage folder membership: each List entry's item references a document and carries
 * the association UUID. They add entries without duplicates, find or remove them by document id or
 * association UUID, and extract the associations they record. Merging copies the entries and bumps
 * the version from the source resource.
 */
package com.lanbelor.cdr.transformation.engines.fhir.xds.resource.folder;

import com.lanbelor.cdr.transformation.engines.fhir.xds.base.StoreMode;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.AssocResource;
import com.lanbelor.cdr.transformation.engines.fhir.xds.resource.association.MyAssoc;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsFolder;

import java.util.ArrayList;
import java.util.List;

import org.hl7.fhir.dstu3.model.IdType;
import org.hl7.fhir.dstu3.model.Identifier;
import org.hl7.fhir.dstu3.model.ListResource;
import org.hl7.fhir.dstu3.model.Reference;

public class ListResourceHandler extends ListResourceDefinition{

	
		
	public String getEbxmlUUID(ListResource folder) {
        return readUUID(folder);
    }

	public void setStatus(ListResource folder, String code) {
		setFhirStatus(folder,code);
	}
	
	
	public void mergeFolder(ListResource sourceFolder,ListResource targetFolder, STL log){
		moveFolderEntries(sourceFolder,targetFolder);
		// Entries are moved before the version is set; the new version is derived from the source,
		// not from the target.
		setNewVersion(sourceFolder,targetFolder,log);
	}
	
	public void setNewVersion(ListResource sourceFolder,ListResource targetFolder, STL log){
		String version = sourceFolder.getMeta().getVersionId();
		// Integer.parseInt throws on a missing or non-numeric versionId. For example "3" on the
		// source gives "4" on the target's id.
		int vers = Integer.parseInt(version);
		version = "" + (vers +1);
		log.debug("Folder setNewVersion: set:" + version + " i:" + vers);
		IdType id = targetFolder.getIdElement().withVersion(version);
		targetFolder.setId(id);
	}
	
	public void moveFolderEntries(ListResource sourceFolder,ListResource targetFolder){
		targetFolder.setEntry(sourceFolder.getEntry());
	}
	
	public MyAssoc  extractAssociationExtension(ListResource folder,  IdType docUUID, STL log ) throws Exception{
		// Documents are matched on the id part alone, so "DocumentReference/abc/_history/2"
		// matches a document id "abc". Only the first match is returned, and null when none
		// matches.
		for (ListResource.ListEntryComponent entry : folder.getEntry()){
			Reference target = entry.getItem();
			String refeid = target.getReferenceElement().getIdPart();
			log.debug("_relatesToExists: id to check: " + docUUID.getIdPart() + " contained:" + refeid);
			if (docUUID.getIdPart().equals(refeid)) {
				MyAssoc assoc = readRelation(target);
				String sourceEbxmlUUID = getEbxmlUUID(folder);
				assoc.setSourceEbxmlUUID(sourceEbxmlUUID);
				return assoc;
			}					
		}
		return null;
	}
	
	private boolean _relatesToExists(ListResource folder, IdType docResourceID, STL log ){
		for (ListResource.ListEntryComponent entry : folder.getEntry()){
			Reference target = entry.getItem();
			String refeid = target.getReferenceElement().getIdPart();
			log.debug("_relatesToExists: id to check: " + docResourceID.getIdPart()  + " contained:" + refeid);
			if (docResourceID.getIdPart().equals(refeid)) {
				return true;
			}					
		}
		return false;
	}
	
	
    /**
     * Search paths used to find folders by the document an entry points to, by association UUID,
     * and by identifier type.
     */
    public static String getPathForAssocTargetReference(){
    	return "entry.item.reference";
    }

    public static String getPathForAssocUUID(){
    	return "assoc";
    }

    public static String getPathForAssocUUIDSystem(){
    	return "identifier.type.coding.code";
    }    

    public ListResource.ListEntryComponent removeReferenceByAssocUUID(ListResource folder, String assocUUID, STL log){
    	// The association's identifier is dropped first, through the inherited list overload, and
    	// then the entry whose item identifier equals the UUID is removed.
    	folder.setIdentifier(removeReferenceByAssocUUID(folder.getIdentifier(),assocUUID, log));
        for (ListResource.ListEntryComponent entry : folder.getEntry()){
                Reference target = entry.getItem();
                Identifier identi = target.getIdentifier();
                String id = identi.getValue();
                if (!assocUUID.equals(id))
                        continue;
                // Removing inside the for-each is safe only because the method returns right away,
                // before the iterator advances.
                boolean res = folder.getEntry().remove(entry);
    			log.debug("removeRelationByAssocUUID: " + id + " -> " + assocUUID + " res:" + res);
                return entry;
        }
        return null;
    }

    
    
    
	
	public List<MyAssoc> extractAssociationExtension(ListResource folder, STL log) throws Exception{
		List<MyAssoc> list = new ArrayList<MyAssoc>();
		for (ListResource.ListEntryComponent entry : folder.getEntry()){
			Reference target = entry.getItem();
			MyAssoc assoc = readRelation(target);
			// Every association gets this folder's entry UUID as its source, whatever the target
			// is.
			String sourceEbxmlUUID = getEbxmlUUID(folder);
			assoc.setSourceEbxmlUUID(sourceEbxmlUUID);
			list.add(assoc);
		}
		return list;
	}	
	
	

    public boolean hasRelations(ListResource folder, STL log) throws Exception{
    	return !folder.getEntry().isEmpty();
    }
	
	
    public void addDocRelatesToFolder(ListResource folder,
    		IdType docResourceID , AssocResource assoc, STL log, boolean addAssocExtension) throws Exception {
    	// This prevents a second entry for the same document, for example when an association is
    	// submitted again.
    	if (_relatesToExists(folder, docResourceID, log)){
    		log.debug("addDocRelatesToFolder already exists for docResourceID:" + docResourceID);
    		return;
    	}
    	log.debug("addDocRelatesToFolder");
    	Reference target = folder.addEntry().getItem();
    	// The association UUID is written both into the folder identifiers and onto the new
    	// entry's item, which is what removeReferenceByAssocUUID later looks up.
    	writeRelation(folder.getIdentifier(),target,assoc.getEbxmlUUID(),docResourceID,assoc.getAssocExtension());
    }
	
	
	public ListResourceFhirResource writeFolder(
            XdsFolder folder,
            STL log            
             ) throws Exception {
		ListResource list =  _writeFolder(folder);
		// The wrapper holds the same List object, so the ebXML bytes added afterwards are visible
		// through it.
		ListResourceFhirResource myfhir = new ListResourceFhirResource(list, StoreMode.CREATE, log); 
		writeEbxmlElementAsByteA(folder,list);
		return myfhir;
	}

	
	private ListResource _writeFolder(
            XdsFolder folder
			) throws Exception {
		ListResource listr = new ListResource();
        String lid = (String) folder.getLid().value();
        String id = (String) folder.getId().value();
		// An empty or missing LID falls back to the entry id; any other LID must equal it, so only
		// first versions of folders are accepted here.
		if ((lid == null) || (lid.length() == 0))
			lid = id;
		if (!lid.equals(id))
			throw new Exception("ID not equal LID !");
		writeFhirUUID(listr,id);
		writeFhirLID(listr,lid);
		writeFhirUniqueID(folder,listr);
		writeFhirPatId(folder,listr);
		writeFhirCodeList(folder,listr);
		writeFhirLastUpdateTime(folder,listr);
		writeFhirFolderStatus(folder,listr);
		writeFhirName(folder,listr);
		writeFhirDescription(folder,listr);
		// Folders are always created in WORKING mode because their entries change as documents are
		// added or removed.
		listr.setMode(ListResource.ListMode.WORKING);
		return listr;
	}
	
	

	
	
}
