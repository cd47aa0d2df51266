package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.resources.ResourcesDocumentTree;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.ArrayList;

/**
 * This is the user object for all the folder tree items.
 * It shows the icon and name of the folder.
 * 
 */
public class TreeItemFolder extends Composite {

	// The global resource bundle
	protected static ResourcesDocumentTree resources = GWT.create( ResourcesDocumentTree.class );

	protected Image image;
	protected Label label = new Label( "Folder" );
	protected FlowPanel panel;
	protected FolderClientDto folder;
	protected String patientId;

	/**
	 * @param folder The folder to get the name of
	 */
	public TreeItemFolder( FolderClientDto folder, String patientId ) {

		resources.gss().ensureInjected();

		// Store folder
		this.folder = folder;
		this.patientId = patientId;
		
		// Build inner panel structure
		panel = new FlowPanel();
		panel.addStyleName( resources.gss().documentTreeItemContent() );
		initWidget( panel );

		// Build GUI (folder image)
		image = new Image( resources.images().iconFolder().getSafeUri() );

		// A null folder keeps the default "Folder" label but still shows the folder icon.
		if( folder != null ) {

			// Set the label text, with the number of documents if there are any
			boolean hasDocuments = false;
			ArrayList<DocumentClientDto> documents = folder.getDocuments();
			if( documents != null && !documents.isEmpty() ) {

				hasDocuments = true;
			}

			// The count is added only when the folder has documents. For example, three documents
			// give "Name (3)", and none gives just "Name".
			if( hasDocuments ) {

				// documents cannot be null here, because hasDocuments is true only for a non-null,
				// non-empty list.
				label.setText( folder.getName() + " (" + documents.size() + ")" );
			}
			else {

				label.setText( folder.getName() );
			}
		}

		panel.add( image );
		panel.add( label );

	}	

	public FolderClientDto getFolder() {

		return this.folder;
	}
	
	public String getPatientId() {

		return this.patientId;
	}
}
