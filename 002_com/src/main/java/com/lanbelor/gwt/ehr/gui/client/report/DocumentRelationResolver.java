/*
 * Builds the flat document lists behind a document tree view, filtering documents by the flags and
 * code lists of a ReportListEntryLayout. Folder resolution runs each document of a folder and of
 * all its previous folder versions through one filter, getDocument. Child resolution walks child
 * documents recursively: a filtered-out child drops out of the list, but its own descendants are
 * still examined. The children of earlier versions of the parent are then appended without
 * filtering. resolveAllDocuments applies the same rules to every node of a tree in depth-first
 * pre-order. createLastInFirstOut reverses a linear parent/child chain in place by rewriting the
 * parent, child and relationship fields of each document.
 */
package com.lanbelor.gwt.ehr.gui.client.report;

import com.lanbelor.gwt.ehr.gui.client.report.search.ReportListEntryLayout;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.List;

public class DocumentRelationResolver {
	
	/**
	 * Convenience form that starts from a new empty list.
	 */
	public static List<DocumentClientDto> resolveFolderDocuments(final FolderClientDto folder,
													             final ReportListEntryLayout layout) {
		List<DocumentClientDto> folderDocumentList = new ArrayList<DocumentClientDto>();
		return resolveFolderDocuments(folder, folderDocumentList, layout);
	}
	
	/**
	 * Appends to the given list and returns that same list; documents appear in folder order, the
	 * current folder first and then each earlier version back to the oldest.
	 */
	public static List<DocumentClientDto> resolveFolderDocuments(final FolderClientDto folder,
			                                                     List<DocumentClientDto> folderDocumentList,
			                                                     final ReportListEntryLayout layout) {
		// A null folder returns the list unchanged, so callers can pass an absent folder without a
		// check.
		if(folder == null)
			return folderDocumentList;
		
		/* resolve all the document relations Tree for the actual folder --------------------------------------------------------------------------------------------------------------------------BEGIN */
	    if(folder.getDocuments() != null &&
	       folder.getDocuments().size() != 0) {
	
	        List<DocumentClientDto> folderDocuments = folder.getDocuments();
	        for(DocumentClientDto folderDocument : folderDocuments) {
	            DocumentClientDto document = getDocument(folderDocument, layout);
	            if(document != null)
	            	folderDocumentList.add(document);
	        }
	    }
	    /* resolve all the document relations Tree for the actual folder ----------------------------------------------------------------------------------------------------------------------------END */

	    /* resolve all the document relations Tree for previous folder versions ---------------------------------------------------------------------------------------------------------------BEGIN */
	    FolderClientDto previousFolder = folder.getPreviousVersionFolder();
	    // Follows the previous-version chain until it ends; a chain that loops back on itself
	    // would never finish.
	    if(previousFolder != null) {
	    	while(previousFolder != null) {
	    		if(previousFolder.getDocuments() != null &&
	    		   previousFolder.getDocuments().size() != 0) {
	    			List<DocumentClientDto> previousFolderDocuments = previousFolder.getDocuments();
	    			for(DocumentClientDto previousFolderDocument : previousFolderDocuments) {
	    				DocumentClientDto document = getDocument(previousFolderDocument, layout);
	    				if(document != null)
	    					folderDocumentList.add(document);
	    			}
	    		}
	    		previousFolder = previousFolder.getPreviousVersionFolder();
	    	}
	    }
	    /* resolve all the document relations Tree for previous folder versions -----------------------------------------------------------------------------------------------------------------END */

	    return folderDocumentList;
	}
    
