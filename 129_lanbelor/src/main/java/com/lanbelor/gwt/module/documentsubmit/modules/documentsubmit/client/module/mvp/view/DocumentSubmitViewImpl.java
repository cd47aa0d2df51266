/*
 * Builds a GWT screen where the user uploads files, fills in metadata for each one and submits
 * them as one source submission. initializeInternal must run first: it binds the template, reads
 * the module config into flags for event-code editing, XCDR, the slot switch, custom slots and
 * reference IDs, then lays out the columns. Each finished upload fills the pending
 * DocumentMetadata form, which is moved into documentPanel while a new pending form is made. On
 * submit, getDocuments collects one DTO per form and getSubmitRequest wraps them, with a
 * submission set built from the first DTO and the logged-in user, before the presenter sends them.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentCustomSlots;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentReferenceIDList;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitSwitch;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.base.client.gui.DocumentMetadata;
import com.lanbelor.gwt.module.documentsubmit.base.client.gui.FolderCreationWindow;
import com.lanbelor.gwt.module.documentsubmit.base.client.gui.FolderSelectionWindow;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenter;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.DocumentSubmitBaseView;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.view.resources.DocumentSubmitViewResource;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.CustomSlotClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.fileuploader.MaterialFileUploader;
import gwt.material.design.addins.client.fileuploader.base.UploadFile;
import gwt.material.design.addins.client.fileuploader.constants.FileMethod;
import gwt.material.design.addins.client.fileuploader.events.CompleteEvent;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialSwitch;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The <code>DocumentSubmitViewImpl</code> class is the implementation
 * of the document submit view. <br>
 * 
 * @see com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.DocumentSubmitBaseView
 * 
 */
