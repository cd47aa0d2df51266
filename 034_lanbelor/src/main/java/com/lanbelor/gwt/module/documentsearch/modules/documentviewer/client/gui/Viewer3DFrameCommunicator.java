/*
 * Connects an embedded 3D viewer frame to the document search UI and the screenshot service by
 * dispatching the commands the frame sends. processCommand handles three case-insensitive
 * commands: it opens a document list window, closes that window and notifies a close listener, or
 * builds a screenshot request and sends it asynchronously. Before commands arrive, the setters
 * must supply the frame (used for the selected patient and for loading DICOM images), the
 * screenshot URL and the search results with their destination. The one open MaterialWindow and
 * the last language event are shared between commands. Screenshot replies reach the frame through
 * the inner callback, which carries the command and id back to the inherited success and failure
 * senders.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.EhrTrigger3DScreenshotRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DicomViewer;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTable;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.DocumentTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.FolderTableRow;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.addins.client.window.MaterialWindow;

import java.util.ArrayList;
import java.util.List;

public class Viewer3DFrameCommunicator extends FrameCommunicator implements LanguageListener
{
	private DocumentSearchResultContainer searchResultContainer = null;
	private String screenshotServer = null;
	private Viewer3DFrame xdsi3DViewer = null;
	private Viewer3DCloseListener closeListener = null;
	private DocumentSearchDestination xdsDestination = null;
	/**
	 * The single document list window: it is closed and replaced each time the list opens, and
	 * closed again by the close command.
	 */
	private MaterialWindow mw = null;
	/**
	 * Kept because tables are built later than the language change, so onOpenDocumentList replays
	 * it on each new table.
	 */
	private LanguageEvent languageEvent = null;

	public final static String FUNCTION_OPEN_DOCUMENTLIST = "open.documentlist";
	public final static String FUNCTION_SUBMIT_SCREENSHOT = "submit.screenshot";
	public final static String FUNCTION_CLOSE_VIEWER = "close.viewer";

	public Viewer3DFrameCommunicator()
	{

	}
	
	public void setViewer3DFrame( Viewer3DFrame xdsi3DViewer )
	{
		this.xdsi3DViewer = xdsi3DViewer;
		// The frame is stored here for patient lookup and image loading, and is also handed to the
		// base class.
		super.setFrame( xdsi3DViewer );
	}
	
	public void addCloseListener( Viewer3DCloseListener closeListener )
	{		
		 this.closeListener = closeListener;		 
	}
	
	public void setDicomViewerConfig( DicomViewer dicomViewerConfig ) throws Exception
	{
		if( dicomViewerConfig == null )
		{
			// A null config is rejected, but a config with a missing URL still gets through; the
			// null or empty check happens only when a screenshot is submitted.
			throw new Exception( "DicomViewerConfig not existing!" );
		}
		
		this.screenshotServer = dicomViewerConfig.getVisualScreenshotUrl();
	}
	
	public void setDocumentSearchDestination( DocumentSearchResultContainer searchResultContainer, DocumentSearchDestination xdsDestination )
	{
		this.searchResultContainer = searchResultContainer;
		this.xdsDestination = xdsDestination;
	}
	
	/*
	 * id: id to identify the result
	 */
	@Override
	public void processCommand( String cmd, JSONNumber id, JSONObject payload )
	{
		// A command that matches none of the three names falls through and gets no reply.
		if( cmd.equalsIgnoreCase( FUNCTION_OPEN_DOCUMENTLIST ))
		{
			onOpenDocumentList();
		}
		else if( cmd.equalsIgnoreCase( FUNCTION_CLOSE_VIEWER ))
		{
			// The window is closed before the listener runs, so the listener sees the list already
			// gone.
			if( mw != null )
			{
				mw.close();
			}			
			
			if(	closeListener != null )
			{
				closeListener.onClose();
			}
		}
		else if( cmd.equalsIgnoreCase( FUNCTION_SUBMIT_SCREENSHOT ))
		{
			// isString and isArray return null for values of the wrong JSON type, so a mistyped
			// field counts as missing.
			JSONString documentUniqueId = payload.containsKey( "documentUniqueId" ) ? payload.get( "documentUniqueId" ).isString() : null;
			JSONArray images = payload.containsKey( "images" ) ? payload.get( "images" ).isArray() : null;
			
			// In this case it returns without sending any reply to the frame.
			if( documentUniqueId == null || images == null || images.size() == 0 )
			{
				return;
			}
			
			List<String> imageURLs = new ArrayList<String>();
			
			// Entries that are not strings are skipped: for example ["a", 5, "b"] gives [a, b],
			// and [5] gives an empty list that is still submitted.
			for( int i=0; i < images.size(); i++ )
			{
				JSONString image = images.get( i ).isString();
				
				if( image != null )
				{
					imageURLs.add( image.stringValue());
				}
			}
						
			// A failure reply is sent here so the frame gets an answer instead of waiting for a
			// reply that never comes.
			if( this.screenshotServer == null || this.screenshotServer.length() == 0 )
			{
				new SpiritMessagePopup( true ).showInfo( "Please configure your screenshot server. <ModuleDocumentViewer><DicomViewer><DicomVisual key='screenshot' url=''>" );
				sendFailureResponse( cmd, id );
				return;
			}
			
			// The patient comes from the frame's current selection and is passed along as is, even
			// when it is null.
			EhrTrigger3DScreenshotRq screenshotTrigger = new EhrTrigger3DScreenshotRq( xdsi3DViewer.getSelectedPatient(), documentUniqueId.stringValue(), screenshotServer, imageURLs );
			
			// Without a destination, the request carries no consumer and no source.
			if( this.xdsDestination != null )
			{
				screenshotTrigger.setXdsConsumer( xdsDestination.getXdsConsumer());
				screenshotTrigger.setXdsSource( xdsDestination.getXdsSource());
			}
			
			// The result arrives later through Submit3DScreenshot, which replies using this
			// command and id.
			EhrRS_XdsSource.Util.getInstance().submit3DScreenshot( screenshotTrigger, new EhrPortalCallback<EhrTrigger3DScreenshotRsp>( new Submit3DScreenshot( cmd, id )));
		}
	}
	
	/**
	 * Swaps in a view handler on the shared search results, builds a table from them, and shows it
	 * in a new window; without search results it does nothing.
	 */
	public void onOpenDocumentList()
	{
		if( this.searchResultContainer == null )
		{
			return;
		}
		
		DocumentViewEventHandler documentViewHandler = new DocumentViewEventHandler()
		{		
			@Override
			public void onDocumentView( DocumentViewEvent event )
			{
				if( event != null )
				{
					DocumentClientDto document = (DocumentClientDto)event.getDocumentTableRow().getDto();

					// A handling type of 2 or the DICOM mime type counts as an image; other
					// documents open in a new browser window.
					if( document != null && document.getDocHandlingType().intValue() != 2 )
					{
						if( !document.getMimeType().equalsIgnoreCase( "application/dicom" ))
						{
							// The division happens before the multiplication, so values are
							// truncated: a height of 950 gives 9*80 = 720, and a width of 1500
							// gives 15*40 = 600.
							int height = Window.getClientHeight()/100*80;
							int width = (int)Window.getClientWidth()/100*40;
							
							// The name is taken from the current milliseconds, so each document
							// gets its own browser window.
							Window.open( document.getLoaderUri(), System.currentTimeMillis() + "", "width=" + width + ",height=" + height );
						}
					}
				}
			}
			
			@Override
			public void onDicomView( DocumentViewEvent event )
			{
				if( event != null )
				{
					DocumentClientDto document = (DocumentClientDto)event.getDocumentTableRow().getDto();
					
					// This is the same test as onDocumentView, but inverted: DICOM documents are
					// loaded into the 3D frame instead.
					if( document != null &&( document.getDocHandlingType().intValue() == 2
							|| document.getMimeType().equalsIgnoreCase( "application/dicom" )))
					{
						xdsi3DViewer.loadImage( document, false, false, null );
					}
				}
			}
			
			@Override
			public void onConsentView( DocumentViewEvent event )
			{
			}
		};
		
		searchResultContainer.setDocumentViewEventHandler( documentViewHandler );
		
		List<FolderTableRow> folderTableRows = searchResultContainer.getFolderTableRows( xdsDestination, false );
		List<DocumentTableRow> documentTableRows = searchResultContainer.getDocumentTableRows( xdsDestination, false );
		
		DocumentTable documentTable = new DocumentTable( null, null, true );
		documentTable.setSearchResult( folderTableRows, documentTableRows, searchResultContainer.getDateGroups());
		
		if( languageEvent != null )
		{
			documentTable.onLanguageChange( languageEvent );
		}

		EhrPatientClientDto patient = xdsi3DViewer.getSelectedPatient();

		// Any earlier window is closed first, so at most one list stays open.
		if( mw != null )
		{
			mw.close();
		}

		mw = new MaterialWindow();
		mw.setWidth( "75%" );
		mw.setHeight( "75%" );
		
		if( patient == null )
		{
			mw.setTitle( "Dokumente" );	
		}
		else
		{
			mw.setTitle( "Dokumente von " + patient.getFamilyName() + " " + patient.getGivenName() );
		}		

		mw.add( documentTable );
		mw.open();
		
		if( documentTable.getPager() != null )
		{
			// The pager is removed only after the window has opened with the table inside it.
			documentTable.getPager().removeFromParent();
		}
	}
	
	/**
	 * Carries the command and id of one screenshot request so the asynchronous result can be
	 * matched to that request.
	 */
	class Submit3DScreenshot implements AsyncCallback<EhrTrigger3DScreenshotRsp>
	{
		private String cmd = null;
		private JSONNumber id = null;
		
		public Submit3DScreenshot( String cmd, JSONNumber id )
		{
			this.cmd = cmd;
			this.id = id;
		}
		
		@Override
		public void onFailure( Throwable caught )
		{
			sendFailureResponse( cmd, id );			
		}

		@Override
		public void onSuccess( EhrTrigger3DScreenshotRsp result )
		{
			sendSuccessResponse( cmd, id );
		
		}
	}

	@Override
	public void onLanguageChange( LanguageEvent languageEvent )
	{
		this.languageEvent = languageEvent;
	}
}
