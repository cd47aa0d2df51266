/*
 * Groups a flat list of document rows into a tree of virtual folder rows, following a configured
 * result group. build walks the group's top-level items and tests every document row against each
 * one through doesMatch. doesMatch reads the document's reference ids, finds or creates the folder
 * row for the matching value, recurses into nested items and files the document under a folder.
 * Matched rows then leave the caller's flat list, except documents of folders left with at most
 * one document, when the group disallows single-document folders. Folder rows and their
 * FolderClientDto objects are changed in place as documents arrive.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter;

import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultGroup;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultGroupItem;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.VirtualFolderTableRow;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DocumentSearchGroupBuilder 
{
	private DocumentSearchModuleBase moduleConfig = null;
	
	public DocumentSearchGroupBuilder(DocumentSearchModuleBase moduleConfig)
	{
		this.moduleConfig = moduleConfig;
	}
	
	/**
	 * Returns null if either argument is null. Otherwise documentTableRows is changed in place:
	 * rows filed into a kept folder are removed, leaving only ungrouped documents.
	 */
	public List<VirtualFolderTableRow> build(final DocumentSearchResultGroup documentSearchResultGroup, List<DocumentTableRow> documentTableRows) throws Exception
	{
		if(documentSearchResultGroup != null && documentTableRows != null)
		{
			List<VirtualFolderTableRow> virtualFolderList = new ArrayList<VirtualFolderTableRow>();
			
			List<DocumentSearchResultGroupItem> documentSearchResultGroupItemList = documentSearchResultGroup.getDocumentSearchResultGroupItems();
			
			for(DocumentSearchResultGroupItem documentSearchResultGroupItem : documentSearchResultGroupItemList)
			{
				// Matches are removed only after the iterator loop ends, because removing from
				// documentTableRows while iterating it would break the iterator on standard lists.
				List<DocumentTableRow> documentsToRemove = new ArrayList<DocumentTableRow>();
				
				Iterator<DocumentTableRow> ittr = documentTableRows.iterator();
				
				DocumentTableRow documentTableRow = null;
				
				while(ittr.hasNext())
				{
					documentTableRow = ittr.next();
					
					// At top level the shared folder list is passed so that new folders join it,
					// and there is no parent folder.
					boolean isMatch = doesMatch(documentSearchResultGroupItem, documentTableRow, virtualFolderList, null);
					if (isMatch)
					{
						documentsToRemove.add(documentTableRow);	
					}
				}
				
				// documents of folders holding at most one document stay in the flat list
				List<DocumentClientDto> dontRemove = new ArrayList<DocumentClientDto>();
				// The pruning scans the whole accumulated folder list, so folders built for
				// earlier group items are checked again on every pass. Counts include subfolders:
				// one document of its own plus one in a subfolder counts 2 and is kept.
				if(!documentSearchResultGroup.singleDocumentFolder())
				{
					List<VirtualFolderTableRow> foldersToRemove = new ArrayList<VirtualFolderTableRow>();
					
					for(VirtualFolderTableRow virtualFolderTableRow : virtualFolderList)
					{
						int count = documentCount(virtualFolderTableRow);
						
						if(count <= 1)
						{
							foldersToRemove.add(virtualFolderTableRow);
							dontRemove.add(getSingleDocument(virtualFolderTableRow));
						}
					}
					
					for(VirtualFolderTableRow folderToRemove : foldersToRemove)
					{
						virtualFolderList.remove(folderToRemove);
					}
				}
					
				// A row whose UUID matches a pruned folder's document stays in the flat list with
				// its indentation cleared; any other matched row is removed.
				for(DocumentTableRow objToRemove : documentsToRemove)
				{
					boolean found = false;
					
					for(DocumentClientDto document : dontRemove)
					{
						DocumentClientDto tempDocument = (DocumentClientDto) objToRemove.getDto();
						if(tempDocument.getUUID().equals(document.getUUID()))
						{
							objToRemove.setSpacer(null);
							found = true;
						}
					}
					
					if(!found)
					{
						documentTableRows.remove(objToRemove);
					}
				}
			}
			return virtualFolderList;
		}
		return null;
	}
	
	/**
	 * Sums the documents of the folder and, recursively, of its subfolders; a null list adds
	 * nothing.
	 */
	private int documentCount(VirtualFolderTableRow virtualFolderTableRow)
	{
		int count = 0;
		
		if(((FolderClientDto)virtualFolderTableRow.getDto()).getDocuments() != null)
		{
			count = ((FolderClientDto)virtualFolderTableRow.getDto()).getDocuments().size();
		}
		
		
		if(virtualFolderTableRow.getSubFolderList() != null)
		{
			for(VirtualFolderTableRow subFolder : virtualFolderTableRow.getSubFolderList())
			{
				count += documentCount(subFolder);
			}
		}
		
		return count;
	}
	
	/**
	 * Returns the first entry of the folder's own documents when it holds document rows. Otherwise
	 * it returns what its first subfolder yields, since the loop returns on its first pass, or
	 * null if there is none.
	 */
	private DocumentClientDto getSingleDocument(VirtualFolderTableRow virtualFolderTableRow)
	{
		if(virtualFolderTableRow.getDocumentTableRows() != null && virtualFolderTableRow.getDocumentTableRows().size() != 0)
		{
			return ((FolderClientDto)virtualFolderTableRow.getDto()).getDocuments().get(0);
		}
		else
		{
			if(virtualFolderTableRow.getSubFolderList() != null)
			{
				Iterator<VirtualFolderTableRow> ittr = virtualFolderTableRow.getSubFolderList().iterator();
				while(ittr.hasNext())
				{
					VirtualFolderTableRow tmp = ittr.next();
					return getSingleDocument(tmp);	
				}
			}
			return null;
		}
	}
	
	/**
	 * Returns true when some reference id matches the item, filing the document as a side effect.
	 * Top-level calls pass the folder list and no parent; recursive calls pass a null list and the
	 * enclosing item's folder.
	 */
	private boolean doesMatch(DocumentSearchResultGroupItem documentSearchResultGroupItem, DocumentTableRow documentTableRow, List<VirtualFolderTableRow> virtualFolderTableRows, VirtualFolderTableRow virtualParentFolderTableRow) throws Exception
	{
		String cxi5 = documentSearchResultGroupItem.getCXi5();
		
		DocumentClientDto document = (DocumentClientDto) documentTableRow.getDto();
		
		List<String> referenceIdList = document.getReferenceIdList();
		if(referenceIdList != null)
		{
			Iterator<String> referenceIdIttr = referenceIdList.iterator();
			while(referenceIdIttr.hasNext())
			{
				String referenceId = referenceIdIttr.next();
				
				// reference ids are '^'-separated; the fifth component is matched against the group item
				String[] referenceIdParts = referenceId.split("\\^");
				
				// For items that are not CXi1 groups, the first component is replaced by the
				// item's CXi1 value, or by an empty string when that is null or empty.
				if (!documentSearchResultGroupItem.isCXi1Group())
				{
					if (documentSearchResultGroupItem.getCXi1Value() != null
							&& !documentSearchResultGroupItem.getCXi1Value().isEmpty())
					{
						referenceIdParts[0] = documentSearchResultGroupItem.getCXi1Value();
					}
					else
					{
						referenceIdParts[0] = "";
					}
				}
				
				// String.split drops trailing empty strings, so "A^B^C^D^E" gives five parts and
				// matches a cxi5 of "E", giving folder id "A:E". "A^B^C^D^" gives four parts and
				// never matches.
				if(referenceIdParts.length >= 5 && referenceIdParts[4].equals(cxi5))
				{
					VirtualFolderTableRow virtualFolderTableRow = null;
					if(virtualFolderTableRows != null)
					{
						Iterator<VirtualFolderTableRow> ittr = virtualFolderTableRows.iterator();
						while(ittr.hasNext())
						{
							VirtualFolderTableRow tempVirtualFolderTableRow = ittr.next();
							
							if(tempVirtualFolderTableRow.getID().equals(referenceIdParts[0] + ":" + referenceIdParts[4]))
							{
								virtualFolderTableRow = tempVirtualFolderTableRow;
								
								FolderClientDto folderClientDto = (FolderClientDto) virtualFolderTableRow.getDto();
								
								Date folderDate = DateTimeFormater.convertUTCtoClientTime(folderClientDto.getLastUpdateTime());
								Date documentDate = DateTimeFormater.convertUTCtoClientTime(document.getCreationTime());
								
								// The folder date moves forward only: it takes the document's
								// creation time when that is strictly later in client time.
								if(documentDate.after(folderDate))
								{
									folderClientDto.setLastUpdateTime(document.getCreationTime());
									tempVirtualFolderTableRow.update();
								}
							}
						}
					}
					
					int index = 0;
					
					VirtualFolderTableRow newVirtualFolderTableRow = null;
					
					// Recursive calls pass a null list, so they always reach this branch. A new
					// folder is named after the first component and dated by this document.
					if(virtualFolderTableRow == null)
					{
						FolderClientDto folderClientDto = new FolderClientDto();
						
						folderClientDto.setName(referenceIdParts[0]);
						folderClientDto.setLastUpdateTime(document.getCreationTime());
						
						folderClientDto.setDocuments(new ArrayList<DocumentClientDto>());
						
						if(virtualParentFolderTableRow != null)
						{
							// A top-level folder gets index 0, and each subfolder its parent's
							// index plus one.
							index = virtualParentFolderTableRow.getIndex() + 1;
						}
						
						newVirtualFolderTableRow = new VirtualFolderTableRow(index, referenceIdParts[0] + ":" + referenceIdParts[4], documentSearchResultGroupItem, moduleConfig, folderClientDto);
						
						if(virtualFolderTableRows != null)
						{
							virtualFolderTableRows.add(newVirtualFolderTableRow);
						}
					}
					
					// The new row is attached only if the parent has no subfolder with the same
					// id; otherwise the existing one is reused and the new row is dropped.
					if(virtualParentFolderTableRow != null && newVirtualFolderTableRow != null)
					{
						List<VirtualFolderTableRow> subVirtualFolderList = virtualParentFolderTableRow.getSubFolderList();
						
						if(subVirtualFolderList != null)
						{
							Iterator<VirtualFolderTableRow> ittr = subVirtualFolderList.iterator();
							while(ittr.hasNext())
							{
								VirtualFolderTableRow tempTempVirtualFolderTableRow = ittr.next();
								if(tempTempVirtualFolderTableRow.getID().equals(newVirtualFolderTableRow.getID()))
								{
									virtualFolderTableRow = tempTempVirtualFolderTableRow;
								}
							}
						}
						
						if(virtualFolderTableRow == null)
						{
							virtualParentFolderTableRow.getSubFolderList().add(newVirtualFolderTableRow);
						}
						
						FolderClientDto folderClientDto = (FolderClientDto) virtualParentFolderTableRow.getDto();
						
						Date folderDate = DateTimeFormater.convertUTCtoClientTime(folderClientDto.getLastUpdateTime());
						Date documentDate = DateTimeFormater.convertUTCtoClientTime(document.getCreationTime());
						
						if(documentDate.after(folderDate))
						{
							folderClientDto.setLastUpdateTime(document.getCreationTime());
							virtualParentFolderTableRow.update();
						}
					}
					
					boolean subMatch = false;
					
					// The folder found or created here becomes the parent for every sub-item;
					// subMatch records whether any of them filed the document.
					if(documentSearchResultGroupItem.getDocumentSearchResultGroupItems() != null)
					{
						if(virtualFolderTableRow != null)
						{
							virtualParentFolderTableRow = virtualFolderTableRow;
						}
						else if(newVirtualFolderTableRow != null)
						{
							virtualParentFolderTableRow = newVirtualFolderTableRow;
						}
						
						Iterator<DocumentSearchResultGroupItem> ittr = documentSearchResultGroupItem.getDocumentSearchResultGroupItems().iterator();
						
						while(ittr.hasNext())
						{
							DocumentSearchResultGroupItem subDocumentSearchResultGroupItem = ittr.next();
							boolean subMatchTmp = doesMatch(subDocumentSearchResultGroupItem, documentTableRow, null, virtualParentFolderTableRow);
							
							subMatch = subMatchTmp || subMatch;
						}
						
					}
					
					// The document goes to virtualParentFolderTableRow: the folder chosen above
					// when there were nested items, otherwise the parent passed in.
					if(!subMatch)
					{
						FolderClientDto folderClientDto = (FolderClientDto) virtualParentFolderTableRow.getDto();
						if(folderClientDto.getDocuments() == null)
						{
							folderClientDto.setDocuments(new ArrayList<DocumentClientDto>());
						}
						folderClientDto.getDocuments().add(document);
						
						virtualParentFolderTableRow.addDocumentTableRow(documentTableRow);
						
						// Indents one level below the folder, so a document under a top-level
						// folder (index 0) gets spacer 1.
						documentTableRow.setSpacer(virtualParentFolderTableRow.getIndex() + 1);
						
						virtualParentFolderTableRow.update();
					}
				
					// Returning here means a document's later reference ids are never examined
					// once one matches.
					return true;
				}
			}
		}
		return false;
	}
}
