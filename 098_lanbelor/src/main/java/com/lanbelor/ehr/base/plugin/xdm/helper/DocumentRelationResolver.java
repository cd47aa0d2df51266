/*
 * Static helpers that collect related documents from XDS client DTOs by walking their version
 * chains. Folder documents and non-signature child documents are gathered first from the given
 * object and then from each earlier version in turn, so the result can hold entries of several
 * versions and nothing is de-duplicated. Signature children, recognised by a parent relationship
 * containing "signs", are handled separately and only on the given document itself. Null input
 * yields an empty list or false rather than an exception.
 */
package com.lanbelor.ehr.base.plugin.xdm.helper;

import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.ArrayList;
import java.util.List;

public class DocumentRelationResolver 
{	
	/**
	 * Returns a new list, which is empty for a null folder; a folder with two documents whose
	 * previous version has one yields three entries, current ones first.
	 */
	public static List<DocumentClientDto> resolveFolderDocuments(FolderClientDto folder)
	{
		List<DocumentClientDto> list= new ArrayList<DocumentClientDto>();
		
		if (folder == null) 
		{
			return list;
		}
	
		if (folder.getDocuments() != null && folder.getDocuments().size() != 0)
		{
			List<DocumentClientDto> childs = folder.getDocuments();			
			for (DocumentClientDto child : childs) 
			{
				list.add(child);
			}
		}
		
		FolderClientDto previous = folder.getPreviousVersionFolder();		
		while (previous != null) 
		{
			if (previous.getDocuments() != null && previous.getDocuments().size() != 0)
			{
				List<DocumentClientDto> previous_childs = previous.getDocuments();				
				for (DocumentClientDto previous_child : previous_childs) 
				{
					list.add(previous_child);
				}
			}
			previous = previous.getPreviousVersionFolder();		
		}		
		return list;
	}
	
	
	/**
	 * Collects the child documents of the given document and of every earlier version, leaving out
	 * those whose relationship text contains "signs".
	 */
	public static List<DocumentClientDto> resolveDocumentChilds(DocumentClientDto parent)
	{
		List<DocumentClientDto> list= new ArrayList<DocumentClientDto>();
		if (parent == null) 
		{
			return list;
		}
		if (parent.getChildDocuments() != null && parent.getChildDocuments().size() != 0)
		{
			List<DocumentClientDto> childs = parent.getChildDocuments();			
			for (DocumentClientDto child : childs) 
			{
				// For the current version, a child is kept only when its relationship is set and
				// does not contain "signs", so a null relationship drops it.
				if (child.getParentDocumentRelationShip() != null && !child.getParentDocumentRelationShip().contains("signs")) 
				{
					list.add(child);
				}
			}
		}
		
		DocumentClientDto previous = parent.getPreviousVersionDocument();
		
		while (previous != null) 
		{
			if (previous.getChildDocuments() != null && previous.getChildDocuments().size() != 0)
			{
				List<DocumentClientDto> previous_childs = previous.getChildDocuments();				
				for (DocumentClientDto previous_child : previous_childs) 
				{
					// For earlier versions, a null relationship keeps the child; only text
					// containing "signs" excludes it.
					if (previous_child.getParentDocumentRelationShip() == null || !previous_child.getParentDocumentRelationShip().contains("signs")) 
					{
						list.add(previous_child);
					}
				}
			}
			previous = previous.getPreviousVersionDocument();
		}
		
		return list;
	}
	
	/**
	 * Builds the full list through resolveDocumentChilds just to test it for emptiness, so the
	 * whole version chain is walked.
	 */
	public static boolean hasChildDocuments(DocumentClientDto parent)
	{
		return (DocumentRelationResolver.resolveDocumentChilds(parent).size() != 0);
	}
	

	/**
	 * Looks only at the direct children of this version, not at earlier versions, and stops at the
	 * first child marked "signs".
	 */
	public static boolean hasSignature(DocumentClientDto parent)
	{		
		if (parent == null) 
		{
			return false;
		}
		if (parent.getChildDocuments() != null && parent.getChildDocuments().size() != 0)
		{
			List<DocumentClientDto> childs = parent.getChildDocuments();			
			for (DocumentClientDto child : childs) 
			{
				if (child.getParentDocumentRelationShip() != null && child.getParentDocumentRelationShip().contains("signs")) 
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Uses the same filter as hasSignature but returns every matching direct child, in list order.
	 */
	public static List<DocumentClientDto> getSignature(DocumentClientDto parent)
	{
		List<DocumentClientDto> list= new ArrayList<DocumentClientDto>();
		if (parent == null) 
		{
			return list;
		}
		if (parent.getChildDocuments() != null && parent.getChildDocuments().size() != 0)
		{
			List<DocumentClientDto> childs = parent.getChildDocuments();			
			for (DocumentClientDto child : childs) 
			{
				if (child.getParentDocumentRelationShip() != null && child.getParentDocumentRelationShip().contains("signs")) 
				{
					list.add(child);
				}
			}
		}
		
		return list;
	}
	
}
