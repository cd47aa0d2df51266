package com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.ResourcePrototype;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.resources.ResourcesDocumentTree;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * This is the user object for all the document tree items.
 * It shows the icon and name of the document.
 * 
 */
public class TreeItemDocument extends Composite {

	// Global resource bundle
	protected static ResourcesDocumentTree resources = GWT.create( ResourcesDocumentTree.class );
	
	protected Image image;
	protected Label label = new Label( "Document" );
	protected FlowPanel panel;
	
	protected DocumentClientDto document;
	protected String patientId;
	
	/**
	 * @param document The document to show the icon and name of
	 */
	public TreeItemDocument( DocumentClientDto document, String patientId ) {
		
		resources.gss().ensureInjected();
		
		// Store params
		this.document = document;
		this.patientId = patientId;
		
		// Build inner panel structure
		panel = new FlowPanel();
		panel.addStyleName( resources.gss().documentTreeItemContent() );
		initWidget( panel );
		
		// Get document resource according to document type
		SafeUri imageSafeUri = null;
		// A null document falls through to the generic document icon and keeps the "Document"
		// label.
		if( document != null ) {

			ResourcePrototype documentResource = getDocumentResource( document.getMimeType() );
			if( documentResource != null ) {
				
				// Bundle entries may be either image or data resources. Both provide a SafeUri,
				// and any other type falls back to the generic icon below.
				if( documentResource instanceof ImageResource ) {
					
					imageSafeUri = ( (ImageResource)documentResource ).getSafeUri();
				}
				else if( documentResource instanceof DataResource ) {

					imageSafeUri = ( (DataResource)documentResource ).getSafeUri();
				}
			}
		}
		if( imageSafeUri == null ) {
			
			imageSafeUri = resources.images().iconDocument().getSafeUri();
		}

		// Build GUI
		image = new Image( imageSafeUri );
		if( document != null ) {
			
			label.setText( document.getName() );
		}
		
		panel.add( image );
		panel.add( label );
	}
	
	/**
	 * MIME types are matched exactly and case-sensitively, and the order of the checks matters.
	 * For example, "application/xml" reaches the "xml" branch, and any type containing "video/"
	 * gets the video icon. A null type gets the "other" icon.
	 */
	protected ResourcePrototype getDocumentResource( String mimeType ) {

		ResourcePrototype resource = null;

		// Default resource
		if( mimeType == null ) {

			resource = resources.images().iconDocumentOther();
		}

		// Mime type known
		else {

			if( mimeType.equals( "application/pdf" ) ) {
				
				// A document matches only when the class code is "MED" and the type code is
				// "77603-9"; a missing code gives the plain icon. The same codes choose a different
				// icon in the XML branch.
				if( this.document.getClassCode() != null && this.document.getTypeCode() != null && this.document.getClassCode().getNodeRepresentation().equals("MED") && this.document.getTypeCode().getNodeRepresentation().equals("77603-9") ) {

					// Document is an eBMP medication plan
					resource = resources.images().iconDocumentEBMP();
				}
				else {
					
					// Default resource for PDF documents
					resource = resources.images().iconDocumentPdf();
				}
			}
			else if( mimeType.equals( "application/dicom" ) ) {

				resource = resources.images().iconDocumentDicom();
			}
			else if( mimeType.equals( "text/plain" ) ) {

				resource = resources.images().iconDocumentText();
			}
			else if( mimeType.equals( "image/jpeg" ) || mimeType.equals( "image/jpg" ) || mimeType.equals( "image/png" ) || mimeType.equals( "image/tiff" ) ) {

				resource = resources.images().iconDocumentImage();
			}
			else if( mimeType.equals( "text/xml" ) || mimeType.contains( "xml" ) ) {

				// Any MIME type containing "xml" lands here, so the first test in this condition
				// never decides the result alone.
				if( this.document.getClassCode() != null && this.document.getTypeCode() != null && this.document.getClassCode().getNodeRepresentation().equals("MED") && this.document.getTypeCode().getNodeRepresentation().equals("77603-9") ) {
					
					// Document is an eBMP medication plan
					resource = resources.images().iconDocumentUKF();
				}
				else {
					
					// Document is a clinical document architecture (CDA)
					resource = resources.images().iconDocumentCda();
				}
			}
			else if( mimeType.equals( "application/msexcel" ) ) {

				resource = resources.images().iconDocumentExcel();
			}
			else if( mimeType.equals( "application/msword" ) ) {

				resource = resources.images().iconDocumentWord();
			}
			else if( mimeType.equals( "application/msppt" ) ) {

				resource = resources.images().iconDocumentPowerpoint();
			}
			else if( mimeType.equals( "application/pkcs7" ) ) {

				resource = resources.images().iconDocumentEncrypted();
			}
			else if( mimeType.contains( "video/" ) ) {

				// Document is an video
				resource = resources.images().iconDocumentVideo();
			}
			else {

				resource = resources.images().iconDocumentOther();
			}
		}		

		return resource;
	}

	public DocumentClientDto getDocument() {
		
		return this.document;
	}
	
	public String getPatientId() {

		return this.patientId;
	}
}
