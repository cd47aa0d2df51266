package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.resources.ResourcesDocumentTree;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The DocumentTree is the tree widget for the xds viewer.
 * It shows the patients and their documents and folders.
 * 
 */
public class DocumentTree extends Tree {

	// The global resource bundle
	protected static ResourcesDocumentTree resources = GWT.create( ResourcesDocumentTree.class );

	/** All tree items with an uuid stored in this map, to get them fast */
	protected HashMap<String, TreeItem> uuidToTreeItem = new HashMap<String, TreeItem>();

	protected boolean isEnabled = true;

	public DocumentTree() {

		// The style sheet is injected before its class name is applied, so the tree's styles are
		// present when it is first shown.
		resources.gss().ensureInjected();
		addStyleName( resources.gss().documentTree() );
	}


	/**
	 * @param patientContents All patients (their ids) and their content,
	 *        found by xds, to show them in the tree.
	 */
	public void buildTree( Map<String, PatientContentClientDto> patientContents ) {

		GWT.log("DocumentTree-buildTree with map");
		// The overridden clear() also empties uuidToTreeItem, so no lookups point to items from an
		// earlier build.
		clear();
		
		// There are all tree items of the patient category
		List<TreeItem> patientTreeItems = new ArrayList<TreeItem>();
		
		if( patientContents != null && !patientContents.isEmpty() ) {
			// Fill the tree with data
			for( Iterator<Map.Entry<String, PatientContentClientDto>> currentIterator = patientContents.entrySet().iterator(); currentIterator.hasNext(); ) {
				
				// The key of the map is the id of the patient
				// The value of the map is its content
				String patientId = null;
				PatientContentClientDto patientContent = null;
				
				// Get the map entry
				Map.Entry<String, PatientContentClientDto> currentEntry = currentIterator.next();
				if( currentEntry != null ) {
									
					patientId = currentEntry.getKey();
					patientContent = currentEntry.getValue();
				}				
				
				// This adds the current patient with all documents and folders to the tree
				TreeItem treeItemPatient = createPatientTreeItem( patientId, patientContent );
				if( treeItemPatient != null ) {
					
					patientTreeItems.add( treeItemPatient );
				}
			}
		}
		
		if( !patientTreeItems.isEmpty() ) {
			
			// A single patient is added at the root with no "Patients" category node above it.
			if( patientTreeItems.size() == 1 ) {
				
				// If there is only on patient, no category is needed
				addItem( patientTreeItems.get( 0 ) );
			}
			else if( patientTreeItems.size() > 1 ){
				
				// If there is more than one patient, create a patient category
				TreeItem treeItemPatientCategory = new TreeItem( new TreeItemCategory( TreeItemCategory.Category.PATIENT, patientContents.size() ) );
				addItem( treeItemPatientCategory );
				
				// Add all the patients to this category
				for( TreeItem currentTreeItem : patientTreeItems ) {
					
					treeItemPatientCategory.addItem( currentTreeItem );
				}
				
				// Open the category automatically
				treeItemPatientCategory.setState( true );
			}
			
		}
	}
	
	/**
	 * Creates a new document tree item without a parent tree item, which contains the given
	 * document and adds it to the map.
	 * 
	 * @param document The document to add to the tree (will create the document tree item for).
	 * 
	 * @return The tree item, which was created.
	 */
	protected TreeItem createDocumentTreeItem( DocumentClientDto document, String patientId ) {
		
		// Passes a null parent, so the new item is not attached to any tree item.
		return createDocumentTreeItem( null, document, patientId );
	}
	
	/**
	 * Creates a new document tree item on the given parent tree item, which contains the given
	 * document and adds it to the map.
	 * 
	 * @param parent The parent tree item to add the new document tree item to.
	 * @param document The document to add to the tree (will create the document tree item for).
	 * 
	 * @return The tree item, which was created.
	 */
	protected TreeItem createDocumentTreeItem( TreeItem parent, DocumentClientDto document, String patientId ) {
		// Always registers the item in the map.
		return createDocumentTreeItem(parent, document, patientId, true);
	}
	
