package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.resources.ResourcesDocumentTree;

/**
 * This is the user object for all the patient tree items.
 * It shows the icon and id of the patient.
 * 
 */
public class TreeItemPatient extends Composite {

	// Global resource bundle
	protected static ResourcesDocumentTree resources = GWT.create( ResourcesDocumentTree.class );
	
	protected Image image;
	protected Label label = new Label( "Patient" );
	protected FlowPanel panel;

	/**
	 * @param xdsPatientId The xds id of the patient to show
	 */
	public TreeItemPatient( String xdsPatientId ) {

		// The style sheet must be injected before its class name is applied to the panel.
		resources.gss().ensureInjected();

		// Build inner panel structure
		panel = new FlowPanel();
		panel.addStyleName( resources.gss().documentTreeItemContent() );
		initWidget( panel );

		// Build GUI
		image = new Image( resources.images().iconPerson().getSafeUri() );
		// A null id keeps the default "Patient" label. The tree itself still registers that
		// patient under the key "null_patient".
		if( xdsPatientId != null ) {

			label.setText( xdsPatientId );
		}

		panel.add( image );
		panel.add( label );
	}
}