    /**
     * Returns the document when it should be listed and null when it is filtered out; the rules
     * are tried in order, and the first rule that decides ends the check.
     */
    private static DocumentClientDto getDocument(final DocumentClientDto document, final ReportListEntryLayout layout) {
    	// With the ignore flag set, no other rule applies and even remote documents are kept.
    	if(layout.isIgnoreFilterAndVisibility())
            return document;
        else{
            // documents which are not stored in the local repository are not be visible in the document tree
            if(layout.isRemoteObjectFilter() && document.isFlagRemoteDocSet())
                return null;
                      
            // A document with neither a repository unique id nor a home community id skips every
            // remaining rule and is returned as is.
            if((document.getRepositoryUniqueId() != null &&
               document.getRepositoryUniqueId().length() != 0) ||
               (document.getHomeCommunityId() != null &&
               document.getHomeCommunityId().length() != 0)) {
                // The visibility flag only gates the checks below: a document with the flag unset
                // skips them and still reaches the return at the end.
                if(document.isFlagVisibleSet()) {

                    IHEClassificationClientDto documentClassCode  = document.getClassCode();
                    IHEClassificationClientDto documentFormatCode = document.getFormatCode();
                    // signature documents are not listed on their own
                    if(document.getParentDocumentRelationShip() != null &&
                       document.getParentDocumentRelationShip().equals("urn:ihe:iti:2007:AssociationType:signs"))
                        return null;

                    // The format-code filter is consulted only when a class code exists. For
                    // example, a class code whose node representation is in getClassCodeFilter()
                    // returns null whatever the format code is.
                    if(documentClassCode != null ) {
                        if( layout.getClassCodeFilter().contains(documentClassCode.getNodeRepresentation()) ||
                            (documentFormatCode != null && layout.getFormatCodeFilter().contains(documentFormatCode.getNodeRepresentation())) ) {
                            return null;
                        }
                    }
                    
                    // With the unattested info icon on, an attested document (legal authenticator
                    // not blank after trimming) is kept only if attested documents are visible,
                    // and an unattested one is dropped when its class code is in the attestation
                    // filter.
                    if(layout.isUnattestedInfoIcon()) {
                        if(document.getLegalAuthenticator() != null &&
                           document.getLegalAuthenticator().trim().length() != 0) {
                            if(!layout.isAttestedVisible()) {
                                return null;
                            }
                        }else{
                            if(documentClassCode != null){
                                if(layout.getAttestionFilter().contains(documentClassCode.getNodeRepresentation())) {
                                    return null;
                                }
                            }
                        }
                    }
                }
                
                return document;
            }else{
            	return document;
            }
        }
    }
    
	/* get the document relations Tree starting from a single document-------------------------------------------------------------------------------------------------------------------------------BEGIN */
    public static List<DocumentClientDto> resolveDocument(final DocumentClientDto parent,
                                                          final List<DocumentClientDto> visibleDocumentList,
                                                          final ReportListEntryLayout layout) {
        // Adds the parent itself without any filtering, then appends its resolved children; a null
        // parent leaves the list unchanged.
        if(parent == null)
            return visibleDocumentList;
        else
            visibleDocumentList.add(parent);
        return resolveDocumentChilds(parent, visibleDocumentList, layout);
    }
    
    /**
     * Convenience form over a new empty list; the parent itself is never included.
     */
    public static List<DocumentClientDto> resolveDocumentChilds(final DocumentClientDto parent,
    		                                                    final ReportListEntryLayout layout) {
    	List<DocumentClientDto> visibleDocumentList = new ArrayList<DocumentClientDto>();
    	return resolveDocumentChilds(parent, visibleDocumentList, layout);
    }
    