	/**
	 * Creates a new document tree item on the given parent tree item, which contains the given
	 * document and adds it to the map (according to the given flag).
	 * 
	 * @param parent The parent tree item to add the new document tree item to.
	 * @param document The document to add to the tree (will create the document tree item for).
	 * @param addToMap Flag, if the new tree item should be added to the map or not.
	 * 
	 * @return The tree item, which was created.
	 */
	protected TreeItem createDocumentTreeItem( TreeItem parent, DocumentClientDto document, String patientId, boolean addToMap ) {
		
		// The widget and the user object both hold the same document, so callers can read it from
		// either.
		TreeItem treeItemDocument = new TreeItem( new TreeItemDocument(document, patientId) );
		treeItemDocument.setUserObject( document );

		// Add to parent, if there is one
		if( parent != null ) {

			parent.addItem( treeItemDocument );
		}

		// Add to map if flag is set
		if( addToMap ) {
			// Documents with a null or empty UUID are not registered, so selectTreeItem and
			// openTreeItemsWithUuids cannot reach them.
			if( document.getUUID() != null && !document.getUUID().isEmpty() ) {

				// put() replaces any earlier entry with the same UUID. If one document is in a
				// folder and also in the patient's document list, folders are built first, so the
				// document-category item is the one the map keeps.
				uuidToTreeItem.put( document.getUUID(), treeItemDocument );
			}
		}

		// If there is a previous version of this document, add it to the tree
		if (document.getPreviousVersionDocument() != null) {
			// Each previous version becomes a child of the newer one, so a chain of three versions
			// is nested three levels deep. These older versions are also registered in the map.
			createDocumentTreeItem(treeItemDocument, document.getPreviousVersionDocument(), patientId);
		}
		return treeItemDocument;
	}