public class DocumentSubmitViewImpl extends ViewBase<DocumentSubmitBasePresenter,DocumentSubmitViewResource>
		implements DocumentSubmitBaseView
{

	private static DocumentSubmitViewImplUiBinder uiBinder = GWT.create( DocumentSubmitViewImplUiBinder.class );
	
	interface DocumentSubmitViewImplUiBinder extends UiBinder<IsWidget,DocumentSubmitViewImpl>{}

	@UiField
	DocumentSubmitViewResource resources = null;

	@UiField
	MaterialPanel rootPanel = null;

	@UiField
	MaterialColumn fileUploadColumn = null;
	
	@UiField
	MaterialFileUploader documentUploader = null;
	
	@UiField
	MaterialColumn actionColumn = null;
	
	@UiField
	MaterialButton buttonSubmit = null;
	
	@UiField
	MaterialButton buttonCancel = null;
	
	@UiField
	MaterialDropDown submitDropDown = null;
	
	@UiField
	MaterialLink linkSubmit = null;
	
	@UiField
	MaterialLink linkSubmitToFolder = null;
	
	@UiField
	MaterialLink linkSubmitToNewFolder = null;
	
	@UiField
	MaterialColumn targetColumn = null;
	
	/**
	 * Because it is provided, UiBinder uses whatever instance this field holds at bind time, so
	 * initializeInternal assigns it before createAndBindUi.
	 */
	@UiField(provided = true)
	SpiritValueSetMaterialComboBox listBoxTarget= null;
	
	@UiField
	MaterialColumn switchColumn = null;
	
	/**
	 * Its value chooses between the On and Off slot of documentSubmitSwitch when getDocuments
	 * builds the DTOs.
	 */
	@UiField
	MaterialSwitch switcher = null;
	
	@UiField
	MaterialPanel documentPanel = null;
	
	@UiField
	Div svgImageDocumentUploadPanel = null;
	
	/**
	 * This label is shown once a form has been added to documentPanel and hidden again by reset.
	 */
	@UiField
	MaterialLabel mandatory = null;

	// the event code may only be edited if the module config and the user's authorization allow it
	private boolean isEventCodeEdit = false;

	/**
	 * When true, the layout keeps the target column and getSubmitRequest takes the home community
	 * ID from listBoxTarget.
	 */
	private boolean isXCDR = false;
	
	/**
	 * This stays null when the config defines no switch, and then getDocuments leaves the custom
	 * slots of the DTOs untouched.
	 */
	private DocumentSubmitSwitch documentSubmitSwitch = null;
	
	/**
	 * Passed to every new DocumentMetadata together with referenceIDList and the event-code flag.
	 */
	private DocumentCustomSlots customSlots = null;
	
	private DocumentReferenceIDList referenceIDList = null;

	/**
	 * This is the pending form, not yet placed in documentPanel; onComplete fills it and
	 * addDocumentMetadata moves it into the panel.
	 */
	private DocumentMetadata documentMetadata = null;

	/**
	 * It is kept in a field so the window's confirm handler can later read the selected folder in
	 * submitToExistingFolder.
	 */
	private FolderSelectionWindow folderSelectionWindow = null;
	
	/**
	 * It is kept in a field so the confirm handler can later read the entered folder in
	 * submitToNewFolder.
	 */
	private FolderCreationWindow folderCreationWindow = null;
	
	/**
	 * Created in code, not in the template, and hidden; getSubmitRequest only reads its selection.
	 */
	private SpiritValueSetMaterialComboBox listBoxContentTypeCode = null;
	
	/**
	 * Instantiates a new instance of the <code>DocumentSubmitViewImpl</code> class.
	 * 
	 * @param moduleContext
	 * 	    The module context for the new instance
	 */
	public DocumentSubmitViewImpl( final ModuleContext< DocumentSubmitBasePresenter, SpiritGwtApplicationModuleConfig > moduleContext )
	{
		// The resource bundle is created by deferred binding and handed to the base class, which
		// exposes it as super.resources.
		super(GWT.<DocumentSubmitViewResource> create( DocumentSubmitViewResource.class ),moduleContext);
	}

	@Override
	protected void initializeInternal( final AsyncCallback< Boolean > callback )
	{
		// Copies the base class bundle into this view's field so its styles can be injected before
		// the template is bound.
		resources = super.resources; 
		// The stylesheet must be on the page before the bound widgets render with its class names.
		resources.gss().ensureInjected();
		
		// This must come before createAndBindUi because listBoxTarget is a provided field.
		listBoxTarget=new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.XCDRTarget);
		
		// init view and widgets
		initWidget( uiBinder.createAndBindUi( this ).asWidget() );
		
		//Initialize the Material File Uploader to POST to the LoaderServlet:
		documentUploader.setUrl(GWT.getModuleBaseURL() + "LoaderServlet?Act=uploadFile");
		// Uploads go to the servlet URL set above with the POST method, and each finished upload
		// fires onComplete.
		documentUploader.setMethod(FileMethod.POST);
		documentUploader.getElement().getStyle().setCursor(Style.Cursor.POINTER);
		
		//Adding the cloud svg Icon on top of the file uploader:
		SafeHtml safeHtmlIconDocumentUpload = SafeHtmlUtils.fromTrustedString(resources.iconDocumentUploadAsText().getText());
		// The bundled SVG markup is wrapped without escaping, so it renders as an icon above the
		// uploader.
		HTML svgImageIconDocumentUpload = new HTML(safeHtmlIconDocumentUpload);
		svgImageDocumentUploadPanel.getElement().addClassName("themeFillB");
		svgImageDocumentUploadPanel.add(svgImageIconDocumentUpload);
		
		// on load, hide listBoxContentTypeCode, as this is only used in a follow-up step
		listBoxContentTypeCode = new SpiritValueSetMaterialComboBox(CSDefinition.XdsCodes, SchemeSetDefinition.ContentTypeCodes);
		listBoxContentTypeCode.setVisible(false);
		// The combo box is attached to the page but stays invisible.
		rootPanel.add(listBoxContentTypeCode);
		
		// get module client config
		final DocumentSubmitModuleConfig config = getModuleClientConfig();

		// With no config, every flag keeps its default and no column is removed.
		if( config != null )
		{
			try
			{
				// Editing the event code needs both the config flag and the module's authorization
				// under the key "isEventCodeEdit".
				isEventCodeEdit = config.isEventCodeEdit() && presenter.getModule().getAuthorizationForAccess("isEventCodeEdit");
				isXCDR = config.isXCDR();
				documentSubmitSwitch = config.getDocumentSubmitSwitch();
				customSlots = config.getDocumentCustomSlots();
				referenceIDList = config.getDocumentReferenceIDList();
				
				// Column layout by case, with widths on a 12-unit grid: no switch and no XCDR
				// gives upload 10 + actions 2 on large screens; a switch without XCDR gives 8 + 2
				// + 2; XCDR without a switch gives 8 + 2 + 2; a switch with XCDR changes no grid
				// and removes no column.
				if( documentSubmitSwitch == null && !isXCDR )
				{	
					fileUploadColumn.setGrid( "s12 m6 l10" );
					actionColumn.setGrid( "s12 m6 l2" );
					targetColumn.removeFromParent();
					switchColumn.removeFromParent();
				}
				else if( documentSubmitSwitch != null )
				{
					switcher.setOffLabel( documentSubmitSwitch.getOff().getLabel() );
					switcher.setOnLabel( documentSubmitSwitch.getOn().getLabel() );
					// The switch starts on only when the On option is marked as preselected.
					switcher.setValue( documentSubmitSwitch.getOn().isPreSelected() );
					
					if( !isXCDR )
					{
						fileUploadColumn.setGrid( "s12 m4 l8" );
						switchColumn.setGrid( "s12 m4 l2" );
						actionColumn.setGrid( "s12 m4 l2" );
						targetColumn.removeFromParent();
					}
				}
				else if( isXCDR )
				{
					fileUploadColumn.setGrid( "s12 m4 l8" );
					targetColumn.setGrid( "s12 m4 l2" );
					actionColumn.setGrid( "s12 m4 l2" );
					switchColumn.removeFromParent();
				}
			}
			catch( final Exception e )
			{
				// Config errors are logged and swallowed, so any flags set before the failure are
				// kept and initialization goes on.
				GWT.log("", e);
				e.printStackTrace();
			}
		}

		//on load immediately create a new DocumentMetadata
		documentMetadata = new DocumentMetadata( presenter.getModule().getModuleManager().getUser(), isEventCodeEdit, customSlots, referenceIDList );
		
		// invoke callback
		callback.onSuccess(true);
	}


	@Override
	protected DocumentSubmitModuleConfig getModuleClientConfig()
	{
		// This cast assumes the module's client config is a DocumentSubmitModuleConfig; any other
		// type throws ClassCastException.
		return (DocumentSubmitModuleConfig) super.getModuleClientConfig();
	}

	/**
	 * Returns null for a null or empty code; otherwise the code fills value, node representation
	 * and the single schema entry, so "A" gives value "A", node "A" and schema ["A"].
	 */
	private IHEClassificationClientDto getClassification( final String code )
	{
		if( code == null || code.length() == 0 )
		{
			return( null );
		}
		
		final IHEClassificationClientDto classification = new IHEClassificationClientDto();

		classification.setValue( code );
		classification.setNodeRepresentation( code );
		classification.setSchema( new String[] { code } );
		
		return( classification );
	}


	/**
	 * Same mapping as getClassification, but the result is wrapped in a one-element list; a null
	 * or empty code still gives null.
	 */
	private ArrayList< IHEClassificationClientDto > getClassificationList( final String code )
	{
		if( code == null || code.length() == 0 )
		{
			return( null );
		}
		
		final IHEClassificationClientDto classification = new IHEClassificationClientDto();

		classification.setValue( code );
		classification.setNodeRepresentation( code );
		classification.setSchema( new String[] { code } );
		
		final ArrayList< IHEClassificationClientDto > classificationList = new ArrayList< IHEClassificationClientDto >(); 
		classificationList.add( classification );
		
		return( classificationList );
	}
	

	private void addDocumentMetadata()
	{
		if( documentMetadata != null )
		{
			// Inserting at index 0 puts the newest upload at the top, so getDocuments returns the
			// documents newest first.
			documentPanel.insert( documentMetadata, 0 );
			
			//create another documentMetadata to prepare for the next entry
			createDocumentMetadata();
			
			// The mandatory hint appears as soon as at least one form is in the panel.
			mandatory.setVisible( true );
		}
	}
	
	private void createDocumentMetadata()
	{
		// The new form uses the current user and the config flags, and the last stored language
		// event is applied so its labels match the rest of the view.
		documentMetadata = new DocumentMetadata( presenter.getModule().getModuleManager().getUser(), isEventCodeEdit, customSlots, referenceIDList );
		documentMetadata.onLanguageChange( languageEvent );
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {
		
	}
	
	/**
	 * Only the placed forms are removed; the pending form in documentMetadata stays ready for the
	 * next upload.
	 */
	@Override
	public void reset()
	{
		//Remove all existing DocumentMetadata widgets from documentPanel
		documentPanel.clear();
		//no documents are left, so hide the mandatory label
		mandatory.setVisible( false );
	}

	/*
	 * Handle the uploaded file. 
	 */
	@UiHandler("documentUploader")
	public void onComplete(CompleteEvent<UploadFile> event)
	{
		// A pending form is created first if none exists, so the upload result always has a form
		// to fill.
		if (documentMetadata == null) {
			//create a new DocumentMetaData object only when
			//this method is triggered after a file upload
			createDocumentMetadata();
		}
			
		// The completed upload event is passed with null as the second argument, then the filled
		// form is moved into the panel.
		documentMetadata.onCloudUpload(event, null);
		addDocumentMetadata();
	}
	
	@UiHandler("buttonSubmit")
	void beforeSubmit( final ClickEvent event)
	{
		//The submit drop down is only shown if the documentPanel holds documents
		//and each of them delivers a DocumentClientDto
		boolean isValid = true;
		
		// With no forms in the panel the drop-down stays hidden; for example, with two forms where
		// the second returns a null DTO, it is also hidden.
		final int widgets = documentPanel.getWidgetCount();
		if (widgets == 0)
			isValid = false;

		for( int i = 0; i < widgets; i++ )
		{
			final Widget w = documentPanel.getWidget(i);
			// Widgets that are not DocumentMetadata forms are skipped and do not affect validity.
			if (w instanceof DocumentMetadata) {
				final DocumentClientDto documentMetadata = ((DocumentMetadata) w).getDocumentClientDto();
				if (documentMetadata == null)
				{
					isValid = false;
				}
			}
		}
		if (isValid) {
			submitDropDown.setVisibility( Style.Visibility.VISIBLE);
		}
		else {
			submitDropDown.setVisibility( Style.Visibility.HIDDEN);
		}

	}
	@UiHandler("buttonCancel")
	void onCancel( final ClickEvent event )
	{
		// Cancel goes back one step in the browser history and does not clear the forms.
		History.back();
	}
		
	@UiHandler("linkSubmit")
	void onSubmit( final ClickEvent event )
	{
		// Submits without a folder; the list comes from the forms present at click time.
		final ArrayList< DocumentClientDto > documents = getDocuments();
		submitDocuments( documents );
	}

	@UiHandler("linkSubmitToFolder")
	void onSubmitToFolder( final ClickEvent event )
	{
		// The window gets the selected patient, and the documents are gathered only when its
		// confirm handler fires, not when this link is clicked.
		folderSelectionWindow = new FolderSelectionWindow( presenter.getSelectedPatient(), languageEvent, new ClickHandler( )
		{
			@Override
			public void onClick( ClickEvent event )
			{
				submitToExistingFolder( getDocuments() );
			}
		} );
	}

	@UiHandler("linkSubmitToNewFolder")
	void onSubmitToNewFolder( final ClickEvent event )
	{
		// As with the folder selection, the documents are gathered when the creation window's
		// confirm handler fires.
		folderCreationWindow = new FolderCreationWindow( languageEvent, new ClickHandler( )
		{
			@Override
			public void onClick( ClickEvent event )
			{
				submitToNewFolder( getDocuments() );
			}
		} );
	}

	/**
	 * Builds one DTO per DocumentMetadata form in panel order; every form's DTO is added, even if
	 * applying the switch slot fails.
	 */
	private ArrayList< DocumentClientDto > getDocuments()
	{
		final ArrayList< DocumentClientDto > documents = new ArrayList< DocumentClientDto >();
		
		final int widgets = documentPanel.getWidgetCount();
		
		for( int i = 0; i < widgets; i++ )
		{
			final Widget w = documentPanel.getWidget(i);
			
			if (w instanceof DocumentMetadata) {
				final DocumentClientDto documentMetadata = ((DocumentMetadata) w).getDocumentClientDto();
				
				try
				{
					// Modify custom slot collection based on switch
					if( documentSubmitSwitch != null )
					{
						String customSlot = null;
						String customSlotValue = null;
						
						// Switch on selects the On option's slot name and value; switch off
						// selects the Off option's.
						if( switcher.getValue() )
						{
							customSlot = documentSubmitSwitch.getOn().getSlot();
							customSlotValue = documentSubmitSwitch.getOn().getSlotValue();
						}
						else
						{
							customSlot = documentSubmitSwitch.getOff().getSlot();
							customSlotValue = documentSubmitSwitch.getOff().getSlotValue();
						}
						
						// The slot is applied only when both name and value are set; otherwise the
						// DTO's custom slots are left as they were.
						if( customSlot != null && customSlotValue != null )
						{
							ArrayList< CustomSlotClientDto > customSlotMap = new ArrayList< CustomSlotClientDto >(); 
							ArrayList< String > values = new ArrayList< String >();
							values.add( customSlotValue );
							
							CustomSlotClientDto customSlotItem = new CustomSlotClientDto();
							customSlotItem.setName( customSlot );
							customSlotItem.setValue( values );
							customSlotMap.add( customSlotItem );
							// The DTO's custom slot list is set to this single entry, whose value
							// is a one-item list holding the configured slot value.
							documentMetadata.setCustomSlotMap( customSlotMap );
						}
					}
					
				}
				catch( final Exception e )
				{
					// If applying the slot fails, the error is printed and the document is still
					// added.
					e.printStackTrace();
				}
				
				documents.add( documentMetadata );
			}
		}
		
		return documents;
	}
		
	private void submitDocuments( final ArrayList< DocumentClientDto > documents )
	{
		// No folder is set, and the presenter gets null as its second argument.
		presenter.submitDocument( getSubmitRequest( documents ), null );
	}
	
	private void submitToExistingFolder( final ArrayList< DocumentClientDto > documents )
	{
		// If no folder is selected, nothing is submitted and the window's state is left as is.
		final FolderClientDto selectedFolder = folderSelectionWindow.getSelectedFolder();
		
		if( selectedFolder == null )
		{
			return;
		}
		
		final XdsSrcSubmitReq submitRequest = getSubmitRequest( documents );
		// The folder is attached to the source submission that getSubmitRequest has just built.
		submitRequest.getSrcSubmission().setFolder( selectedFolder );
		presenter.submitDocument( submitRequest, null );
	}

	private void submitToNewFolder( final ArrayList< DocumentClientDto > documents )
	{
		final FolderClientDto newFolder = folderCreationWindow.getFolder();
		
		if( newFolder == null )
		{
			// If the creation window returns no folder, nothing is submitted.
			return;
		}
		
		final XdsSrcSubmitReq submitRequest = getSubmitRequest( documents );
		submitRequest.getSrcSubmission().setFolder( newFolder );
		presenter.submitDocument( submitRequest, null );
	}

	/**
	 * The documents list must not be empty, because the submission set is taken from the first
	 * element; an empty list makes get(0) throw.
	 */
	private XdsSrcSubmitReq getSubmitRequest( final ArrayList< DocumentClientDto > documents )
	{
		// Build the source submission object
		final SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
		submission.setDocuments( documents );

		//Populate the submissionSet from the first DocumentClientDto
		final DocumentClientDto document = documents.get( 0 );
		// The first document, which is the newest upload, supplies the submission set's name and
		// description.
		final SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
		// Taking the document name and description as the submission set name and description
		submissionSet.setName( document.getName() );
		submissionSet.setDescription( document.getDescription() );
		
		//setting content type code based on received value from listBoxContentTypeCode
		listBoxContentTypeCode.setSelectedIndex(1);
		
		// The combo box is forced to index 1 just before this read; if that yields no code, the
		// content type falls back to the first document's type code.
		final List<Code> contentTypeCodes = listBoxContentTypeCode.getSelectedValue();
		if (contentTypeCodes == null || contentTypeCodes.isEmpty()) {
			//If receives no content type code set default content typecode based on document typecode
			submissionSet.setContentTypeCode(document.getTypeCode());
		}
		else {
			// Only the first selected code is used: its code becomes the node representation, its
			// display text the value and its coding scheme the single schema entry.
			final Code code = contentTypeCodes.get(0);
			final IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
			iheClassification.setNodeRepresentation(code.getCode());
			iheClassification.setValue(code.getDisplay());
			iheClassification.setSchema(new String[] { code.getCodingScheme() } );
			submissionSet.setContentTypeCode(iheClassification);
		}
		// Setting author of the documentsubmission as the logged in user
		final SpiritUserClientDto user = presenter.getModule().getModuleManager().getUser();
		
		// With a logged-in user, that user becomes the submission set's only author; without one,
		// the first document's author list is reused.
		if( user != null )
		{
			final ArrayList< AuthorMetadataClientDto > submiter = new ArrayList< AuthorMetadataClientDto >();
			final AuthorMetadataClientDto submitAuthor = new AuthorMetadataClientDto();
			// The person is set only when the user has an XCN form; otherwise the author has no
			// person.
			if( user.getXCNFormat() != null )
			{
				submitAuthor.setPerson( user.getXCNFormat() );
			}
			
			ArrayList< String > institutions = null;

			// Without a login organisation, institutions stays null and the author gets no
			// institution.
			if( user.getLoginOrganisation() != null )
			{
				institutions = new ArrayList< String >();
				institutions.add( user.getLoginOrganisation().getXONFormat() );
				submitAuthor.setInstitution( institutions );
			}
			
			submiter.add( submitAuthor );
			submissionSet.setAuthor( submiter );
			
			// If Document Metadata Author list exists and the first element does not have any institution set 
			// Then use the same institutions as above
			final ArrayList< AuthorMetadataClientDto > docAuthor = document.getAuthor();
			
			// If the document's first author has no institutions, it gets the user's list; that
			// list may be null when the user has no login organisation.
			if( docAuthor != null && !docAuthor.isEmpty() )
			{
				final ArrayList< String > docInstitutions = docAuthor.get( 0 ).getInstitution();
				if( docInstitutions == null || docInstitutions.isEmpty() )
				{
					docAuthor.get( 0 ).setInstitution( institutions );
				}
			}
		}
		else
		{
			submissionSet.setAuthor( document.getAuthor() );
		}
		
		submission.setSubmissionSet( submissionSet );
		
		final XdsSrcSubmitReq submitRequest  = new XdsSrcSubmitReq();
		
		submitRequest.setSrcSubmission( submission );
		
		// For XCDR, the home community ID comes from the first selected target, and only when its
		// code is non-empty; otherwise the request has none.
		if( isXCDR )
		{
			final List< Code > codes = listBoxTarget.getSelectedValue();
			
			if( codes != null && codes.size() != 0 )
			{
				final Code code = codes.get( 0 );
				
				if( code != null && code.getCode() != null && code.getCode().length() != 0 )
				{
					submitRequest.setHomeCommunityID( code.getCode() );
				}
			}
		}

		return( submitRequest );
	}
	
	@Override
	public void onPatientSelection()
	{
	}

	@Override
	public void onLanguageChange( final LanguageEvent languageEvent )
	{
		// The event is stored before the null check, so later forms created by
		// createDocumentMetadata still receive it.
		this.languageEvent = languageEvent;
		
		final LanguageProperties language = languageEvent.getLanguageProperties();
		
		if( language == null )
		{
			return;
		}
		
		// Each label is looked up by key in the current language's properties.
		mandatory.setText(language.getString( "document.source.mandatory"));
		buttonSubmit.setText( language.getString( "document.source.submit" ) );
		buttonCancel.setText( language.getString( "general.cancel" ) );
		linkSubmit.setText( language.getString( "document.source.submit" ) );
		linkSubmitToFolder.setText( language.getString( "document.source.submit.to.folder" ) );
		linkSubmitToNewFolder.setText( language.getString( "document.source.submit.to.new.folder" ) );
		// Both combo boxes change language by code, and only the target box also gets a translated
		// label.
		listBoxTarget.changeLanguage(languageEvent.getLanguageCode());
		listBoxTarget.setLabel(language.getString("document.source.xcdr.target"));
		listBoxContentTypeCode.changeLanguage(languageEvent.getLanguageCode());
		// Only the pending form is relabelled here; forms already in documentPanel are not.
		if (documentMetadata != null) {
			documentMetadata.onLanguageChange( languageEvent );
		}
		
	}

	@Override
	public void selectDestinationContext(String customContext) {
		
		
	}


	@Override
	public void deepLink(
			EhrPatientClientDto patient, 
			String externalID,
			HashMap<String, String> customSlots,
			HashMap<String, String> referenceIDList) {
		
	}
}