    /**
     * Each child ends up either added itself, in which case its own children are not walked here,
     * or replaced by a recursive walk of its children. Example: child B with child C, where B's
     * class code is in the class filter and C passes every rule, yields [C].
     */
    public static List<DocumentClientDto> resolveDocumentChilds(final DocumentClientDto parent,
                                                                List<DocumentClientDto> visibleDocumentList,
                                                                final ReportListEntryLayout layout) {
        if(parent == null)
            return visibleDocumentList;

        /* walk through the Tree in this version -------------------------------------------------------------------------------------------------------------------------------------------------------BEGIN */
        if(parent.getChildDocuments() != null &&
           parent.getChildDocuments().size() != 0) {
            List<DocumentClientDto> childs = parent.getChildDocuments();
            for(DocumentClientDto child : childs){
                // With the ignore flag, every direct child is added but none is descended into.
                if(layout.isIgnoreFilterAndVisibility())
                    visibleDocumentList.add(child);
                else{
                    // documents which are not stored in the local repository are not be visible in the document tree
                    if(layout.isRemoteObjectFilter() && child.isFlagRemoteDocSet()) {
                        // A remote child is left out, but its children are still resolved in its
                        // place.
                        visibleDocumentList = resolveDocumentChilds(child, visibleDocumentList, layout);
                        continue;
                    }
                    
                    // Children with no repository or home community id, or with the visibility
                    // flag unset, fall through to the recursive walk at the end of the loop
                    // instead of being added.
                    if((child.getRepositoryUniqueId() != null &&
                        child.getRepositoryUniqueId().length() != 0) ||
                        (child.getHomeCommunityId() != null &&
                        child.getHomeCommunityId().length() != 0)) {
                        if(child.isFlagVisibleSet()) {

                            IHEClassificationClientDto documentClassCode  = child.getClassCode();
                            IHEClassificationClientDto documentFormatCode = child.getFormatCode();
                            if(child.getParentDocumentRelationShip() != null &&
                               child.getParentDocumentRelationShip().equals("urn:ihe:iti:2007:AssociationType:signs")){
                            	// A signature child is never listed itself, but anything below it
                            	// is still resolved.
                            	visibleDocumentList = resolveDocumentChilds(child, visibleDocumentList, layout);
                            	continue;
                            }else{
	                            if(documentClassCode != null) {
	                                // Same class-code and format-code test as in getDocument,
	                                // except that a matching child is replaced by its descendants
	                                // rather than dropped with them.
	                                if( layout.getClassCodeFilter().contains(documentClassCode.getNodeRepresentation()) ||
	                                    (documentFormatCode != null && layout.getFormatCodeFilter().contains(documentFormatCode.getNodeRepresentation())) ) {
	                                	visibleDocumentList = resolveDocumentChilds(child, visibleDocumentList, layout);
	                                	continue;
	                                }
	                            }
	                            
	                            // When the info icon is off, a visible child that passed the code
	                            // filters is added directly.
	                            if(layout.isUnattestedInfoIcon()) {
	                                if(child.getLegalAuthenticator() != null &&
	                                   child.getLegalAuthenticator().trim().length() != 0) {
                                        // An attested child is added when attested documents are
                                        // visible; otherwise its children take its place.
                                        if(layout.isAttestedVisible()){
                                            visibleDocumentList.add(child);
                                            continue;
                                        }else{
                                        	visibleDocumentList = resolveDocumentChilds(child, visibleDocumentList, layout);
                                        	continue;
                                        }
	                                }else {
	                                    // An unattested child whose class code is in the
	                                    // attestation filter is replaced by its descendants;
	                                    // otherwise it is added.
	                                    if(documentClassCode != null){
	                                        if(layout.getAttestionFilter().contains(documentClassCode.getNodeRepresentation())) {
	                                        	visibleDocumentList = resolveDocumentChilds(child, visibleDocumentList, layout);
	                                        	continue;
	                                        }
	                                    }
	                                    visibleDocumentList.add(child);
	                                    continue;
	                                }
	                            }else{
                                    visibleDocumentList.add(child);
                                    continue;
	                            }
                            }
                        }
                    }
                    // Reached only by a child that failed the id or visibility checks.
                    visibleDocumentList = resolveDocumentChilds(child, visibleDocumentList, layout);
                }
            }
        }
        /* walk through the Tree in this version ---------------------------------------------------------------------------------------------------------------------------------------------------------END */

        /* walk through the Tree in previous versions --------------------------------------------------------------------------------------------------------------------------------------------------BEGIN */
        DocumentClientDto previousDocument = parent.getPreviousVersionDocument();
        if(previousDocument != null) {
            // Walks every earlier version of the parent, oldest last.
            while(previousDocument != null) {
                if(previousDocument.getChildDocuments() != null &&
                   previousDocument.getChildDocuments().size() != 0) {
                    List<DocumentClientDto> previousChilds = previousDocument.getChildDocuments();
                    for(DocumentClientDto previousChild : previousChilds){
                        // Children of earlier versions are appended directly: none of the layout
                        // rules run on them and their own children are not walked.
                        visibleDocumentList.add(previousChild);
                    }
                }
                previousDocument = previousDocument.getPreviousVersionDocument();
            }
        }
        /* walk through the Tree in previous versions ----------------------------------------------------------------------------------------------------------------------------------------------------END */
        
        return visibleDocumentList;
    }
    /* get the document Tree starting from a single document ----------------------------------------------------------------------------------------------------------------------------------------------END */