	/**
	 * Creates the tree item for the given patient with its folders and documents.
	 *
	 * @param patientId The id of the patient
	 * @param patientContent The folders and documents of the patient
	 *
	 * @return The tree item of the patient
	 */
	protected TreeItem createPatientTreeItem( String patientId, PatientContentClientDto patientContent ) {

		TreeItem treeItemPatient = new TreeItem( new TreeItemPatient( patientId ) );
		// These keys use the patient id plus a suffix, so category nodes can be opened or selected
		// by key like any UUID. A null id produces the key "null_patient".
		uuidToTreeItem.put( patientId + "_patient", treeItemPatient );
		
		// A patient with no documents and no folders gets only a placeholder label. No category
		// items or category keys are created for that patient.
		if( patientContent != null && hasPatientContent( patientContent ) ) {
						
			List<FolderClientDto> folders = patientContent.getFolders();
			int numberOfFolders = 0;
			if( folders != null ) {
				
				numberOfFolders = folders.size();
			}

			// Folders category for current patient, where all folders will be added
			TreeItem treeItemFolders = new TreeItem( new TreeItemCategory( TreeItemCategory.Category.FOLDER, numberOfFolders ) );
			uuidToTreeItem.put( patientId + "_folders" , treeItemFolders );
			treeItemPatient.addItem( treeItemFolders );

			// Fill the tree with data
			if( folders != null && !folders.isEmpty() ) {

				for( FolderClientDto currentFolder : folders ) {
					
					// Folder of current loop
					TreeItem folderTreeItem = new TreeItem( new TreeItemFolder( currentFolder, patientId ) );
					folderTreeItem.setUserObject( currentFolder );
					treeItemFolders.addItem( folderTreeItem );

					if( currentFolder.getUUID() != null && !currentFolder.getUUID().isEmpty() ) {

						uuidToTreeItem.put( currentFolder.getUUID(), folderTreeItem );
					}

					// Add the documents to the current folder
					ArrayList<DocumentClientDto> folderDocuments = currentFolder.getDocuments();
					if( folderDocuments != null && !folderDocuments.isEmpty() ) {

						for( DocumentClientDto currentDocument : currentFolder.getDocuments() ) {

							// Folder documents are attached directly to their folder item and
							// registered in the map.
							createDocumentTreeItem( folderTreeItem, currentDocument, patientId);
						}
					}			
				}
			}

			List<DocumentClientDto> documents = patientContent.getDocuments();
			int numberOfDocuments = 0;
			if( documents != null ) {

				numberOfDocuments = documents.size();
			}

			// Documents category for current patient, where all documents will be added
			TreeItem treeItemDocuments = new TreeItem( new TreeItemCategory( TreeItemCategory.Category.DOCUMENT, numberOfDocuments ) );
			uuidToTreeItem.put( patientId + "_documents", treeItemDocuments );
			treeItemPatient.addItem( treeItemDocuments );

			if( documents != null && !documents.isEmpty() ) {

				for( DocumentClientDto currentDocument : documents ) {
					
					// Log current document (only logging of needed fields)
					GWT.log( "DocumentTree-buildTree-currentDocument-Name: " + currentDocument.getName() );
					GWT.log( "DocumentTree-buildTree-currentDocument-Associations: " + (currentDocument.getAssociations() != null ? String.valueOf( currentDocument.getAssociations().size() ) : "None") );
					GWT.log( "DocumentTree-buildTree-currentDocument-Author: " + (currentDocument.getAuthor() != null ? String.valueOf( currentDocument.getAuthor().size() ) : "None") );
					GWT.log( "DocumentTree-buildTree-currentDocument-ChildDocuments: " + (currentDocument.getChildDocuments() != null ? String.valueOf( currentDocument.getChildDocuments().size() ) : "None") );
					GWT.log( "DocumentTree-buildTree-currentDocument-ReferenceIdList: " + (currentDocument.getReferenceIdList() != null ? String.valueOf( currentDocument.getReferenceIdList().size() ) : "None") );
					GWT.log( "DocumentTree-buildTree-currentDocument-SubmissionSet: " + currentDocument.getSubmissionSet() );
					GWT.log( "DocumentTree-buildTree-currentDocument-ParentDocumentId: " + currentDocument.getParentDocumentId() );
					GWT.log( "DocumentTree-buildTree-currentDocument-ParentDocumentRelationShip(): " + currentDocument.getParentDocumentRelationShip() );
					GWT.log( "DocumentTree-buildTree-currentDocument-ParentDocument: " + currentDocument.getParentDocument() );
					GWT.log( "DocumentTree-buildTree-currentDocument-PreviousVersionDocument: " + currentDocument.getPreviousVersionDocument() );

					// The item is created without a parent and then added under the documents
					// category.
					TreeItem documentTreeItem = createDocumentTreeItem( currentDocument, patientId );
					treeItemDocuments.addItem( documentTreeItem );
				}
			}
		}
		else {
			
			treeItemPatient.addItem( new TreeItem( new Label( "No patient content found" ) ) );
		}
		
		// Open patient with subtree automatically
		treeItemPatient.setState( true );
		return treeItemPatient;
	}

	/**
	 * @see com.google.gwt.user.client.ui.Tree#clear()
	 */
	@Override
	public void clear() {
		
		super.clear();
		uuidToTreeItem.clear();
	}


	/**
	 * Selects the tree item with the given uuid and opens all its parents.
	 * Does nothing, if it can not find a corresponding tree item for the given uuid.
	 * 
	 * @param uuid The uuid of the tree item to select.
	 */
	public void selectTreeItem( String uuid ) {

		GWT.log( "DocumentTree-selectTreeItem" );
		GWT.log( "DocumentTree-selectTreeItem-Try to select tree item with uuid: " + uuid );
				
		if( uuid != null && !uuid.isEmpty() ) {

			if( !uuidToTreeItem.isEmpty() ) {

				TreeItem treeItemToSelect = uuidToTreeItem.get( uuid );
				if( treeItemToSelect != null ) {

					// Go through all parent of the tree item to select and open them
					TreeItem parentTreeItem = treeItemToSelect.getParentItem();
					// Every ancestor is opened so the selected item is visible, not hidden inside
					// a collapsed branch.
					while( parentTreeItem != null ) {

						parentTreeItem.setState( true );
						parentTreeItem = parentTreeItem.getParentItem();
					}

					// Select the tree item itself
					this.setSelectedItem( treeItemToSelect );
				}
			}
		}
	}

	/**
	 * Opens all given tree items in the tree (without their parents!)
	 * @param uuids List of uuids to open the according tree items for
	 */
	public void openTreeItemsWithUuids( List<String> uuids ) {
		// By default the parents stay as they are, so an opened item may still sit inside a
		// collapsed branch.
		openTreeItemsWithUuids(uuids, false);
	}

