package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.resources.ResourcesDocumentTree;

/**
 * This is the user object for all the category tree items.
 * It shows a self defined label and image.
 * 
 */
public class TreeItemCategory extends Composite {

	// Categories, which can be used to create an instance of this class
	public enum Category {
		DOCUMENT,
		FOLDER,
		PATIENT
	};

	// The global resource bundle
	protected static ResourcesDocumentTree resources = GWT.create( ResourcesDocumentTree.class );

	protected Image image;
	protected Label label = new Label( "Category" );
	protected FlowPanel panel;

	protected Category category;

	/**
	 * @param category The category of the tree item (defines its text and image)
	 */
	public TreeItemCategory( Category category, int numberOfItems ) {

		// The style sheet must be injected before its class name is applied below.
		resources.gss().ensureInjected();
		
		// Store the category
		this.category = category;

		// Build inner panel structure
		panel = new FlowPanel();
		panel.addStyleName( resources.gss().documentTreeItemContent() );
		initWidget( panel );

		// Modify label text and image according to category type
		switch( category ) {

			case DOCUMENT:

				// The count is shown in the label, for example 4 items gives "Documents (4)".
				label.setText( "Documents (" + numberOfItems + ")" );

				// Documents image
				image = new Image( resources.images().iconDocuments().getSafeUri() );
				break;				

			case FOLDER:

				label.setText( "Folders (" + numberOfItems + ")" );

				// Folder image
				image = new Image( resources.images().iconFolders().getSafeUri() );
				break;

			case PATIENT:

				label.setText( "Patients (" + numberOfItems + ")" );

				// Person image
				image = new Image( resources.images().iconPersons().getSafeUri() );
				break;

			// Any other category leaves no image and keeps the default "Category" text.
			default:
		}

		// Add image and label
		if( image != null ) {

			panel.add( image );
		}
		panel.add( label );
	}
}