	public static List<DocumentClientDto> resolveAllDocuments(final DocumentClientDto parent,
            										          List<DocumentClientDto> documentList,
            										          final ReportListEntryLayout layout) {
        // Pre-order walk: the parent is checked first, then its children recurse through the list
        // overload, and earlier versions are not visited. A null parent returns the list
        // unchanged.
        if(parent == null)
            return documentList;
        else{
            // With the ignore flag every node is added, since the walk below still reaches every
            // descendant.
            if(layout.isIgnoreFilterAndVisibility())
                documentList.add(parent);
            else{
                // documents which are not stored in the local repository are not be visible in the document tree
                if(layout.isRemoteObjectFilter() && parent.isFlagRemoteDocSet()) {
                    // a remote document itself is skipped, its children are still resolved below
                }else{
                    // Unlike getDocument, a document without a repository or home community id, or
                    // with the visibility flag unset, is left out here.
                    if((parent.getRepositoryUniqueId() != null &&
                       parent.getRepositoryUniqueId().length() != 0) ||
                       (parent.getHomeCommunityId() != null &&
                       parent.getHomeCommunityId().length() != 0)) {
                        if(parent.isFlagVisibleSet()) {

                            IHEClassificationClientDto documentClassCode  = parent.getClassCode();
                            IHEClassificationClientDto documentFormatCode = parent.getFormatCode();
                            // Signature documents are excluded; the exclusion applies only to the
                            // signature node, and the walk still continues into its children.
                            if(parent.getParentDocumentRelationShip() == null ||
                               !parent.getParentDocumentRelationShip().equals("urn:ihe:iti:2007:AssociationType:signs")){
                                // Passes when there is no class code, or when neither the class
                                // code nor the format code is in its filter; a format code alone
                                // is not checked without a class code.
                                if(documentClassCode == null ||
                                  (!layout.getClassCodeFilter().contains(documentClassCode.getNodeRepresentation()) &&
                                   (documentFormatCode == null || !layout.getFormatCodeFilter().contains(documentFormatCode.getNodeRepresentation())))) {
                                    
                                    // Same attestation rule as getDocument: attested documents
                                    // need isAttestedVisible(), and unattested ones must have no
                                    // class code or a class code outside the attestation filter.
                                    if(layout.isUnattestedInfoIcon()) {
                                        if(parent.getLegalAuthenticator() != null &&
                                           parent.getLegalAuthenticator().trim().length() != 0) {
                                            if(layout.isAttestedVisible()){
                                                documentList.add(parent);
                                            }
                                        }else {
                                            if(documentClassCode == null ||
                                               !layout.getAttestionFilter().contains(documentClassCode.getNodeRepresentation())){
                                                documentList.add(parent);
                                            }
                                        }
                                    }else{
                                        documentList.add(parent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Runs for every non-null parent, whether or not the parent itself was added.
            return resolveAllDocuments(parent.getChildDocuments(), documentList, layout);
        }
    }
    
    /**
     * Resolves each child in order into the shared list and returns that list; a null or empty
     * child list returns it unchanged.
     */
    public static List<DocumentClientDto> resolveAllDocuments(final List<DocumentClientDto> childs, List<DocumentClientDto> documentList, final ReportListEntryLayout layout) {
        if(childs != null &&
           childs.size() != 0) {
            for(DocumentClientDto child : childs) {
                resolveAllDocuments(child, documentList, layout);
            }
        }
        return documentList;
    }
    
    /**
     * Builds the full child list only to test emptiness, so a child hidden by the filters still
     * counts when one of its descendants, or any child of an earlier version, would be listed.
     */
    public static boolean hasChildDocuments(final DocumentClientDto parent, final ReportListEntryLayout layout) {
    	if(resolveDocumentChilds(parent, layout).size() == 0)
    		return false;
    	else
    		return true;
    }
    
	/**
	 * Checks only direct children, for a relationship exactly equal to the signs association type.
	 */
	public static boolean hasSignature(final DocumentClientDto parent) {
		if(parent == null)
			return false;
		else{
	        if(parent.getChildDocuments() != null &&
	           parent.getChildDocuments().size() != 0) {
	            List<DocumentClientDto> childs = parent.getChildDocuments();
	            for(DocumentClientDto child : childs){
	                if(child.getParentDocumentRelationShip() != null &&
		               child.getParentDocumentRelationShip().equals("urn:ihe:iti:2007:AssociationType:signs")){
	                    return true;
	                }
	            }
	        }
		}
		return false;
	}
	
	/**
	 * Collects the direct children whose relationship contains the signs association type; this
	 * uses contains, where hasSignature uses equals. A null parent yields an empty list.
	 */
	public static List<DocumentClientDto> getSignature(final DocumentClientDto parent) {
		List<DocumentClientDto> list = new ArrayList<DocumentClientDto>();
		if(parent == null)
			return list;
		else{
	        if(parent.getChildDocuments() != null &&
	           parent.getChildDocuments().size() != 0) {
	            List<DocumentClientDto> childs = parent.getChildDocuments();
	            for(DocumentClientDto child : childs){
	                if(child.getParentDocumentRelationShip() != null &&
		               child.getParentDocumentRelationShip().contains("urn:ihe:iti:2007:AssociationType:signs")){
	                    list.add(child);
	                }
	            }
	        }
		}
		return list;
	}
	
	/** Create a document relation structure like a stack */
	public static DocumentClientDto createLastInFirstOut(final DocumentClientDto rootDocument) {
		// A lone document and a branched tree are both returned untouched; only a linear chain is
		// reversed.
		if(isSingleDocument(rootDocument)) {
			return rootDocument;
		}else{
			// Both checks read rootDocument before lifo, so a null root throws
			// NullPointerException.
			if(!isLinearStructure(rootDocument))
				return rootDocument;
			else{
				DocumentClientDto top = lifo(rootDocument);
				// lifo returns the original root, which now sits at the bottom; following the new
				// parent links upward reaches the new top. Example: A→B→C becomes C→B→A and C is
				// returned.
				while(top.getParentDocument() != null)
					top = top.getParentDocument();
				return top;
			}
		}
	}
	
	/** Check the document context of a document.
	 *  Returns true if the document is alone */ 
	private static boolean isSingleDocument(final DocumentClientDto document) {
		// A document with a parent is not single even when it has no children.
		DocumentClientDto parent     = document.getParentDocument();
		List<DocumentClientDto> childs = document.getChildDocuments();

		if(parent == null && (childs == null || childs.size() == 0))
			return true;
		return false;
	}
	
	/** Check for a linear structure of the document relation Tree.
	 *  If the document is the end of a document linear relation Tree returns true*/ 
	private static boolean isLinearStructure(final DocumentClientDto rootDocument) {
		// Follows only the first child downward; a null or empty child list ends the chain as
		// linear, and any node with two or more children makes the answer false.
		List<DocumentClientDto> childs = rootDocument.getChildDocuments();
		if(childs != null) {
			if(childs.size() > 1) {
				// there is document braching
				return false;
			}else{
				if(childs.size() == 0) {
					// this is the last child to a given document branch
					return true;
				}else
					return isLinearStructure(childs.get(0));
			}
		}else
			return true;
	}

	/** Create this document relations like a stack */
	private static DocumentClientDto lifo(final DocumentClientDto document) {
		// Recursively reverses the chain below document: each document becomes the child of its
		// former child and takes over the relationship that child had with it. The return value is
		// always the document passed in.
		List<DocumentClientDto> childs = document.getChildDocuments();

		// check if this is the last child of an relation structure
		if(childs == null || childs.size() == 0) {
            // create a new childs ArrayList
			document.setChildDocuments(new ArrayList<DocumentClientDto>());

			// for this child no parent is available
			document.setParentDocument(null);
            // The old tail becomes the new top, so its parent fields are cleared and it gets a
            // fresh child list for the caller to fill.
            document.setParentDocumentId(null);
			document.setParentDocumentRelationShip(null);
			return document;
		}else{
			// this is no signature relation
			if(childs.get(0).getParentDocumentRelationShip() == null ||
			  !childs.get(0).getParentDocumentRelationShip().contains("urn:ihe:iti:2007:AssociationType:signs")) {
                // create a new childs ArrayList
				document.setChildDocuments(new ArrayList<DocumentClientDto>());

				// set the head of this child as parent
				document.setParentDocument(childs.get(0));
	            // Copies the child's own parentDocumentId value onto this document.
	            document.setParentDocumentId(childs.get(0).getParentDocumentId());
				
	            // set the relation between the two documents
	            // the relationship type could be empty if the document is a new version
	            // in this case search through the whole version hierarchy for a relationship type
				String relationShip = childs.get(0).getParentDocumentRelationShip();
				// Only when the child's relationship is null or empty: the child's version chain
				// is searched, newest first, for the first non-empty relationship; if none is
				// found, the value stays null or empty.
				if(relationShip == null || relationShip.length() == 0) {
		            DocumentClientDto previousVersion = childs.get(0).getPreviousVersionDocument();
		            while(previousVersion != null) {
		                relationShip = previousVersion.getParentDocumentRelationShip();
		                if(relationShip == null || relationShip.length() == 0)
		                	previousVersion = previousVersion.getPreviousVersionDocument();
		                else
		                	break;
		            }
				}
				// Example: for A→B, where B was linked to A with relationship R, A now has parent
				// B and relationship R.
				document.setParentDocumentRelationShip(relationShip);

				// The recursive call must run after this document's child list has been replaced,
				// so that the caller's later add lands on a fresh list.
				DocumentClientDto child = lifo(childs.get(0));
				// The reversed child now takes this document as its child, completing the flipped
				// link.
				child.getChildDocuments().add(document);
			}else{
				// a signature stays below its document, which becomes the top of the stack
				document.setParentDocument(null);
				// When the only child is a signature, the child list is kept, so the signature
				// stays beneath this document, and the parent links are cleared; a caller one
				// level up then appends its own document after the signature.
				document.setParentDocumentId(null);
				document.setParentDocumentRelationShip(null);
			}
		}
		return document;
	}
}