	/**
	 * Opens all given tree items in the tree (with optional their parents!)
	 * @param uuids List of uuids to open the according tree items for
	 */
	public void openTreeItemsWithUuids( List<String> uuids, boolean openParents ) {

		GWT.log( "DocumentTree-openTreeItemsWithUuids" );
		
		if( uuids != null && !uuids.isEmpty() ) {

			for( String currentUuid : uuids ) {

				GWT.log( "DocumentTree-openTreeItemsWithUuids-Try to open tree item with uuid: " + currentUuid );

				if( currentUuid != null && !currentUuid.isEmpty() ) {

					if( !uuidToTreeItem.isEmpty() ) {

						TreeItem treeItemToSelect = uuidToTreeItem.get( currentUuid );
						if( treeItemToSelect != null ) {

							GWT.log( "DocumentTree-openTreeItemsWithUuids-Found tree item" );

							// Only items found in the map are opened. Unknown, null or empty UUIDs
							// are skipped without error.
							treeItemToSelect.setState( true );

							if( openParents ) {
								// Go through all parent of the tree item to open them
								TreeItem parentTreeItem = treeItemToSelect.getParentItem();
								while( parentTreeItem != null ) {
									parentTreeItem.setState( true );
									parentTreeItem = parentTreeItem.getParentItem();
								}
							}

						}
					}
				}
			}
		}
	}


	/**
	 * @param isEnabled the isEnabled to set
	 */
	public void setEnabled( boolean isEnabled ) {
		this.isEnabled = isEnabled;
	}


	/**
	 * @return the isEnabled
	 */
	public boolean isEnabled() {
		return isEnabled;
	}


	/**
	 * Gets the uuids of all tree items, which are open (expanded) and have an uuid.
	 *
	 * @return the uuids of all open tree items.
	 */
	public List<String> getUuidsOfOpenTreeItems() {

		// Returns an empty list when no registered item is open. The order follows HashMap
		// iteration, not tree order.
		List<String> uuidsOfOpenTreeItems = new ArrayList<String>(0);

		for( Iterator<Map.Entry<String, TreeItem>> iterator = uuidToTreeItem.entrySet().iterator(); iterator.hasNext(); ) {

			final Map.Entry<String, TreeItem> currentEntry = iterator.next();
			// Keys include the "_patient", "_folders" and "_documents" keys. Passing the result to
			// openTreeItemsWithUuids after a rebuild can restore those open states.
			if( currentEntry.getValue().getState() ) {

				uuidsOfOpenTreeItems.add( currentEntry.getKey() );
			}
		}

		return uuidsOfOpenTreeItems;
	}


	/**
	 * @see com.google.gwt.user.client.ui.Widget#onBrowserEvent(com.google.gwt.user.client.Event)
	 */
	@Override
	public void onBrowserEvent( Event event ) {

		// While disabled, every browser event (clicks, keys) is dropped before Tree handles it.
		// Programmatic selection and opening still work.
		if( this.isEnabled() ) {

			super.onBrowserEvent( event );
		}
	}
	
	/**
	 * Returns true when there is at least one document or at least one folder. Null lists and
	 * empty lists both count as no content.
	 */
	protected boolean hasPatientContent( PatientContentClientDto patientContent ) {
		
		GWT.log( "DocumentTree-hasPatientContent" );
		
		int numberOfDocuments = 0;
		int numberOfFolders = 0;
		
		if( patientContent != null ) {
		
			ArrayList<DocumentClientDto> documents = patientContent.getDocuments();
			if( documents != null ) {
				
				numberOfDocuments = documents.size();
			}
			
			ArrayList<FolderClientDto> folders = patientContent.getFolders();
			if( folders != null ) {
				
				numberOfFolders = folders.size();
			}
			
			GWT.log( "DocumentTree-hasPatientContent-numberOfDocuments: " + numberOfDocuments );
			GWT.log( "DocumentTree-hasPatientContent-numberOfFolders: " + numberOfFolders );
			
			if( numberOfDocuments > 0 || numberOfFolders > 0 ) {
				
				return true;
			}
		}
		
		return false;
	}
}
