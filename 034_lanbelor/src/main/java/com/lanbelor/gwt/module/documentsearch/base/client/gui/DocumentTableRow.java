/*
 * Renders one document from a search result as a GWT row widget, together with its context menu
 * and its nested child-document rows. The constructor stores the row's context and, when
 * deprecated documents are hidden, may swap a deprecated document for its latest approved
 * descendant. It then binds the UiBinder template and asks the event bus for the current language.
 * Each language reply or change, and each matching document update, runs initTableRow, which
 * rebuilds the icons and metadata columns from the module's result-table configuration. Menu
 * actions fire bus events or call remote services that poll progress into slot 1 of rootPanel, the
 * same panel where opened child rows are appended.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.a2r2.common.ehr.A2R2AuditGroup;
import com.lanbelor.a2r2.common.ehr.A2R2AuditParameter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.MoveStatusRequest;
import com.lanbelor.ehr.base.plugin.archive.data.Rad69ScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.Rad69StatusRequest;
import com.lanbelor.ehr.base.plugin.archive.gwt.remoting.client.EhrRS_Archive;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsBigAttachmentReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsBigAttachmentRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApproveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageChangeEvent;
import com.lanbelor.gwt.events.language.LanguageChangeEventHandler;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.events.settings.SettingsWriteEvent;
import com.lanbelor.gwt.gui.client.widget.date.DateFormater;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.handler.ActionHandlerSimple;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.gwt.material.menubar.MenuBarTableRow;
import com.lanbelor.gwt.material.misc.iconpanel.SpiritMaterialStatusIconPanel;
import com.lanbelor.gwt.material.popup.SpiritMaterialPopupMenu;
import com.lanbelor.gwt.material.progress.SpiritMaterialProgress;
import com.lanbelor.gwt.material.progress.SpiritMaterialProgressPanel;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.material.window.SpiritMaterialWindowConfirmation;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentActions;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFlag;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultFlagItem;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTableColumn;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTableData;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTableRow;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.documentsearch.base.client.common.DocumentRelationResolver;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEvent;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.DicomMove;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.DicomMoveListener;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation.DicomMoveStatus;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.DocumentTableRowResources;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.share.DocumentShareWindow;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer.resources.DocumentViewerResource;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentConsultationEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentProvideEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentProvideEventHandler;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentContextMenuParentRequestEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentLifecycleEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentReSearchEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentSelectionEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentUpdateEvent;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentUpdateEventHandler;
import com.lanbelor.gwt.settings.client.dataobject.SettingProperties;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AssociationClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtoehr.xds.extras.DocumentFlagMeaning;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.popupmenu.MaterialPopupMenu;
import gwt.material.design.addins.client.rating.MaterialRating;
import gwt.material.design.addins.client.window.MaterialWindow;
import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.Display;
import gwt.material.design.client.constants.IconPosition;
import gwt.material.design.client.constants.IconSize;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.ProgressType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialChip;
import gwt.material.design.client.ui.MaterialCollection;
import gwt.material.design.client.ui.MaterialCollectionItem;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialRow;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * DtoSortableObject requires getDto and getSortDate. ContextMenuHandler is wired to this row in
 * the constructor, so a right click opens a detail window instead of the browser menu.
 */
public class DocumentTableRow 
extends Composite
implements DtoSortableObject, IsWidget, ContextMenuHandler
{	
	/** <code>index</code> of the <code>row</code> in the <code>documentTable</code>. */
	private Integer index = 0;
	/** <code>moduleBase</code> of the <code>module</code> which creates <code>documentTable</code>. */
	private ModuleBase moduleBase = null;
	/** <code>eventBus</code> of the <code>module</code> which creates <code>documentTable</code>. */
	private EventBus eventBus = null;
	/** <code>patient</code> of the document row. */
	private EhrPatientClientDto patient = null;
	/** <code>patientDestination</code> of the document row. */
	private PatientSearchDestination patientDestination = null;
	/** <code>document</code> of the document row. */
	private DocumentClientDto document = null;
	/** <code>documentDestination</code> of the document row. */
	private DocumentSearchDestination documentDestination = null;
	/** <code>documentSearchResultContainer</code> of the document row. */
	private DocumentSearchResultContainer searchResultContainer = null;
	/** <code>documentViewEventHandler</code> of the document row. */
	private DocumentViewEventHandler documentViewEventHandler = null;
	/** <code>documentActionsConfig</code> of the document row. */
	private DocumentActions documentActionsConfig = null;
	/** <code>sortDate</code> of the document row. */
	private String sortDate = null;
	
	/** <code>rootPanel</code> in <code>uibinder</code>. */
	@UiField
	Div rootPanel;
	/** <code>rowPanel</code> in <code>uibinder</code>. */
	@UiField
	MaterialPanel rowPanel;
	/** <code>selectCheckBoxDiv</code> in <code>uibinder</code>. */
	@UiField
	Div selectCheckBoxDiv;
	/** <code>selectCheckBox</code> in <code>uibinder</code>. */
	@UiField
	MaterialCheckBox selectCheckBox;
	
	/** <code>spacer</code> in <code>uibinder</code>. */
	@UiField
	Div spacer;
	/** <code>treeOpenClose</code> in <code>uibinder</code>. */
	@UiField
	MaterialIcon treeOpenClose;
	/** <code>documentImage</code> in <code>uibinder</code>. */
	@UiField
	MaterialImage documentImage;	
	/** <code>statusImagePanel</code> in <code>uibinder</code>. */
	@UiField
	SpiritMaterialStatusIconPanel statusImagePanel;	
	/** <code>documentData</code> in <code>uibinder</code>. */
	@UiField
	Div documentData;	
	/** <code>contextIcon</code> in <code>uibinder</code>. */
	@UiField
	Div contextIcon;	
	
	/** <code>menuBar</code> in <code>uibinder</code>. */
	@UiField(provided=true)
	protected MenuBarTableRow menuBar = null;
	/** <code>documentContextButton</code> in <code>uibinder</code>. */
	@UiField
	MaterialButton documentContextButton;
	
	/** <code>panelScore</code> in <code>uibinder</code>. */
	@UiField
	protected MaterialPanel panelScore = null;
	
	/** <code>isOpen</code> of the document row. */
	private boolean isOpen = false;
	
	/** <code>documentSizeLimit</code> of the document row. */
	private Long documentSizeLimit = new Long(-1);
	
	/** <code>bigDownloadInProgress</code> of the document row. */
	private boolean bigDownloadInProgress = false;
	
	/** <code>groupMap</code> of the document row. */
	private HashMap<DocumentSearchDestination, DocumentClientDto> groupMap = new HashMap<DocumentSearchDestination, DocumentClientDto>();
	
	/** <code>contextFlagRow</code> of the document row. */
	private MaterialRow contextFlagRow = null;
	
	/** <code>rating</code> of the document row. */
	private MaterialRating rating = null;
	
	/** <code>language</code> of the document row. */
	private LanguageEvent language = null;

	/** <code>logger</code> of the document row. */
    protected SpiritGwtLogger logger = ((ClientFactory) GWT.create(ClientFactory.class)).getLogger();
    
    /** <code>uiBinder</code> of the document row. */
	private static DocumentTableRowUiBinder uiBinder = (DocumentTableRowUiBinder) GWT.create(DocumentTableRowUiBinder.class);
	
	interface DocumentTableRowUiBinder extends UiBinder<Widget, DocumentTableRow> {}
	
	
	/**
	 * Default constructor for <code>DocumentTableRow</code>.
	 */
	public DocumentTableRow()
	{
		
	}	
		
	/**
	 * Constructor for <code>DocumentTableRow</code> module.
	 */
	public DocumentTableRow(
		Integer index
		, ModuleBase moduleBase
		, EventBus eventBus
		, EhrPatientClientDto patient
		, PatientSearchDestination patientDestination
		, DocumentClientDto document
		, DocumentSearchDestination documentDestination
		, DocumentSearchResultContainer searchResultContainer
		, DocumentViewEventHandler documentViewEventHandler
	)
	{
		// Injects the row stylesheet before any of its class names, such as selectedRow or
		// statusImage, are applied.
		DocumentTableRowResources.INSTANCE.gss().ensureInjected();
		
		this.index = index;
		this.moduleBase = moduleBase;
		this.eventBus = eventBus;
		this.patient = patient;
		this.patientDestination = patientDestination;
		this.document = document;
		this.documentDestination = documentDestination;
		this.searchResultContainer = searchResultContainer;
		this.documentViewEventHandler = documentViewEventHandler;
		// sortDate is taken from the passed document before the deprecated-to-approved
		// substitution below. The row therefore sorts by the document it was built for, even if a
		// descendant is displayed.
		this.sortDate = document.getCreationTime();
	
		// try to get the document size limit ...
		try
		{
			// If the config lookup throws, documentSizeLimit keeps its initial -1. The
			// constructor, download and onDocumentLoad all treat -1 as "no limit".
			documentSizeLimit = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).getDocumentSizeLimit();
		}
		catch (Exception e)
		{
			GWT.log("", e);
		}
		
		boolean isDisplayDeprecated = false;
		
		// try to get the display deprecated document status ...
		try
		{
			// Deprecated documents are displayed only when both the module config flag and the
			// "isDisplayDeprecated" access authorization are true. Any exception leaves the value
			// false.
			isDisplayDeprecated = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).isDisplayDeprecated() 
				&& moduleBase.getAuthorizationForAccess("isDisplayDeprecated");
		}
		catch (Exception e)
		{
			GWT.log("", e);
		}	
		
		// Runs only when deprecated documents are hidden and this document is deprecated with at
		// least one child. The row then looks for an approved successor to show instead.
		if (
			!isDisplayDeprecated 
			&& document.getDocStatus() != null  
			&& document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated") 
			&& document.getChildDocuments() != null
			&& document.getChildDocuments().size() != 0
		)
		{
			// replace the row document by the last approved version
			DocumentClientDto child = document.getChildDocuments().get(0);
			// Follows only the first child at each level while it is deprecated and has children.
			// For example, A(deprecated) → B(deprecated) → C(approved) stops at C. A chain ending
			// in a deprecated leaf stops at that leaf.
			while (
				child.getDocStatus() != null  
				&& child.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")
				&& child.getChildDocuments() != null
				&& child.getChildDocuments().size() != 0
			)
			{
				child = child.getChildDocuments().get(0);
			}
			
			// The substitution happens only if the chain ends in an approved document. Otherwise
			// the row keeps the original deprecated document.
			if (child.getDocStatus() != null && child.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"))
			{
				this.document = child;
			}
		}		

		// create menu bar before initializing table row ...
		menuBar = new MenuBarTableRow(true);
		
		// initializing table row ...		
		initWidget(uiBinder.createAndBindUi(this));
		
		// initializing language and document table row ...
        eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, new LanguageProvideEventHandler()
			{
				@Override
				public void onLanguageProvide(LanguageProvideEvent event)
				{
					// The language is kept in a field because later re-renders, downloads,
					// event-code chips and the context menu read it.
					language = event;
					
					try
					{					
						// Uses the field rather than the constructor argument, so a substituted
						// approved successor is the one rendered.
						initTableRow(DocumentTableRow.this.document, event);
					}
					catch (Exception e)
					{
						logger.error("An error occurred while initializing the document table row", e);
					}
				}
			}
        );
        // The provide handler above was registered with addHandlerToSource on this row, so only a
        // reply fired with this row as source triggers the first render.
        eventBus.fireEvent(new LanguageRequestEvent(this));
                
        // update language
        eventBus.addHandler(
        	LanguageChangeEvent.TYPE, 
        	new LanguageChangeEventHandler()
			{
				@Override
				public void onLanguageChange(LanguageChangeEvent event)
				{
					// This handler is not bound to a source, so every row rebuilds itself on each
					// language change, discarding the previously built metadata columns.
					language = event;
					
					try
					{
						initTableRow(DocumentTableRow.this.document, event);
					}
					catch (Exception e)
					{
						logger.error("An error occurred while initializing the document table row", e);
					}
				}
			}
        );
        
        // update document row
        eventBus.addHandler(
        	DocumentUpdateEvent.TYPE, 
        	new DocumentUpdateEventHandler()
			{
				@Override
				public void onDocumentUpdate(DocumentUpdateEvent event)
				{
					// Update events come from any source, and only the row whose current document
					// shares the event document's logical id reacts. A row whose document has a
					// null logical id ignores all updates.
					if (DocumentTableRow.this.document.getLogicalId() != null && document.getLogicalId().equals(event.getDocument().getLogicalId()))
					{
						// The field is replaced before re-rendering so getDto, the context menu
						// actions and later downloads all work on the updated document.
						DocumentTableRow.this.document = event.getDocument();
						
						try
						{
							// Re-renders with the last stored language. That may still be null if
							// no language event has arrived yet; the icon and status builders
							// check for null.
							initTableRow(event.getDocument(), language);
						} 
						catch (Exception e)
						{
							logger.error("An error occurred while initializing the document table row", e);
						}
					}
				}
			}
        );
        
        // Runs after initWidget because it changes bound template fields (spacer, checkbox,
        // documentData).
        setSpacer(index);
    
        // The handler runs on both attach and detach, and it expects the row to sit at least three
        // widget levels deep. It strips the padding that surrounding container elements add around
        // the row.
        addAttachHandler(new AttachEvent.Handler()
			{				    			
    			public void onAttachOrDetach(AttachEvent event)
	    		{
    				// reset padding and style of the surrounding parent elements
    				getParent().getParent().getElement().setAttribute("style", "padding:0px!important;");
					getParent().getParent().getParent().getElement().removeAttribute("style");
	    		}
	    	}
        );
        
        // init document actions from module config
        if (moduleBase != null)
		{			
			// The module-wide action configuration is the default. A destination-specific
			// configuration, if present, overrides it below.
			documentActionsConfig = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).getDocumentActions();
		}
        
        // use document actions if destination is set
	    if (documentDestination != null && documentDestination.getDocumentActions() != null)
		{
			// The destination's actions replace the module's actions completely, not field by
			// field.
			documentActionsConfig = documentDestination.getDocumentActions();
		}
        
        // init context menu
	    
	    SpiritMaterialPopupMenu cm = null;
	    
	    try
	    {
	    	// Must come after documentActionsConfig is resolved, because every menu entry is gated
	    	// on it. It also reads the language field, which the provide handler above must
	    	// already have set. Any exception leaves cm null.
	    	cm = initContextMenu(language);
	    }
	    catch (Exception e1)
	    {
	    	e1.printStackTrace();
	    }
	    
	    // A final copy is needed so the anonymous click handler below can capture the menu
	    // instance.
	    final SpiritMaterialPopupMenu documentContextMenu = cm;
		
		// document table row context menu click handler
		documentContextButton.addClickHandler(
			new ClickHandler()
			{
				@Override
				public void onClick(ClickEvent event)
				{
					// Stopping propagation keeps this click from reaching rootPanel's
					// single/double click handler, which would otherwise open the document. The
					// row then asks the search container for a panel to host the popup at the
					// click coordinates.
					event.stopPropagation();
					
					// make menu visible in panel of search container
					eventBus.fireEventFromSource(new DocumentContextMenuParentRequestEvent(DocumentTableRow.this, documentContextMenu, event.getClientX(), event.getClientY()), DocumentTableRow.this);
				}
			}
		);
		
		// opens the context menu in the provided parent panel
		eventBus.addHandlerToSource(DocumentContextMenuParentProvideEvent.TYPE, this, new DocumentContextMenuParentProvideEventHandler()
			{
				@Override
				public void onDocumentContextMenuParentProvide(DocumentContextMenuParentProvideEvent event)
				{
					// The container replies to this row with the panel to host the popup, and the
					// popup is added there and positioned at the click coordinates.
					final MaterialPopupMenu popupMenu = event.getPopupMenu();
					((Panel) event.getWidget()).add(popupMenu);
					popupMenu.setPopupPosition(event.getX(), event.getY());
					// Opening is deferred until after the current event is handled, so the popup
					// is already attached and positioned when open runs.
					Scheduler.get().scheduleDeferred(
						new Scheduler.ScheduledCommand() 
						{
							public void execute() 
							{
								popupMenu.open();
							}
						}
					);
				}
			}
		);
	    
	    // bigdocument handling
	    if (documentSizeLimit != -1 && documentSizeLimit < document.getSize())
	    {
	    	// For oversized documents the attachment status is polled once without user trigger.
	    	// An in-progress or ready status still shows progress or the download button, but no
	    	// download starts by itself.
	    	getBigAttachment(false);
	    }
	    
	    // row click handler for preview ...
	    rootPanel.addClickHandler(
	    	new SingleDoubleClickHandler()
			{
				@Override
				public void onSingleClick()
				{
					logger.debug("Load document via onSingleClick");
					
					try
					{
						// A single click opens the document in place, and a double click passes
						// true to open it in a new tab.
						onDocumentLoad(false);
					}
					catch (Exception e)
					{
						logger.error("", e);
					}
				}
				
				@Override
				public void onDoubleClick()
				{
					logger.debug("Load document via onDoubleClick");
					
					try
					{
						onDocumentLoad(true);
					}
					catch (Exception e)
					{
						logger.error("", e);
					}
				}
			}
	    );
	    
	    // Routes the browser's right-click event on this composite to onContextMenu.
	    addContextMenuHandler(this);    
	}
	
	public HandlerRegistration addContextMenuHandler(ContextMenuHandler handler) 
	{
		// addDomHandler sinks the DOM event on this widget's own element. It is not a logical GWT
		// event.
		return addDomHandler(handler, ContextMenuEvent.getType());
	}

	@Override
	public void onContextMenu(ContextMenuEvent event) 
	{
		// preventDefault suppresses the browser's own menu. stopPropagation matters because child
		// rows sit inside the parent's rootPanel, so without it the parent row would open a second
		// detail window.
		event.preventDefault();
		event.stopPropagation();
		
		// Shows details of the document currently held by the row, which may be a substituted or
		// updated version.
		SpiritContextWindow scw = new SpiritContextWindow(
			IconType.INFO, "Dokumentendetails", IconType.INFO, new DocumentTableRowDetail(document)
		);
		scw.addButtonClose(null, true, true);
		scw.open();		
	}

	/** Click handler which distinguishes single and double clicks. */ 
	abstract class SingleDoubleClickHandler implements ClickHandler 
	{        
		/** <code>start</code> time of the first click, 0 if no click is pending. */ 
	    long start = 0;
	    /** <code>timer</code> which fires the single click. */
	    Timer timer = null;
        
	    /**
	     * Called on a single click.
	     */
	    public abstract void onSingleClick();     
	    /**
	     * Called on a double click.
	     */
	    public abstract void onDoubleClick();           
            
	    /**
	     * Constructor.
	     */
	    public SingleDoubleClickHandler() 
	    {
	        // The timer delivers the single click 450 ms after the first click unless a second
	        // click cancels it. It then resets start so the next click begins a new cycle.
	        timer = new Timer() 
	        {
	            @Override
	            public void run() 
	            {
	                onSingleClick();
	                start = 0; // reset both
	            }
	        };
	    }
        
	    @Override
	    public void onClick(ClickEvent event) 
	    {
	    	event.stopPropagation();
	    	
	        // Worked timing: a click at t=0 schedules the timer and records start. A second click
	        // at t=300 ms is under 450 ms, so the timer is cancelled and onDoubleClick runs. A
	        // second click at 500 ms arrives after the timer has fired and reset start, so it
	        // counts as a new first click.
	        if (start == 0) 
	        {
	            timer.schedule(450);
	            start = System.currentTimeMillis();
	        } 
	        else 
	        {
	            // If the timer is still pending but 450 ms have already passed, this click is
	            // ignored and the pending single click fires.
	            if (System.currentTimeMillis() - start < 450) 
	            {
	                timer.cancel();
	                start = 0; // reset both
	                // start is reset before the callback so a click during onDoubleClick starts a
	                // fresh cycle.
	                onDoubleClick();       
	            }
	            
	        }
	    }
	}

	/**
	 * Resets the <code>spacer</code> according to <code>index</code>.
	 * 
	 * @param index the level index value
	 */
	public void setSpacer(Integer index)
	{
		if (index != null)
		{
			// Indentation grows by 20 px per tree level: index 0 gives 20 px, and index 2 gives 60
			// px.
			spacer.setWidth((index + 1) * 20 + "px");	
		}
		else
		{
			// A null index clears the spacer's contents and falls back to the level-0 width.
			spacer.clear();
			spacer.setWidth("20px");			
		}
		
		// The selection checkbox starts hidden; setSelectionCheckBoxVisible is the only place that
		// shows it.
		selectCheckBoxDiv.setVisible(false);
    	selectCheckBox.setVisible(false);
    	
    	documentData.setWidth("100%");
		
		// Child rows (level above 0) show an arrow icon in the spacer. Its tooltip is the
		// lifecycle association type linking this document.
		if (index != null && index > 0)
		{
			MaterialIcon subDocument = new MaterialIcon();
			subDocument.setStyle("color:rgba(96,125,139,1)");
			subDocument.setFontSize("18px");
			subDocument.setFloat(Style.Float.RIGHT);
			subDocument.setIconType(IconType.SUBDIRECTORY_ARROW_RIGHT);
			
			if (document.getAssociations() != null)
			{				
				List<AssociationClientDto> associations = document.getAssociations();
				for (AssociationClientDto association : associations)
				{
					String type = association.getAssociationType();
					// Because these are contains checks, a "XFRM_RPLC" type also matches the
					// "XFRM" and "RPLC" tests. Associations of other types are ignored.
					if (type.contains("APND") || type.contains("RPLC") || type.contains("XFRM") || type.contains("XFRM_RPLC"))
					{
						try
						{
							// In LIFO mode the document must be the association's target,
							// otherwise its source. If several associations match, the last one's
							// type becomes the tooltip.
							if (((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).isLIFO())
							{
								if (document.getUUID().equals(association.getTarget()))
								{									
									subDocument.setTooltip(type);
								}
							}
							else
							{
								if (document.getUUID().equals(association.getSource()))
								{									
									subDocument.setTooltip(type);
								}
							}
						}
						catch (Exception e)
						{
							GWT.log("", e);
						}
					}
				}
			}			
					
			// The arrow replaces whatever the spacer held and keeps the width set above.
			spacer.clear();
			spacer.add(subDocument);		
		}
	}
	
	/**
	 * Gets the status and the loaderUri of the big attachment.
	 * 
	 * @param isUserTriggered true if user triggered
	 */
	private void getBigAttachment(final boolean isUserTriggered)
	{
		// Status is requested with the document's unique id and size. The reply decides whether a
		// progress bar, further polling or a download button appears.
		EhrRS_XdsConsumer.Util.getInstance().getBigAttachment(new EhrXdsBigAttachmentReq(document.getUniqueId(), document.getSize()), 
	    	new AsyncCallback<EhrXdsBigAttachmentRsp>()
			{
	        	@Override
				public void onSuccess(EhrXdsBigAttachmentRsp result)
				{
	        		// Status 1 or 2 marks a download as in progress. Status 0 does so only when
	        		// the user triggered the request, so the download menu entry stays blocked
	        		// while polling continues. Any other status leaves the flag unchanged.
	        		int status = result.getStatus();
	        		if (status == 1 || status == 2)
	        		{
	        			bigDownloadInProgress = true;
	        		}
	        		else if (status == 0)
	        		{
	        			if (isUserTriggered)
	        			{
	        				bigDownloadInProgress = true;
	        			}
	        			else
	        			{
	        				bigDownloadInProgress = false;
	        			}
	        		}
	        		// With status 0 and a user trigger, an indeterminate bar is shown and the
	        		// status is polled again every 5 seconds.
	        		if (status == 0 && isUserTriggered)
	        		{
	    				// A count of 1 means rootPanel holds only the row panel, with no open
	    				// children and no existing bar. The new bar therefore lands at index 1,
	    				// where later polls look for it.
	    				if (rootPanel.getWidgetCount() == 1)
	    	    		{
		    				SpiritMaterialProgress progress = new SpiritMaterialProgress(ProgressType.INDETERMINATE, false, true);
							progress.setWidth("100%");
							progress.setPercent(0d);
			                rootPanel.add(progress);
	    	    		}	    				
	    				
	                	// The next poll keeps the same isUserTriggered value, so a user-started
	                	// download continues as user-triggered until a final status arrives.
	                	Timer t = new Timer() 
	                    {
	                    	public void run() 
	                    	{
	                    		getBigAttachment(isUserTriggered);
	                        }
	                    };
	                    t.schedule(5000);
	        		}
	        		else if (status == 1)
	        		{
	    				// Status 1 shows a determinate bar with the reported percentage. It reuses
	    				// the bar at index 1 if one is present and then polls again after 5
	    				// seconds.
	    				if (rootPanel.getWidgetCount() == 1)
	    	    		{
		    				SpiritMaterialProgress progress = new SpiritMaterialProgress(ProgressType.DETERMINATE, false, true);
							progress.setWidth("100%");
							progress.setPercent(new Double(result.getPercentage()));
			                rootPanel.add(progress);
	    	    		}
	    				else if (rootPanel.getWidgetCount() == 2)
	    	    		{
	    					// This assumes the widget at index 1 is the bar added by an earlier
	    					// poll. Opened child rows also occupy index 1, and the cast would fail
	    					// on them.
	    					SpiritMaterialProgress progress = (SpiritMaterialProgress) rootPanel.getWidget(1);
	    					progress.setType(ProgressType.DETERMINATE);
	    					progress.setPercent(new Double(result.getPercentage()));
	    	    		}
	    				
	                	Timer t = new Timer() 
	                    {
	                    	public void run() 
	                    	{
	                    		getBigAttachment(isUserTriggered);
	                        }
	                    };
	                    t.schedule(5000);
	        		}
	        		else if (status == 2)
	        		{
	        			// Status 2 ends polling. A download button is added to the row's menu bar,
	        			// the progress bar is removed, and the download starts if the user asked
	        			// for it.
	        			SpiritMaterialIconButton downloadButton = new SpiritMaterialIconButton(IconType.CLOUD_DOWNLOAD, SpiritMaterialIconButton.IconButtonType.FILLED);
	        			downloadButton.setMarginRight(3);
	        			downloadButton.addClickHandler(new ClickHandler()
     							{
     								@Override
     								public void onClick(ClickEvent event)
     								{
     									event.stopPropagation();
     									
     									// The "&big=1" suffix requests the prepared large file.
     									// Opening it with "_self" navigates the current window to
     									// the URL.
     									String loaderUri = document.getLoaderUri() + "&big=1";
     									Window.open(loaderUri, "_self", "");
     								}
     							}
     						);
	        			downloadButton.setMargin(5);
	        			
	        			// The menu bar starts with one widget, so this guard prevents a second
	        			// download button on a repeated status-2 reply.
	        			if (menuBar.getWidgetCount() == 1)
	        			{
	        				menuBar.add(downloadButton);	
	        			}
	    				
	    				// Removes the progress bar left at index 1 by earlier polls.
	    				if (rootPanel.getWidgetCount() == 2)
	    	    		{
	    					rootPanel.remove(1);
	    	    		}
	    				
	    				// start the download directly only if the user triggered it
	    				if (isUserTriggered)
	    				{
	    					// The user-triggered path downloads through a hidden iframe rather
	    					// than navigating the window.
	    					download(document.getLoaderUri() + "&big=1");
	    				}
	        		}
				}
	    				
				@Override
				public void onFailure(Throwable caught)
				{
					// On failure no new timer is scheduled, so polling stops and the download
					// entry is usable again.
					bigDownloadInProgress = false;
				}
			}
	    );
	}
	
	/**
	 * Set <code>rowPanel</code> style if selected.
	 * 
	 * @param isRowSelected if row selected
	 */
	public void setRowSelected(boolean isRowSelected)
	{
		// The class is removed first so repeated calls never stack it, and it is then re-added
		// only when selected.
		rowPanel.removeStyleName(DocumentTableRowResources.INSTANCE.gss().selectedRow());
		
		if (isRowSelected)
		{
			rowPanel.addStyleName(DocumentTableRowResources.INSTANCE.gss().selectedRow());
		}
	}
	
	/**
	 * Init and assign component values of the row.
	 * 
	 * @param latestDocument the latest version of the document
	 * @param language the current language event
	 * 
	 * @throws Exception An execption occured
	 */
	@SuppressWarnings("unchecked")
	private void initTableRow(DocumentClientDto latestDocument, LanguageEvent language) throws Exception
	{
		// Any exception here, including a missing module config, propagates to the callers, which
		// log it.
		DocumentSearchResultTable tableConfiguration = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).getDocumentSearchResultTable();
		
		// Each call rebuilds the tree toggle, type icon and status icons for the given version
		// before the metadata columns.
		this.createTreeOpenClose(latestDocument);		
		this.createDocumentIcon(tableConfiguration, latestDocument, language);
		this.createStatusIcons(latestDocument, language);
		
		// button style
		if (tableConfiguration.getButtonStyle() != null)
		{
			// The configured button style is appended to any existing inline style instead of
			// replacing it.
			String style = documentContextButton.getElement().getAttribute("style");
			
			if (style == null)
			{
				documentContextButton.getElement().setAttribute("style", tableConfiguration.getButtonStyle());				
			}
			else
			{
				documentContextButton.getElement().setAttribute("style", style + tableConfiguration.getButtonStyle());
			}
			
			// The icon style is set only when a button style is configured.
			documentContextButton.getIcon().getElement().setAttribute("style", tableConfiguration.getButtonIconStyle());
		}
				
		// document metadata data row(s) ...
		
		documentData.clear();
		
		// Non-null only when the table has an AUTHENTICATOR item and the document has a legal
		// authenticator. Most item types below then read from that first version instead of the
		// latest one.
		DocumentClientDto authenticatedDocument = getAuthenticatedDocument(latestDocument);
			
		// build rows and columns ...
		List<DocumentSearchResultTableColumn> tableColumns = tableConfiguration.getDocumentSearchResultTableColumns();
		
		if (tableColumns != null)
		{
			// row ...
			
			MaterialRow dataRow = new MaterialRow();
			// All configured columns are laid out side by side in this single grid row, which is
			// appended to documentData at the end.
			dataRow.setStyle("margin: 0px; padding: 0px");
			
			int i = 0;
			for (DocumentSearchResultTableColumn tableColumn : tableColumns)
			{
				i ++;
				
				// column ...
				
				MaterialColumn column = new MaterialColumn();
				column.setPaddingLeft(0);
				
				// Columns with layout "statusIcon" are rendered into the contextIcon area instead,
				// and the column built above is discarded.
				if(tableColumn.getLayout().equals("statusIcon"))
				{
					createFixedStatusIconColumn(tableColumn, latestDocument);
					continue;
				}
				
				// grid ... 	
				column.setGrid(tableColumn.getLayout());
						
				// Each configured table row becomes one MaterialRow in the column. Its items are
				// concatenated into labels, and it falls back to a placeholder when nothing
				// displayable results.
				List<DocumentSearchResultTableRow> tableRows = tableColumn.getDocumentSearchResultTableRows();
				
				if (tableRows != null)
				{
					for (DocumentSearchResultTableRow tableRow : tableRows)
					{
						// This is reset per configured table row and decides at the end whether
						// the title and data are shown or a placeholder is.
						boolean hasDataForDisplay = false;
						// row ... 	
						MaterialRow row = new MaterialRow();
						// Without a configured style, the row gets no bottom margin and its text
						// may wrap.
						if (tableRow.getStyle() == null)
						{
							row.setStyle("margin-bottom: 0px; white-space: normal !important;");
						}
						else 
						{
							row.setStyle(tableRow.getStyle());
						}
						
						MaterialLabel rowTitleLabel = null;
						
						// The title label is not added yet. It is inserted at position 0 only if
						// the row ends up with data, or shown alone when empty rows are displayed.
						if (tableRow.getLabel() != null && tableRow.getLabel().length() != 0)
						{
							rowTitleLabel = new MaterialLabel(tableRow.getLabel());
							rowTitleLabel.setFloat(Style.Float.LEFT);
							rowTitleLabel.setMarginRight(5);
							
							if (tableRow.getLabelStyle() != null)
							{
								rowTitleLabel.getElement().setAttribute("style", tableRow.getLabelStyle());
							}					
						}

						// Each data item may add its own caption label followed by a value label.
						// Both are added only when the value text is non-blank.
						List<DocumentSearchResultTableData> dataItems = tableRow.getDocumentSearchResultTableData();
						
						if (dataItems != null)
						{
							for (DocumentSearchResultTableData dataItem : dataItems)
							{
								MaterialLabel itemLabel = null;
								
								// The caption is added immediately, so it stays in the row even
								// when the value turns out empty, except for XCN items, which
								// remove it.
								if (dataItem.getLabel() != null && dataItem.getLabel().length() != 0)
								{
									itemLabel = new MaterialLabel(dataItem.getLabel());
									
									if (dataItem.getLabelStyle() != null)
									{
										itemLabel.getElement().setAttribute("style", dataItem.getLabelStyle());
									}	
									else 
									{
										itemLabel.setFloat(Style.Float.LEFT);
										itemLabel.setMarginRight(5);
									}
									
									row.add(itemLabel);
								}					
								
								// dataLabel starts empty. Each item type appends to it through
								// getDataLabelText, which inserts a space between parts.
								MaterialLabel dataLabel = new MaterialLabel();
								
								// data labels ...
								if (dataItem.getValueStyle() != null)
								{
									dataLabel.getElement().setAttribute("style", dataItem.getValueStyle());
								}
								else
								{
									dataLabel.addStyleName("documentTableRow-dataLabel");
								}	
								
								// DELIMITER items add nothing and do not count as data.
								String type = dataItem.getItemType();								
								if(type.equals("DELIMITER"))
								{
									continue;
								}
								else if (type.startsWith("AUTHOR"))
								{
									// ".SS" variants read the submission set's authors, and other
									// variants read the document's authors. The first version is
									// preferred when present.
									List<AuthorMetadataClientDto> authors = null;
									
									if (authenticatedDocument != null)
									{
										if (type.equals("AUTHOR.SS"))
										{
											if (authenticatedDocument.getSubmissionSet() != null)
											{
												authors = authenticatedDocument.getSubmissionSet().getAuthor();
											}									
										}
										else
										{
											authors = authenticatedDocument.getAuthor();
										}
									}
									else
									{
										if (type.equals("AUTHOR.SS"))
										{
											if (latestDocument.getSubmissionSet() != null)
											{
												authors = latestDocument.getSubmissionSet().getAuthor();
											}									
										}
										else
										{
											authors = latestDocument.getAuthor();
										}
									}								
																		
									// Only the first author's person is shown, formatted by
									// getPersonName.
									if (authors != null && authors.size() != 0)
									{
										String person = getPersonName(authors.get(0).getPerson());
										if (person != null && person.length() != 0)
										{
											dataLabel.setText(getDataLabelText(dataLabel.getText(), person));
										}
									}									
								}
								else if (type.startsWith("INSTITUTION"))
								{
									// Same source rules as AUTHOR, but it shows the first
									// institution of the first author, cut at the first "^" by
									// getInstitutionName.
									List<AuthorMetadataClientDto> authors = null;
									
									if (authenticatedDocument != null)
									{
										if (type.equals("INSTITUTION.SS"))
										{
											if (authenticatedDocument.getSubmissionSet() != null)
											{
												authors = authenticatedDocument.getSubmissionSet().getAuthor();
											}									
										}
										else
										{
											authors = authenticatedDocument.getAuthor();
										}
									}
									else
									{
										if (type.equals("INSTITUTION.SS"))
										{
											if (latestDocument.getSubmissionSet() != null)
											{
												authors = latestDocument.getSubmissionSet().getAuthor();
											}									
										}
										else
										{
											authors = latestDocument.getAuthor();
										}
									}
									
									
									if (authors != null && authors.size() != 0)
									{
										List<String> institutions = authors.get(0).getInstitution();
										
										if (institutions != null && institutions.size() != 0)
										{
											String institution = getInstitutionName(institutions.get(0));
											if (institution != null && institution.length() != 0)
											{			
												dataLabel.setText(getDataLabelText(dataLabel.getText(), institution));
											}
										}
									}									
								}
								else if (type.equals("AUTHENTICATOR"))
								{
									// Always read from the latest version. It shows the creation
									// date followed by the authenticator name, for example "<date>
									// <name>", and shows nothing when no name can be parsed.
									String authenticator = getPersonName(latestDocument.getLegalAuthenticator());
									if (authenticator != null && authenticator.length() != 0)
									{
										String date = DateFormater.formatDate(DateTimeFormater.parseDateString(latestDocument.getCreationTime()));
										
										if (date != null && date.length() != 0)
										{
											dataLabel.setText(getDataLabelText(dataLabel.getText(), date));
										}
										
										dataLabel.setText(getDataLabelText(dataLabel.getText(), authenticator));			
									}
								}
								else if (type.equals("CUSTOMSLOT"))
								{	
									// Shows only the first value of the custom slot whose name is
									// given by the item's dtoIndex.
									List<String> customValue = null;
									
									if (authenticatedDocument != null)
									{
										customValue = authenticatedDocument.getCustomSlotMap(dataItem.getDtoIndex());
									}
									else
									{
										customValue = latestDocument.getCustomSlotMap(dataItem.getDtoIndex());
									}
									
									if (customValue != null && !customValue.isEmpty())
									{
										dataLabel.setText(getDataLabelText(dataLabel.getText(), customValue.get(0)));			
									}
								}
								else if (type.equals("REFERENCEID"))
								{
									// Reads the row's document field, not latestDocument. Each
									// reference id is split on "^", and the first component is
									// appended when the fifth component equals dtoIndex. For
									// example, "abc^^^^X" with dtoIndex "X" adds "abc".
									List<String> referenceIdList = document.getReferenceIdList();
									
									if (referenceIdList != null)
									{
										for (String referenceId : referenceIdList)
										{
											String[] parts = referenceId.split("\\^");
											
											if (parts.length >= 5 && parts[4].equals(dataItem.getDtoIndex()))
											{
												dataLabel.setText(getDataLabelText(dataLabel.getText(), parts[0]));			
											}
										}		
									}
								}
								else if (type.equals("CODE"))
								{
									// dtoIndex is parsed as an Integer and resolved with
									// getChildParent to a classification, whose display value is
									// shown. A non-numeric dtoIndex throws.
									IHEClassificationClientDto data = null;
									
									if (authenticatedDocument != null)
									{
										data = (IHEClassificationClientDto) authenticatedDocument.getChildParent(new Integer(dataItem.getDtoIndex()));
									}
									else
									{
										data = (IHEClassificationClientDto) latestDocument.getChildParent(new Integer(dataItem.getDtoIndex()));
									}
									
									if (data != null)
									{
										dataLabel.setText(getDataLabelText(dataLabel.getText(), data.getValue()));
									}
								}
								else if (type.equals("TEXT") || type.equals("XCN") || type.equals("XON") || type.equals("XTN"))
								{
									// The value at the numeric dtoIndex is stringified. TEXT shows
									// it as-is, XCN as a person name and XON as an institution
									// name.
									String data = null;
									Object value = null;
									if (authenticatedDocument != null)
									{
										value = authenticatedDocument.getDtoValue(new Integer(dataItem.getDtoIndex()).intValue());
									}
									else
									{
										value = latestDocument.getDtoValue(new Integer(dataItem.getDtoIndex()).intValue());
									}
									// A null value stays null rather than becoming the text
									// "null".
									data = value != null ? value + "" : null;
									
									if (type.equals("TEXT") && data != null && data.length() != 0)
									{
										dataLabel.setText(getDataLabelText(dataLabel.getText(), data));
									}
									else if (type.equals("XCN"))
									{
										String person = getPersonName(data);
										if (person != null && person.length() != 0)
										{
											dataLabel.setText(getDataLabelText(dataLabel.getText(), person));									
										}
										else
										{
											// An XCN without a usable name also removes its
											// caption label, so no dangling caption remains.
											if (itemLabel != null)
											{
												row.remove(itemLabel);
											}
										}
									}
									else if (type.equals("XON"))
									{
										String institution = getInstitutionName(data);
										if (institution != null && institution.length() != 0)
										{			
											dataLabel.setText(getDataLabelText(dataLabel.getText(), institution));		
										}
									}
								}
								else if (type.startsWith("DATE"))
								{
									// A ".SS" suffix reads the date from the submission set and
									// then strips the suffix, so "DATE.SS" is formatted exactly
									// like "DATE".
									String date = null;
									if (authenticatedDocument != null)
									{
										if (type.endsWith(".SS"))
										{
											if (authenticatedDocument.getSubmissionSet() != null)
											{
												date = authenticatedDocument.getSubmissionSet().getDtoValue(new Integer(dataItem.getDtoIndex()).intValue()) + "";
												type = type.replace(".SS", "");
											}
										}
										else
										{
											if (authenticatedDocument.getDtoValue(new Integer(dataItem.getDtoIndex())) != null)
											{
												date =  authenticatedDocument.getDtoValue(new Integer(dataItem.getDtoIndex()).intValue()) + "";
											}
										}
									}
									else
									{
										if (type.endsWith(".SS"))
										{
											if (latestDocument.getSubmissionSet() != null)
											{
												date = latestDocument.getSubmissionSet().getDtoValue(new Integer(dataItem.getDtoIndex()).intValue()) + "";
												type = type.replace(".SS", "");
											}
										}
										else
										{
											if (latestDocument.getDtoValue(new Integer(dataItem.getDtoIndex())) != null)
											{
												date =  latestDocument.getDtoValue(new Integer(dataItem.getDtoIndex()).intValue()) + "";
											}
										}
									}
									
									if (date != null)
									{			
										String dateString = null;
										// Stored dates are treated as UTC and converted to the
										// client's time zone before formatting.
										Date clientTime = DateTimeFormater.convertUTCtoClientTime(DateTimeFormater.parseDateString(date + ""));
										// "DATE" shows dd.MM.yyyy, and "DATETIME" and "DATETIMEZ"
										// use the shared date-time formatters, the latter with a
										// time zone. Other DATE-prefixed types leave the label
										// empty.
										if (type.equals("DATE"))
										{
											dateString = DateFormater.getDateTimeFormatForPattern("dd.MM.yyyy").format(clientTime);
										}
										else if (type.equals("TIME"))
										{
											dateString = DateFormater.getDateTimeFormatForPattern("HH:mm").format(clientTime);
										}
										else if (type.equals("DATETIME"))
										{
											dateString = DateTimeFormater.formatDate(clientTime);
										}
										else if (type.equals("DATETIMEZ"))
										{
											dateString = DateTimeFormater.formatDateWithTimeZone(clientTime);
										}
										if (dateString != null)
										{
											dataLabel.setText(getDataLabelText(dataLabel.getText(), dateString));
										}
									}
								}
								else if (type.equals("SIZE"))
								{
									// Shows the number of entries in the list found at dtoIndex.
									// An empty list shows "0" only when the table row displays
									// empty values.
									List<?> list = null;
									
									
									if (authenticatedDocument != null)
									{
										list = (List<?>) authenticatedDocument.getChildParent(new Integer(dataItem.getDtoIndex()));
									}
									else
									{
										list = (List<?>) latestDocument.getChildParent(new Integer(dataItem.getDtoIndex()));
									}
									
									if (list != null)
									{			
										if (list.size() != 0)
										{	
											String data = list.size() + "";
											dataLabel.setText(getDataLabelText(dataLabel.getText(), data));
										}
										else if (tableRow.isEmptyDisplayed())
										{
											dataLabel.setText(getDataLabelText(dataLabel.getText(), "0"));
										}
									}									
								}
								else if (type.equals("CONTEXT"))
								{
									// The first row holding a CONTEXT item becomes contextFlagRow.
									// addLinkedDocument and setGroupMap later add flags for other
									// destinations to it.
									if (contextFlagRow == null)
									{
										contextFlagRow = row;
									}
									
									// Registering the row's own destination with its own document
									// makes createContextFlag show the flag of the destination the
									// row came from.
									groupMap.put(documentDestination, (DocumentClientDto) getDto());
									
									createContextFlag(contextFlagRow, documentDestination);	
									contextFlagRow.setLineHeight(32);
								}
								else if (type.equals("SOO"))
								{
									MaterialChip sooChip = createSOOFlag(latestDocument);
									if(sooChip!= null)
									{
										row.add(sooChip);
									}
									
								}
								
								// CONTEXT and SOO items count as displayable even if they added no
								// widget, so their row is never blanked.
								if(type.equals("CONTEXT") || type.equals("SOO"))
								{
									hasDataForDisplay = true;
								}
								else
								{
									// Once any item has shown text, the flag stays true for the
									// rest of the row.
									hasDataForDisplay = hasDataForDisplay ? hasDataForDisplay : dataLabel.getText() != null && !dataLabel.getText().trim().isEmpty();
									
									if(dataLabel.getText() != null && !dataLabel.getText().trim().isEmpty())
									{
										row.add(dataLabel);
									}
								}
							}
							
							// With no data, the row shows only its title when empty rows are
							// displayed, and otherwise a non-breaking space. The space keeps the
							// row's height so columns stay aligned.
							if(!hasDataForDisplay)
							{
								if(rowTitleLabel != null)
								{
									row.clear();
									if (tableRow.isEmptyDisplayed())
									{
										row.add(rowTitleLabel);	
									}
									else
									{
										row.getElement().setInnerHTML("&nbsp;");		
									}					
								}
								else
								{
									row.clear();
									row.getElement().setInnerHTML("&nbsp;");
								}
							}
							else
							{
								if(rowTitleLabel != null)
								{
									// The title is inserted in front of the item labels already
									// added.
									row.insert(rowTitleLabel, 0);
								}
							}
							
							column.add(row);
						}	
					}		
				}
				
				dataRow.add(column);		
			}
			
			// The grid row is added once, after every column is built, because documentData was
			// cleared at the start.
			dataRow.setPadding(2);
			documentData.add(dataRow);
		}
		
		// Event-code chips go below the metadata grid, inside the same documentData container.
		createEventCodeFlags();
	}
	
	/**
	 * Fills the contextIcon area from a "statusIcon" column. Each configured row can hold context
	 * flags, an SOO chip and a favorite rating.
	 */
	private void createFixedStatusIconColumn(DocumentSearchResultTableColumn tableColumn, DocumentClientDto latestDocument) throws Exception
	{
		List<DocumentSearchResultTableRow> tableRows = tableColumn.getDocumentSearchResultTableRows();
		
		if (tableRows != null)
		{
			for (DocumentSearchResultTableRow tableRow : tableRows)
			{					
				List<DocumentSearchResultTableData> dataItems = tableRow.getDocumentSearchResultTableData();
				
				if (dataItems != null)
				{
					// Rows here have zero margin so the flags line up with the row's icons.
					MaterialRow row = new MaterialRow();
					row.setMargin(0);	
					for (DocumentSearchResultTableData dataItem : dataItems)
					{				
						// Same CONTEXT handling as in the metadata columns: the first such row
						// becomes contextFlagRow and receives the row's own destination flag.
						if (dataItem.getItemType().equals("CONTEXT"))
						{
							if (contextFlagRow == null)
							{
								contextFlagRow = row;
							}
							
							groupMap.put(documentDestination, (DocumentClientDto) getDto());
							
							createContextFlag(contextFlagRow, documentDestination);	
						}
						else if (dataItem.getItemType().equals("SOO"))
						{
							MaterialChip sooChip = createSOOFlag(latestDocument);
							if(sooChip!= null)
							{
								row.add(sooChip);
							}
						}
						else if (dataItem.getItemType().equals("RATING"))
						{
							// createRating also stores the widget in the rating field, which
							// setFavoritesSelected and the worklist dialog update later.
							MaterialRating rating = createRating();
							row.add(rating);
						}
					}
					
					// A configured style replaces the default 50–120 px width limits of the
					// context icon area.
					if (tableRow.getStyle() != null)
					{
			        	contextIcon.setStyle(tableRow.getStyle());
					}
					else
					{
						contextIcon.setMinWidth("50px");
						contextIcon.setMaxWidth("120px");
						contextIcon.setWidth("100%");
					}
					
					contextIcon.add(row);
				}	
			}		
		}
	}
	
	/**
	 * Sets the checkbox visibility of this document table row.
	 * 
	 * @param isVisible true if visible
	 */
	public void setSelectionCheckBoxVisible(boolean isVisible)
	{		
		// show check box and hide tree icon
		
		selectCheckBoxDiv.setVisible(isVisible);
    	// A visible checkbox hides the spacer and tree toggle, because both sit in the same
    	// leading area of the row.
    	selectCheckBox.setVisible(isVisible);
    	if(!isVisible)
    	{
    		// Hiding the checkbox also clears it, so isSelected reports false for rows no longer
    		// in selection mode.
    		selectCheckBox.setValue(false);
    	}
    	    	
    	spacer.setVisible(!isVisible);
    	treeOpenClose.setVisible(!isVisible);
	}
	
	/**
	 * Returns the row selection state
	 * 
	 * @return true if selected
	 */
	public boolean isSelected()
	{
		// Reads the checkbox state directly, so it only makes sense while selection mode is on.
		return selectCheckBox.getValue();
	}	
	
	/**
	 * Create context flag
	 * 
	 * @param row the material row
	 * @param destination the destination 
	 */
	private void createContextFlag(MaterialRow row, DocumentSearchDestination destination)
	{
		// Nothing is shown when the destination defines no context flag.
		if(destination == null || destination.getContextFlag() == null)
		{
			return;
		}
		
		if(groupMap != null)
		{
			// Adds a flag for each destination whose linked document is this row's document or has
			// it among its descendants, as decided by getLinkedContext.
			for (Iterator<Map.Entry<DocumentSearchDestination, DocumentClientDto>> it = groupMap.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<DocumentSearchDestination, DocumentClientDto> entry = it.next();
				String context = getLinkedContext(entry.getKey(), entry.getValue());
				if(context != null)
				{
					addContextFlag(row, entry.getKey());
				}
			}	
		}
	}
	
	/**
	 * Adds a context flag
	 * 
	 * @param row the material row
	 * @param destination the destination 
	 */
	private ContextImage addContextFlag(MaterialRow row, DocumentSearchDestination destination)
	{
		// Returns the existing ContextImage for a flag already shown, null for a flag already
		// shown as a chip, and otherwise the new image, or null when a chip was added.
		if(destination.getContextFlag() == null)
		{
			return null;
		}
		
		// check if exists ...
		int flagCount = row.getWidgetCount();
		// Scans the row's widgets so each flag appears at most once, whether as an image or as a
		// text chip.
		for (int i = 0; i < flagCount; i++)
		{
			Widget w = row.getWidget(i);
			
			if (w != null)
			{
				if (w instanceof MaterialChip)
				{
					String chipText = ((MaterialChip) w).getText();
					if (chipText != null && chipText.equals(destination.getContextFlag()))
					{
						return null;
					}
				}
				else if (w instanceof ContextImage)
				{
					String context = ((ContextImage) w).getContext();
					if (context != null && context.equals(destination.getContextFlag()))
					{
						return (ContextImage) w;
					}
				}
			}
		}
				
		ContextImage contextImage = null;
		
		// The "nöbis"/"noebis", "elga", "eimpf" and "emed" flags, compared case-insensitively, get
		// an image. They also copy the destination's context onto the document.
		if (destination.getContextFlag().toLowerCase().equals("n\u00f6bis") || destination.getContextFlag().toLowerCase().equals("noebis"))
		{
			contextImage = new ContextImage(DocumentTableRowResources.INSTANCE.contextNOEBIS(), destination.getContextFlag());
			contextImage.setWidth("25px");	
			document.setContext(destination.getContext());
		}
		else if (destination.getContextFlag().toLowerCase().equals("elga"))
		{
			contextImage = new ContextImage(DocumentTableRowResources.INSTANCE.contextELGA(), destination.getContextFlag());
			contextImage.setWidth("23px");
			document.setContext(destination.getContext());
		}
		else if (destination.getContextFlag().toLowerCase().equals("eimpf"))
		{
			contextImage = new ContextImage(DocumentTableRowResources.INSTANCE.contextEIMPF(), destination.getContextFlag());
			contextImage.setWidth("23px");		
			document.setContext(destination.getContext());
		}
		else if (destination.getContextFlag().toLowerCase().equals("emed"))
		{
			contextImage = new ContextImage(DocumentTableRowResources.INSTANCE.contextEMED(), destination.getContextFlag());
			contextImage.setWidth("23px");			
			document.setContext(destination.getContext());
		}
		
		if (contextImage != null)
		{
			contextImage.setMarginTop(0);
			contextImage.setMarginRight(1);
			contextImage.setMarginBottom(0);
			contextImage.setMarginLeft(1);
						
			// The first image goes to the start of an empty row. Later images are inserted at
			// position 1, after the first widget.
			if (row.getChildrenList() != null && row.getChildrenList().size() == 0)
			{
				row.add(contextImage);	
			}
			else
			{
				row.insert(contextImage, 1);
			}
		}
		else
		{
			// Any other flag text becomes a chip, with the destination's style or a light blue
			// background.
			MaterialChip destinationChip = new MaterialChip(destination.getContextFlag());
			destinationChip.setHeight("16px");
			destinationChip.setMarginRight(8);
			
			if(destinationChip.getChildrenList() != null && !destinationChip.getChildrenList().isEmpty())
			{
				Widget spanElement = destinationChip.getChildrenList().get(0);
				if(spanElement != null)
				{
					// Moves the chip's inner text up so it fits the 16 px chip height.
					spanElement.getElement().setAttribute("style", "position: relative; top: -7px;");
				}
			}
			
			if (destination.getContextFlagStyle() != null)
			{
				destinationChip.setStyle(destination.getContextFlagStyle());
			}
			else
			{
				destinationChip.setBackgroundColor(Color.BLUE_LIGHTEN_4);
			}
			
			row.add(destinationChip);			
		}
		
		return contextImage;
	}
	
	/**
	 * An image that remembers which context flag it stands for, so addContextFlag can recognise
	 * duplicates.
	 */
	private class ContextImage extends MaterialImage 
	{
		private String context = null;
		
		public ContextImage(ImageResource imageResource, String context)
		{
			super(imageResource);
			
			this.context = context;
		}
		
		public String getContext()
        {
        	return context;
        }
	}
	
	/**
	 * Create SOO flag
	 * 
	 * @param document the document
	 */
	private MaterialChip createSOOFlag(DocumentClientDto document)
	{
		// The chip appears only when the first slot value is "1" and the format code contains one
		// of the three listed prefixes; without a format code the slot alone decides.
		if(document.getCustomSlotMap("urn:ts-noebis:elgaSOO") != null && !document.getCustomSlotMap("urn:ts-noebis:elgaSOO").isEmpty())
		{
			boolean isELGA = document.getFormatCode() == null;
			String formatCode = isELGA ? "" : document.getFormatCode().getNodeRepresentation();
			if(formatCode.contains("urn:elga:"))
			{
				isELGA = true;
			}
			else if(formatCode.contains("urn:hl7-at:"))
			{
				isELGA = true;
			}
			else if(formatCode.contains("1.2.840.10008.5.1.4.1.1.88.59."))
			{
				isELGA = true;
			}
			
			if(!isELGA || !document.getCustomSlotMap("urn:ts-noebis:elgaSOO").get(0).equals("1"))
			{
				return null;
			}
			
			// The negative left margin pulls the 30 px icon into the chip's 12 px left padding,
			// and the label's 19 px padding leaves room beside it.
			MaterialImage mi = new MaterialImage(DocumentViewerResource.INSTANCE.iconSOO());
			mi.setSize("30px", "30px");
			mi.setMarginTop(0);
			mi.setMarginRight(1);
			mi.setMarginBottom(0);
			mi.setMarginLeft(-12);
			
			MaterialChip sooChip = new MaterialChip("SOO");
			sooChip.setStyle("border-radius: 5px; padding-left: 12px;padding-right: 6px;");
			sooChip.getChipLabel().getElement().setAttribute("style", "padding-left:19px;display:block;");
			sooChip.insert(mi, 0);

			
			return sooChip;
		}
		
		return null;
	}
	
	/**
	 * Create rating component
	 * 
	 */
	private MaterialRating createRating()
	{
		// Each call replaces the rating field. The star acts as an on/off favorite toggle because
		// the maximum rating is 1.
		rating = new MaterialRating();
		rating.setMaxRating(1);
		rating.setWidth("25px");
		rating.setMarginTop(0);
		rating.setMarginRight(1);
		rating.setMarginBottom(0);
		rating.setMarginLeft(1);
		rating.setDisplay(Display.INITIAL);
		
		rating.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				event.stopPropagation();
				
				// A click on a favorite removes it. Otherwise, if worklists exist, the user picks
				// one in a dialog. If none exist, the document is marked as a favorite directly.
				if(isFavoriteSelected)
				{
					setFavoritesSelected(false);
				}
				else if(searchResultContainer.getDocumentFavoriteList() != null && !searchResultContainer.getDocumentFavoriteList().isEmpty())
				{
					// The flag stays false until the dialog's choice is applied.
					isFavoriteSelected = false;	
					showFavoritesAddWindow();
				}
				else
				{
					setFavoritesSelected(true);
				}	
			}
		});
		
		try
		{
			// The initial state comes from the favorites settings: the list stored under the
			// patient id must contain the document's unique id. The document DTO is then also
			// flagged as a favorite.
			SettingProperties settings = searchResultContainer.getDocumentFavorites();
			if(settings != null && settings.getList(((DocumentClientDto) getDto()).getPatientId()).contains(((DocumentClientDto) getDto()).getUniqueId()))
			{
				rating.setValue(1);						
				isFavoriteSelected = true;
				((DocumentClientDto) getDto()).setFavorite(true);
			}
			else
			{
				rating.setValue(0);
				isFavoriteSelected = false;
			}
		}
		catch (Exception e)
		{
			logger.error("", e);
		}
		
		return rating;
	}
	
	private void showFavoritesAddWindow()
	{
		// The combo box's first entry, "Neue Liste", maps to the default favorites settings. Each
		// existing worklist follows and is marked as globally shared.
		final SpiritMaterialComboBox<SettingProperties> worklistCombo = new SpiritMaterialComboBox<SettingProperties>();		
		worklistCombo.setWidth("100%");
		worklistCombo.setMargin(3);
		worklistCombo.setFloat(Style.Float.LEFT);
		
		if(searchResultContainer.getDocumentFavoriteList() != null && !searchResultContainer.getDocumentFavoriteList().isEmpty())
		{
			worklistCombo.addItem("Neue Liste", searchResultContainer.getDocumentFavorites());	
			for (SettingProperties settingProperties : searchResultContainer.getDocumentFavoriteList()) 
			{
				settingProperties.setIsGlobalShared(true);
				worklistCombo.addItem(settingProperties.getFile(), settingProperties);
			}		
			worklistCombo.setSelectedIndex(0);	
		}	
		
		SpiritContextWindow scw = new SpiritContextWindow(IconType.ADD, "Hinzufügen", IconType.STAR_BORDER, null);
		scw.addHeader("Zu Arbeitsliste hinzufügen");
		scw.addContext(worklistCombo);
		scw.addButtonAdd(new ClickHandler()
			{
				@Override
				public void onClick(ClickEvent event)
				{
					// Choosing the default favorites file, named "documentRating" as written by
					// writeDocumentRating, stars the document. Any other worklist gets the
					// document appended and saved, and the star stays off.
					SettingProperties settings = worklistCombo.getSingleValue();
					
					if(settings.getFile() != null && settings.getFile().equals("documentRating"))
					{
						setFavoritesSelected(true);
					}
					else
					{
						settings.setList(((DocumentClientDto) getDto()).getPatientId(), ((DocumentClientDto) getDto()).getUniqueId());
						eventBus.fireEvent(new SettingsWriteEvent(settings, null, null));
						rating.setValue(0);
						MaterialToast.fireToast("Zu " + settings.getFile() + " hinzugefügt");	
					}
				}
			}
			, true
			, true
		);
		scw.addButtonClose(null, false, true);
		scw.open();	
	}
	
	/**
	 * Favorite state of this row, toggled by the rating click and by setFavoritesSelected.
	 */
	boolean isFavoriteSelected = false;
	
	public void setFavoritesSelected(boolean isSelected)
	{
		// The flag is set even when no favorites settings exist. The star and the stored list
		// change only when they do, and rating must already exist from createRating.
		isFavoriteSelected = isSelected;
		
		if(searchResultContainer.getDocumentFavorites() != null)
		{
			rating.setValue(isSelected ? 1 : 0);
	
			SettingProperties settings;
			try
			{
				settings = searchResultContainer.getDocumentFavorites();
				if(!isSelected)
				{
					// Entries are keyed by patient id and hold document unique ids, so removing or
					// adding affects only this patient's list.
					settings.removeList(((DocumentClientDto) getDto()).getPatientId(), ((DocumentClientDto) getDto()).getUniqueId());	
				}
				else
				{
					settings.setList(((DocumentClientDto) getDto()).getPatientId(), ((DocumentClientDto) getDto()).getUniqueId());	
				}
				((DocumentClientDto) getDto()).setFavorite(isSelected);
				
				writeDocumentRating();
			}
			catch (Exception e)
			{
				logger.error("", e);
			}
		}
	}
	
	/**
	 * write properties for document favorites
	 * @throws Exception
	 */
	private void writeDocumentRating() throws Exception
	{
		if(searchResultContainer.getDocumentFavorites() != null)
		{
			// The settings are saved under the first uid of the logged-in user with the file name
			// "documentRating".
			String[] path = {moduleBase.getModuleManager().getUser().getUid()[0]};
			eventBus.fireEvent(new SettingsWriteEvent(searchResultContainer.getDocumentFavorites(), path, "documentRating"));
		}
	}
	
	/**
	 * Create event code flags
	 */
	private void createEventCodeFlags()
	{
		try
		{
			// Failures while building the chips are printed and leave the row without event-code
			// chips.
			MaterialRow eventCodesDiv = getEventCodeFlags();
			if(eventCodesDiv != null)
			{
				documentData.add(eventCodesDiv);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Create event code flags
	 * 
	 * @throws Exception An exception occured
	 */
	private MaterialRow getEventCodeFlags() throws Exception
	{
		// Returns null when no flag configuration exists, when it has no items, or when any item
		// yields no event codes.
		DocumentSearchResultFlag documentFlags = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).getDocumentSearchResultFlag();
		
		if(documentFlags == null)
		{
			return null;
		}
		
		String exclude = documentFlags.getExclude();
		String[] excludes = null;
		if(exclude != null)
		{
			// The exclusion list holds node representations separated by semicolons, for example
			// "A;B", and matching codes are neither shown nor listed.
			excludes = exclude.split(";");
		}
		
		List<DocumentSearchResultFlagItem> flags = documentFlags.getDocumentSearchResultFlagItems();
		
		if(flags == null || flags.isEmpty())
		{
			return null;
		}
		
		MaterialRow eventCodesDiv = new MaterialRow();
		eventCodesDiv.setMargin(0);
		eventCodesDiv.setPadding(0);
		
		// The window lists all matching codes per flag item. The inline chips show only the first
		// few.
		final MaterialWindow window = new MaterialWindow(documentFlags.getLabel());
		window.setHeight("75%");
		
		// The counter spans all flag items. With five matching codes, chips 1–3 show, the fourth
		// becomes a "..." chip, and the fifth appears only in the window.
		int counter = 0;
		
		for (DocumentSearchResultFlagItem flag : flags)
		{
			MaterialCollection collection = new MaterialCollection();
			collection.setHeader(flag.getLabel());
			collection.getHeaderLabel().setMargin(0);			
			
			String schema = flag.getSchema();
			int counterBefore = counter;
			List<IHEClassificationClientDto> eventCodes = getEventCode(flag);
			
			// One flag item without codes discards the chips of all items.
			if(eventCodes == null || eventCodes.size() == 0)
			{
				return null;
			}
			
			for(IHEClassificationClientDto eventCode : eventCodes)
			{
				boolean excludeEventCode = false;
				
				if(excludes != null)
				{
					for (String ex : excludes)
					{
						if(eventCode.getNodeRepresentation().equals(ex))
						{
							excludeEventCode = true;
						}
					}	
				}
				
				// A code is shown only when the first entry of its schema equals the flag item's
				// schema.
				if(!excludeEventCode && eventCode.getSchema()[0].equals(schema))
				{
					String eventCodeDisplay = eventCode.getValue();
					
					// Texts over 15 characters are cut to the flag item's configured length plus
					// "...", and the tooltip keeps the full text.
					if(eventCodeDisplay.length() > 15)
					{
						eventCodeDisplay = eventCodeDisplay.substring(0, flag.getLenght()) + "...";
					}
					
					MaterialChip chip = new MaterialChip(eventCodeDisplay);
					chip.setTooltip(eventCode.getValue());
					chip.setStyle("display:inline;");
					chip.setMarginRight(8);
					if(flag.getColor() != null)
					{
						// A configured color replaces the default inline style and adds a
						// background color.
						chip.setStyle("display:inline; background-color:" + flag.getColor() + ";");	
					}
					
					if(counter < 3)
					{
						MaterialColumn column = new MaterialColumn();	
						column.setPadding(0);
						column.add(chip);
						eventCodesDiv.add(column);
					}
					else if(counter == 3)
					{
						// The fourth matching code is replaced by a "..." chip, and its click
						// handler opens either the consent view or the full list window.
						chip = new MaterialChip("...");
						chip.setTooltip(language.getLanguageProperties().getString("general.show.more"));
						chip.setStyle("display:inline;");
						chip.setMarginRight(8);
						chip.addClickHandler(new ClickHandler()
						{	
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
								
								// When consent editing is enabled and the community-unknown flag
								// is not set, the chip opens the consent view rather than the list
								// window.
								if (documentActionsConfig.isAllowConsentEdit() && !isAllowed(document, DocumentFlagMeaning.COMMUNITY_UNKNOWN.name()))
								{
									eventBus.fireEvent(new DocumentViewEvent(patient, DocumentTableRow.this, false));
									if (documentViewEventHandler != null)
									{
										documentViewEventHandler.onConsentView(new DocumentViewEvent(patient, DocumentTableRow.this, false));
									}
								}
								else
								{
									if(!window.isOpen())
									{
										window.open();
									}
								}	
							}
						});
						MaterialColumn column = new MaterialColumn();	
						column.setPadding(0);
						column.add(chip);
						eventCodesDiv.add(column);
					}
					
					// Every matching code goes into the window's list, including those beyond the
					// third chip.
					MaterialCollectionItem collectionItem = new MaterialCollectionItem();
					collectionItem.add(new MaterialLabel(eventCode.getValue()));
					collection.add(collectionItem);
					
					counter++;
				}
			}
			
			// A flag item's collection is added to the window only if it contributed at least one
			// code.
			if(counter > counterBefore)
			{
				window.add(collection);	
			}
		}
		
		return eventCodesDiv;
	}
	
	/**
	 * Get event code
	 * 
	 * @param flag the flag settings
	 * 
	 * @throws Exception An exception occured
	 */
	private List<IHEClassificationClientDto> getEventCode(DocumentSearchResultFlagItem flag)throws Exception
	{
		// Without a configured slot the document's own event codes are used. Otherwise the custom
		// slot's values become classification objects.
		List<IHEClassificationClientDto> list = null;
		
		if(flag.getSlot() == null)
		{
			return document.getEventCode();
		}
		
		String slotValues[] = null;
		
		String customSlotName = flag.getSlot();			
		if(document.getCustomSlotMap() != null)
		{
			list = new ArrayList<IHEClassificationClientDto>();
			
			List<String> customSlotValues = document.getCustomSlotMap(customSlotName); 
			if(customSlotValues != null)
			{
				for(String customSlotValue : customSlotValues)
				{
					// Only values with exactly three "^" parts are used. For example "X^Y^Z" gives
					// node X, display Y and schema [Z], and other values are skipped.
					slotValues = customSlotValue.split("\\^");
					if(slotValues != null && slotValues.length == 3)
					{
						IHEClassificationClientDto dto = new IHEClassificationClientDto();
						dto.setNodeRepresentation(slotValues[0]);
						dto.setValue(slotValues[1]);
						dto.setSchema(new String[]{slotValues[2]});
				
						list.add(dto);
					}
				}
				
				return list;
			}	
		}
		
		// Returns null when the document has no custom slot map or lacks the slot. An empty list
		// results when no value has three parts.
		return null;	
	}
	
	/**
	 * Get the authenticated document
	 * 
	 * @param latestDocument the latest version of the document 
	 * 
	 * @throws Exception An exception occured
	 */
	private DocumentClientDto getAuthenticatedDocument(DocumentClientDto latestDocument) throws Exception
	{
		// Returns the earliest version of the document, but only when the table has an
		// AUTHENTICATOR item and the latest version names a legal authenticator. Otherwise it
		// returns null.
		DocumentClientDto authenticatedDocument = null;
		
		List<DocumentSearchResultTableColumn> tableColumns = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).getDocumentSearchResultTable().getDocumentSearchResultTableColumns();
		
		if (tableColumns != null)
		{
			for (DocumentSearchResultTableColumn tableColumn : tableColumns)
			{
				List<DocumentSearchResultTableRow> tableRows = tableColumn.getDocumentSearchResultTableRows();
				
				if (tableRows != null)
				{
					for (DocumentSearchResultTableRow tableRow : tableRows)
					{
						List<DocumentSearchResultTableData> dataItems = tableRow.getDocumentSearchResultTableData();
						
						if (dataItems != null)
						{
							for (DocumentSearchResultTableData dataItem : dataItems)
							{
								String type = dataItem.getItemType();
								
								if (type.equals("AUTHENTICATOR"))
								{
									String personName = getPersonName(latestDocument.getLegalAuthenticator());
									if (personName != null)
									{
										DocumentClientDto previousVersion = latestDocument.getPreviousVersionDocument();
										DocumentClientDto firstDocument = latestDocument;
										// Walks back through previous versions. For example v3 →
										// v2 → v1 yields v1, and a document without a previous
										// version yields itself.
										while (previousVersion != null)
										{
											firstDocument = previousVersion;
											previousVersion = previousVersion.getPreviousVersionDocument();
										}
										
										authenticatedDocument = firstDocument;
									}
								}
							}
						}
					}
				}
			}
		}
		
		return authenticatedDocument;
	}
	
	/**
	 * Init document context menu
	 * 
	 * @param language the current language event
	 * 
	 * @throws Exception An execption occured
	 */
	private SpiritMaterialPopupMenu initContextMenu(LanguageEvent language) throws Exception
	{	
		// Builds the menu from the row's action config plus the user's access authorizations. An
		// empty menu hides the row's context button.
		final SpiritMaterialPopupMenu documentContextMenu = new SpiritMaterialPopupMenu();
	
			documentContextMenu.setHoverable(true);
			// Clicks inside the menu are stopped so they never reach the row's open-document
			// handler.
			documentContextMenu.addClickHandler(new ClickHandler()
				{
					@Override
					public void onClick(ClickEvent event)
					{
						event.stopPropagation();
					}
				}
			);
			
			// user authorisation settings
			SpiritUserClientDto user = moduleBase.getModuleManager().getUser();
			SpiritOrganisationClientDto organization = user.getLoginOrganisation();
			
			// Consultation is offered only for DICOM documents and never in an ELGA destination
			// context. Without the allowConsultationAll right, it is offered only for documents
			// created at the user's facility.
			if (documentActionsConfig.isAllowConsultation() && moduleBase.getAuthorizationForAccess("allowConsultation"))
			{
				if (document.getMimeType().equals("application/dicom"))
				{
					MaterialLink documentConsultationLink = createContextMenuLink(language.getLanguageProperties().getString("document.consultation"));
					documentConsultationLink.addClickHandler(new ClickHandler()
	 						{
								@Override
								public void onClick(ClickEvent event)
								{
									event.stopPropagation();
									
									documentContextMenu.close();
									eventBus.fireEvent(new DocumentConsultationEvent(patient, patientDestination, document, getDestination(), false));
								}
							}
						);
					if (getDestination() == null || !getDestination().isContextElga())
					{
						if (documentActionsConfig.isAllowConsultationAll() && moduleBase.getAuthorizationForAccess("allowConsultationAll"))
						{
							documentContextMenu.add(documentConsultationLink);
						}
						else
						{
							if (isCreatedAtMyFacility())
							{
								documentContextMenu.add(documentConsultationLink);
							}
						}			
					}
				}
			}
			
			// DICOM documents get an export entry, and an import entry when the login organisation
			// has a move AET configured.
			if (documentActionsConfig.isAllowDicomMove() && moduleBase.getAuthorizationForAccess("allowDicomMove"))
			{
				if (document.getMimeType().equals("application/dicom"))
				{
					MaterialLink documentDicomExportLink = createContextMenuLink(language.getLanguageProperties().getString("document.dicommove"));
					documentDicomExportLink.addClickHandler(new ClickHandler()
 						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
								
								documentContextMenu.close();
								startDicomMove(patient, false);
							}
						}
					);
					
					// The organisation's move AET and PACS group decide whether local import is
					// offered and whether it is redundant.
					String localPacsAET = organization.getMoveAET();
					String localPacsGroup = organization.getPacsGroup();
					MaterialLink documentDicomImportLink = null;
					
					if (localPacsAET != null && !localPacsAET.isEmpty())
					{
						documentDicomImportLink = createContextMenuLink(language.getLanguageProperties().getString("document.dicomimport"));
						documentDicomImportLink.addClickHandler(new ClickHandler()
	 						{
								@Override
								public void onClick(ClickEvent event)
								{
									event.stopPropagation();
									
									documentContextMenu.close();
									startDicomMove(patient, true);
								}
							}
						);
					}
	
					boolean isDicomElgaDocument = false;
					
					if(getDestination() != null)
					{
						isDicomElgaDocument = getDestination().isContextElga();
					}
					
					// In an ELGA destination context, only import is offered: for documents not
					// created in the user's community and with the allowDicomMoveElga right.
					if (isDicomElgaDocument)
					{
						if (!document.isCreatedAtMyCommunity())
						{
							if (moduleBase.getAuthorizationForAccess("allowDicomMoveElga"))
							{
								if (documentDicomImportLink != null)
								{
									documentContextMenu.add(documentDicomImportLink);
								}
							}
						}					
					}
					else
					{
						// Outside ELGA, import is offered for documents from other facilities
						// unless both PACS groups are set and equal. For example, groups "A" and
						// "A" hide it, while "A" and "B" show it.
						if (!document.isCreatedAtMyFacility())
						{
							if (documentDicomImportLink != null)
							{
								if (document.getPacsGroup() != null && !document.getPacsGroup().isEmpty())
								{
									if (localPacsGroup != null && !localPacsGroup.isEmpty())
									{
										if (!localPacsGroup.equals(document.getPacsGroup()))
										{
											documentContextMenu.add(documentDicomImportLink);
										}
									}
									else
									{
										documentContextMenu.add(documentDicomImportLink);
									}
								}
								else
								{
									documentContextMenu.add(documentDicomImportLink);
								}							
							}
						}
						
						// Export outside ELGA additionally needs the allowDicomMoveAll right.
						if (moduleBase.getAuthorizationForAccess("allowDicomMoveAll"))
						{
							documentContextMenu.add(documentDicomExportLink);
						}
					}
				}
			}
			
			// The detail view opens in delete-capable mode when the action config allows document
			// deletion.
			if (documentActionsConfig.isAllowDetailDisplay() && moduleBase.getAuthorizationForAccess("allowDetailDisplay"))
			{	
				MaterialLink documentDetailLink = createContextMenuLink(language.getLanguageProperties().getString("document.details.data"));
				documentDetailLink.addClickHandler(new ClickHandler()
 						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
								
								documentContextMenu.close();
							
								DocumentSelectionEvent.DocumentSelectionEventMode mode = DocumentSelectionEvent.DocumentSelectionEventMode.Detail;
								if (documentActionsConfig.isAllowDeleteDocument())
								{
									mode = DocumentSelectionEvent.DocumentSelectionEventMode.DetailDelete;
								}
								
								try
								{
									eventBus.fireEvent(new DocumentSelectionEvent(document, mode, getDestination()));
									// Fires the selection first and then navigates, so the detail
									// module receives the document as it opens.
									History.newItem(ModuleResource.MODULE_DOCUMENT_DETAIL.getName(), true);
								}
								catch (Exception e)
								{
									GWT.log("", e);
								}
							}
						}
				);
				
				documentContextMenu.add(documentDetailLink);
			}
			
			if (moduleBase.getAuthorizationForAccess("allowShare"))
			{
				// The share window is created once when the menu is built and reused on each
				// click.
				final DocumentShareWindow shareSelectionWindow = new DocumentShareWindow(moduleBase, (DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig());
				
				MaterialLink documentShareLink = createContextMenuLink(language.getLanguageProperties().getString("document.view.share.tooltip"));
				documentShareLink.addClickHandler(new ClickHandler()
 						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
								
								shareSelectionWindow.open(patient, document);
							}
						}
				);
				
				documentContextMenu.add(documentShareLink);				
			}
			
			// Download is hidden without config and authorization, and is ignored while a
			// large-attachment download is in progress.
			if (documentActionsConfig.isAllowDownload() && moduleBase.getAuthorizationForAccess("allowDownload"))
			{				
				MaterialLink documentDownloadLink = createContextMenuLink(language.getLanguageProperties().getString("document.view.download.tooltip"));
				documentDownloadLink.addClickHandler(new ClickHandler()
 						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
								
								documentContextMenu.close();
									
								// do not allow download during big download processing ...
								if (!bigDownloadInProgress)
								{
									download(document);
								}
							}
						}
				);
				
				documentContextMenu.add(documentDownloadLink);
			}
	
			// Consent editing is offered unless the document's community-unknown flag is true. A
			// missing flag counts as false.
			if (documentActionsConfig.isAllowConsentEdit() && moduleBase.getAuthorizationForAccess("allowConsentEdit") && !isAllowed(document, DocumentFlagMeaning.COMMUNITY_UNKNOWN.name()))
			{
				MaterialLink documentConsentLink = createContextMenuLink(language.getLanguageProperties().getString("document.consent.edit"));
				documentConsentLink.addClickHandler(new ClickHandler()
	 						{
								@Override
								public void onClick(ClickEvent event)
								{
									event.stopPropagation();
									
									documentContextMenu.close();
									eventBus.fireEvent(new DocumentViewEvent(patient, DocumentTableRow.this, false));
									if (documentViewEventHandler != null)
									{
										documentViewEventHandler.onConsentView(new DocumentViewEvent(patient, DocumentTableRow.this, false));
									}
								}
							}
						);
					documentContextMenu.add(documentConsentLink);						
			}
			
			if (documentActionsConfig.isAllowLifecycle() && moduleBase.getAuthorizationForAccess("allowLifecycle") && documentActionsConfig.getLifecycleTarget() != null)
			{
				// The lifecycle entry opens a dropdown through the shared activator id, and it is
				// only used when two or more lifecycle actions apply.
				final MaterialLink lifecycleDocumentLink = new MaterialLink();
				lifecycleDocumentLink.setText(language.getLanguageProperties().getString("document.lifecycle"));
		        lifecycleDocumentLink.setActivates("documentLifecycleContextMenu");
		        lifecycleDocumentLink.setIconType(IconType.PLAY_ARROW);       
		        lifecycleDocumentLink.setIconPosition(IconPosition.RIGHT);       
		        lifecycleDocumentLink.setIconSize(IconSize.TINY);
		        lifecycleDocumentLink.setPadding(12);     
		        lifecycleDocumentLink.setDisplay(Display.BLOCK);
		        lifecycleDocumentLink.setTextColor(Color.BLACK);
		        lifecycleDocumentLink.setFontSize("12px");
	
		        final MaterialDropDown documentLifecycleContextMenu = new MaterialDropDown();
	        	documentLifecycleContextMenu.setActivator("documentLifecycleContextMenu");
	        	documentLifecycleContextMenu.setConstrainWidth(false);        
	        	documentLifecycleContextMenu.setHover(true);
	        	documentLifecycleContextMenu.setHoverable(true);
	        	documentLifecycleContextMenu.setBelowOrigin(true);
	        	         	        	
	        	MaterialLink documentAddendumLink = createContextMenuLink(language.getLanguageProperties().getString("document.lifecycle.addendum"));
	        	documentAddendumLink.addClickHandler(new ClickHandler()
						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
									
								documentContextMenu.close();
								documentLifecycleContextMenu.setVisible(false);
									
								// Each lifecycle action navigates to the target module first. It
								// fires the lifecycle event with its association type 1000 ms
								// later, after the navigation has started.
								History.newItem(getLifecycleTarget(document), true);
								
								Timer t = new Timer() 
				                {
				                	public void run() 
				                	{
				                		eventBus.fireEvent(new DocumentLifecycleEvent(document, "APND", documentDestination));
				                	}
				                };
				                t.schedule(1000);
							}
						}
					);
	
	        	MaterialLink documentReplaceLink = createContextMenuLink(language.getLanguageProperties().getString("document.lifecycle.replace", moduleBase.getId()));
	        	documentReplaceLink.addClickHandler(new ClickHandler()
						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
									
								documentContextMenu.close();
								documentLifecycleContextMenu.setVisible(false);
									
								History.newItem(getLifecycleTarget(document), true);
								
								Timer t = new Timer() 
				                {
				                	public void run() 
				                	{
				                		eventBus.fireEvent(new DocumentLifecycleEvent(document, "RPLC", documentDestination));
				                	}
				                };
				                t.schedule(1000);
							}
						}
					);
	
	        	MaterialLink documentTransformLink = createContextMenuLink(language.getLanguageProperties().getString("document.lifecycle.transform"));
	        	documentTransformLink.addClickHandler(new ClickHandler()
						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
									
								documentContextMenu.close();
								documentLifecycleContextMenu.setVisible(false);
									
								History.newItem(getLifecycleTarget(document), true);
								
								Timer t = new Timer() 
				                {
				                	public void run() 
				                	{
				                		eventBus.fireEvent(new DocumentLifecycleEvent(document, "XFRM", documentDestination));
				                	}
				                };
				                t.schedule(1000);
							}
						}
					);
	
	        	MaterialLink documentTransformReplaceLink = createContextMenuLink(language.getLanguageProperties().getString("document.lifecycle.transform.replace"));
	        	documentTransformReplaceLink.addClickHandler(new ClickHandler()
						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
									
								documentContextMenu.close();
								documentLifecycleContextMenu.setVisible(false);
									
								History.newItem(getLifecycleTarget(document), true);
								
								Timer t = new Timer() 
				                {
				                	public void run() 
				                	{
				                		eventBus.fireEvent(new DocumentLifecycleEvent(document, "XFRM_RPLC", documentDestination));
				                	}
				                };
				                t.schedule(1000);
							}
						}
					);
		
	        	// Addendum, replace, transform and transform-replace all require the document's
	        	// update permission flag and approved status, besides config and authorization.
	        	if (isAllowed(document, DocumentFlagMeaning.PERMISSION_UPDATE.name()))
		        {
			        if (documentActionsConfig.isAllowAddendum() && moduleBase.getAuthorizationForAccess("allowAddendum") && (document.getDocStatus() != null  && document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")))
			        {
			        	documentLifecycleContextMenu.add(documentAddendumLink);	
			        }
			        
			        if (documentActionsConfig.isAllowReplacement() && moduleBase.getAuthorizationForAccess("allowReplacement") && (document.getDocStatus() != null  && document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")))
			        {
			        	documentLifecycleContextMenu.add(documentReplaceLink);	
			        }
			        
			        if (documentActionsConfig.isAllowTransform() && moduleBase.getAuthorizationForAccess("allowTransform") && (document.getDocStatus() != null  && document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")))
			        {
			        	documentLifecycleContextMenu.add(documentTransformLink);	
			        }
			        
			        if (documentActionsConfig.isAllowTransformReplace() && moduleBase.getAuthorizationForAccess("allowTransformReplace") && (document.getDocStatus() != null  && document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")))
			        {
			        	documentLifecycleContextMenu.add(documentTransformReplaceLink);	
			        }		        
		        }
	        	
	        	// A single applicable action is moved straight into the main menu instead of a
	        	// one-item submenu.
	        	if (documentLifecycleContextMenu.getChildrenList().size() > 0)
				{
					if (documentLifecycleContextMenu.getChildrenList().size() == 1)
					{
						Widget link = documentLifecycleContextMenu.getChildrenList().get(0);				
						documentContextMenu.add(link);	
			        }
					else
					{
						lifecycleDocumentLink.add(documentLifecycleContextMenu);
						documentContextMenu.add(lifecycleDocumentLink);
					}
				}
			}
	
			// Metadata and status updates and deletions are grouped under one entry with a hover
			// dropdown, using the same single-item shortcut as the lifecycle entry.
			if (documentActionsConfig.isAllowMetadataOptions() && moduleBase.getAuthorizationForAccess("allowMetadataOptions"))
			{
				final MaterialLink updateDocumentLink = new MaterialLink();
				updateDocumentLink.setText(language.getLanguageProperties().getString("document.update"));
		        updateDocumentLink.setActivates("documentUpdateContextMenu");
		        updateDocumentLink.setIconType(IconType.PLAY_ARROW);       
		        updateDocumentLink.setIconPosition(IconPosition.RIGHT);       
		        updateDocumentLink.setIconSize(IconSize.TINY);
		        updateDocumentLink.setPadding(12);     
		        updateDocumentLink.setDisplay(Display.BLOCK);
		        updateDocumentLink.setTextColor(Color.BLACK);
		        updateDocumentLink.setFontSize("12px");
	
		        final MaterialDropDown documentUpdateContextMenu = new MaterialDropDown();
	        	documentUpdateContextMenu.setActivator("documentUpdateContextMenu");
	        	documentUpdateContextMenu.setConstrainWidth(false);        
	        	documentUpdateContextMenu.setHover(true);
	        	documentUpdateContextMenu.setHoverable(true);
	        	documentUpdateContextMenu.setBelowOrigin(true);
	        	         	        	
	        	MaterialLink documentUpdateMetadataLink = createContextMenuLink(language.getLanguageProperties().getString("document.update.metadata"));
	        	documentUpdateMetadataLink.addClickHandler(new ClickHandler()
						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
		
								documentContextMenu.close();
								
								documentUpdateContextMenu.setVisible(false);
								eventBus.fireEvent(new DocumentSelectionEvent(document, DocumentSelectionEvent.DocumentSelectionEventMode.Update, getDestination()));
								History.newItem(ModuleResource.MODULE_DOCUMENT_DETAIL.getName(), true);
							}
						}
					);
	        	
	        	// The restricted variant reuses the metadata label with " Restricted" appended and
	        	// opens the detail view in RestrictedUpdate mode.
	        	MaterialLink documentRestrictedUpdateMetadataLink = createContextMenuLink(language.getLanguageProperties().getString("document.update.metadata") + " Restricted");
	        	documentRestrictedUpdateMetadataLink.addClickHandler(new ClickHandler()
 						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
		
								documentContextMenu.close();
								
								documentUpdateContextMenu.setVisible(false);
								
								eventBus.fireEvent(new DocumentSelectionEvent(document, DocumentSelectionEvent.DocumentSelectionEventMode.RestrictedUpdate, getDestination()));
								History.newItem(ModuleResource.MODULE_DOCUMENT_DETAIL.getName(), true);
							}
						}
					);
				
	        	MaterialLink documentUpdateStatusLink = createContextMenuLink(language.getLanguageProperties().getString("document.update.status", moduleBase.getId()));
	        	documentUpdateStatusLink.addClickHandler(new ClickHandler()
 						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
								
								documentContextMenu.close();
								
								documentUpdateContextMenu.setVisible(false);
								askForStatusChange(language);
							}
						}
					);
	        	
	        	MaterialLink documentDeleteMetadataLink = createContextMenuLink(language.getLanguageProperties().getString("document.update.delete"));
	        	documentDeleteMetadataLink.addClickHandler(new ClickHandler()
 						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
								
								documentContextMenu.close();
								
								documentUpdateContextMenu.setVisible(false);
								askForDelete(language, false);
							}
						}
					);
				  
	        	MaterialLink documentDeleteDocumentLink = createContextMenuLink(language.getLanguageProperties().getString("document.update.delete.remove"));
	        	documentDeleteDocumentLink.addClickHandler(new ClickHandler()
 						{
							@Override
							public void onClick(ClickEvent event)
							{
								event.stopPropagation();
								
								documentContextMenu.close();
								
								documentUpdateContextMenu.setVisible(false);
								askForDelete(language, true);
							}
						}
					);
				    
	        	
	        	// Restricted update needs approved status and a non-blank home community id, but
	        	// not the update permission flag.
	        	if (documentActionsConfig.isAllowRestrictedUpdateMetadata() && moduleBase.getAuthorizationForAccess("allowRestrictedUpdateMetadata") && (document.getDocStatus() != null  && document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")) && document.getHomeCommunityId() != null && document.getHomeCommunityId().trim().length() != 0)
		        {
			        documentUpdateContextMenu.add(documentRestrictedUpdateMetadataLink);	
		        }
	        	
		        // Full metadata update also needs a submission set. Status changes only need
		        // config and authorization, both gated by the update permission flag.
		        if (isAllowed(document, DocumentFlagMeaning.PERMISSION_UPDATE.name()))
		        {
			    	if (documentActionsConfig.isAllowUpdateMetadata() && moduleBase.getAuthorizationForAccess("allowUpdateMetadata") && (document.getDocStatus() != null  && document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")) && document.getSubmissionSet() != null)
			        {
			        	documentUpdateContextMenu.add(documentUpdateMetadataLink);	
			        }
			    	
		        	if (documentActionsConfig.isAllowUpdateStatus() && moduleBase.getAuthorizationForAccess("allowUpdateStatus"))
			        {
			        	documentUpdateContextMenu.add(documentUpdateStatusLink);	
			        }
		        }
	        	
	        	// Both delete variants require the delete permission flag and a submission set.
	        	if (isAllowed(document, DocumentFlagMeaning.PERMISSION_DELETE.name()))
		        {
			         if (documentActionsConfig.isAllowDeleteMetadata() && moduleBase.getAuthorizationForAccess("allowDeleteMetadata") && document.getSubmissionSet() != null)
			         {
			        	 documentUpdateContextMenu.add(documentDeleteMetadataLink);	
			         }
			         
			         if (documentActionsConfig.isAllowDeleteDocument() && moduleBase.getAuthorizationForAccess("allowDeleteDocument") && document.getSubmissionSet() != null)
			         {
			        	 documentUpdateContextMenu.add(documentDeleteDocumentLink);	
			         }
		        }    
	        	
	        	if (documentUpdateContextMenu.getChildrenList().size() > 0)
				{
					if (documentUpdateContextMenu.getChildrenList().size() == 1)
					{
						Widget link = documentUpdateContextMenu.getChildrenList().get(0);				
						documentContextMenu.add(link);	
			        }
					else
					{
						updateDocumentLink.add(documentUpdateContextMenu);
						documentContextMenu.add(updateDocumentLink);
					}
				}
			}
		
	        // Closing detaches the popup from the panel it was added to, so each open re-adds it
	        // to the panel the container provides.
	        documentContextMenu.addCloseHandler(new CloseHandler<MaterialPopupMenu>()
				{
					public void onClose(CloseEvent<MaterialPopupMenu> event)
					{
						documentContextMenu.removeFromParent();
					}
				}
			);
	        
	        // An empty menu hides the button but keeps its layout space, because visibility is
	        // used instead of display.
	        if(documentContextMenu != null && (documentContextMenu.getChildrenList() == null || documentContextMenu.getChildrenList().isEmpty()))
	        {
	        	documentContextButton.setVisibility(Style.Visibility.HIDDEN);
	        	return documentContextMenu;
	        }
	        
	    return documentContextMenu;
	}
	
	/**
	 * Create a material link for the context menu
	 */
	private MaterialLink createContextMenuLink(String text)
    {
		MaterialLink contextMenuLink = new MaterialLink(text);
		contextMenuLink.setPadding(12);     
		contextMenuLink.setDisplay(Display.BLOCK);
		contextMenuLink.setTextColor(Color.BLACK);
		contextMenuLink.setFontSize("12px");
		
		return contextMenuLink;
    }
    
    // check if user is allowed to ...
    private boolean isAllowed(DocumentClientDto document, String meaning)
    {
    	// A missing flag map or flag means "not allowed". A present value must be a Boolean, or
    	// the cast throws.
    	if (document.getDocumentFlags() == null)
    	{
    		return false;
    	}
    	
    	if (document.getDocumentFlags().get(meaning) == null)
    	{
    		return false;
    	}
    	
    	return (Boolean) document.getDocumentFlags().get(meaning);
    }
    
	/**
	 * Get lifecycle target module name
	 */
    private String getLifecycleTarget(DocumentClientDto document)
    {
    	// vaccination documents are handled by the vaccination submit module
    	if (document.getMimeType().equals("text/xml") && document.getClassCode().getNodeRepresentation().equals("11369-6"))
    	{
    		return ModuleResource.MODULE_VACCINATION_SUBMIT.getName();
    	}    	
    	
    	// Documents other than the special case use the target module from the action config.
    	return documentActionsConfig.getLifecycleTarget();
    }
	
	/**
	 * Starts document download
	 */
	private void download(DocumentClientDto document)
	{
		// Starts the normal download and, for documents over the size limit, also starts
		// user-triggered large-attachment polling.
		String loaderUri = createDownloadUrl(document);
		this.download(loaderUri);
		
		// fetch the big attachment if the document exceeds the size limit
		if (documentSizeLimit != -1 && documentSizeLimit < document.getSize())
	    {
	    	getBigAttachment(true);
	    }
	}
	
    /**
	 * Starts document download
	 */
	private void download(String documentDownloadUrl)
	{	
		// Downloads through a hidden iframe so the page stays in place. When the frame loads, its
		// page title is checked for a session timeout or an error.
		final Frame f = new Frame(documentDownloadUrl);
		IFrameElement iframe = IFrameElement.as(f.getElement());
	    // getDownloadFrameContent finds the frame by this fixed id, so with several frames present
	    // the first one in the document is read.
	    iframe.setId("downloadFrame");

	    f.addLoadHandler(new LoadHandler()
	    	{
				public void onLoad(LoadEvent event)
				{
					try
					{
						// Reading the frame's title can throw, for example when the browser denies
						// access to the frame's document. The catch below only logs it.
						String title = getDownloadFrameContent();
						
						// "sessiontimeout" is checked before "error", so a title containing both
						// shows the timeout window.
						if (title != null && title.toLowerCase().contains("sessiontimeout"))
						{
							EhrPortalCallback.showWindowSessionTimeout(language);
						}
						else if (title != null && title.toLowerCase().contains("error"))
						{
							displayError(language.getLanguageProperties().getErrorMessageMapping(title));
						}
					}
					catch (Exception e)
					{
						GWT.log("", e);
					}
				}
	    	}
	    );

	    f.setVisible(false);
	    RootPanel.get().add(f);

	    // The frame is removed after 10 seconds whether or not its load finished.
	    Timer timer = new Timer() 
	    {
	        @Override
	        public void run() 
	        {
		        RootPanel.get().remove(f);
	        }
	    };
	    timer.schedule(10000);
	}
	
	/**
	 * Forces the loader's classCode parameter to "download". For example "u?id=1&classCode=x&y=2"
	 * becomes "u?id=1&classCode=download&y=2", and a URI without classCode just gets the parameter
	 * appended.
	 */
	private String createDownloadUrl(DocumentClientDto document)
	{
		String loaderUri = document.getLoaderUri();
		
		if (loaderUri.contains("&classCode="))
		{
			String part1 = loaderUri.substring(0, loaderUri.indexOf("&classCode="));
			// part2 starts after the "&", so the parameters following classCode are found by its
			// next "&" and kept.
			String part2 = loaderUri.substring(loaderUri.indexOf("&classCode=") + 1, loaderUri.length());
			if (part2.indexOf("&") != -1)
			{
				loaderUri = part1 + "&classCode=download" + part2.substring(part2.indexOf("&"));
			}
			else
			{
				loaderUri = part1 + "&classCode=download";
			}
		}
		else
		{
			loaderUri = loaderUri + "&classCode=download";
		}
		
		return loaderUri;
	}
	
	/**
	 * JSNI reads the title of the download iframe's document.
	 */
	private static native String getDownloadFrameContent()
	/*-{
	 	return $doc.getElementById('downloadFrame').contentWindow.document.title;
	}-*/;
		
	private void displayError(String error)
	{	
		// The title key and the header text passed in are shown in a window with only a close
		// button.
		SpiritContextWindow scw = new SpiritContextWindow(IconType.ERROR, "general.error", IconType.CLOUD_DOWNLOAD, null);
		scw.addHeader(error);
		scw.addButtonClose(null, true, true);
		scw.open();		
	}

	
	/**
	 * Show next level of child documents.
	 * 
	 * @param event the click event
	 */
	@UiHandler("treeOpenClose")
	void onDocumentTree(ClickEvent event)
	{		
		// Toggles between opening and closing this row's child level.
		openDocumentNode(!isOpen);
		
		event.stopPropagation();
	}	

	@UiHandler("selectCheckBox")
	void onSelectCheckBox(ClickEvent event)
	{
		// Stops checkbox clicks from also opening the document through the row's click handler.
		event.stopPropagation();
	}	
	
	@UiHandler("selectCheckBoxDiv")
	void onSelectCheckBoxDiv(ClickEvent event)
	{		
		event.stopPropagation();
	}
	
	/**
	 * Document loading via row event.
	 * 
	 * @param isOpenInNewTab true if the document should be opened in a new tab
	 */
	public void onDocumentLoad(Boolean isOpenInNewTab)
	{
		// The view event always goes to the bus first. The direct handler call below then depends
		// on document type and size.
		eventBus.fireEvent(new DocumentViewEvent(patient, this, isOpenInNewTab));
		
		// DICOM documents, by handling type 2 or mime type, go to the DICOM viewer regardless of
		// size.
		if (document.getDocHandlingType() == 2 || document.getMimeType().equals("application/dicom"))
		{			
			if (documentViewEventHandler != null)
			{
				documentViewEventHandler.onDicomView(new DocumentViewEvent(patient, this, isOpenInNewTab));
			}
		}
		else
		{						
			// Oversized documents are not previewed. A confirmation offers a download instead.
			if (documentSizeLimit != -1 && documentSizeLimit < ((DocumentClientDto) this.getDto()).getSize())
			{
				String title = "Document size to big";
				String message = "Retrieve of the document is not possible because the size is to big!";
				if(language != null)
				{
					// Megabytes are computed by integer division, so 5,500,000 bytes are reported
					// as 5.
					long mb = ((DocumentClientDto) this.getDto()).getSize() / (1024 * 1024);
					title = language.getLanguageProperties().getString("document.retrieve.size.stop.title");
					message = language.getLanguageProperties().getString("document.retrieve.size.stop.message", new String[] {mb + ""});
				}
				
				final SpiritMaterialWindowConfirmation stopInfo = new SpiritMaterialWindowConfirmation(title, message);
				stopInfo.setHandlerOnNo(new ActionHandlerSimple()
					{
						@Override
						public void onAction()
						{
							stopInfo.close();
						}						
					}
				);
				// Confirming downloads the row's current document, which also starts
				// large-attachment polling.
				stopInfo.setHandlerOnYes(new ActionHandlerSimple()
					{
						@Override
						public void onAction()
						{
							download((DocumentClientDto) DocumentTableRow.this.getDto());	
						}						
					}
				);
				stopInfo.open();
			}
			else
			{
				// Documents within the limit, or with no limit (-1), open in the viewer.
				if (documentViewEventHandler != null)
				{
					documentViewEventHandler.onDocumentView(new DocumentViewEvent(patient, this, isOpenInNewTab));
				}
			}
			
		}
	}
	
	public void removeContextMenu()
	{
		// Removes the context button from the row entirely rather than only hiding it.
		if (documentContextButton != null)
		{
			documentContextButton.removeFromParent();
		}
	}
	
	/**
	 * Create tree open close icons if a document has childs
	 * 
	 * @param document the current document
	 */
	private void createTreeOpenClose(DocumentClientDto document)
	{
		// The toggle icon is set only when children exist. Otherwise the template's default icon
		// is kept.
		List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(document);
		if (childs != null)
		{
			if (childs.size() != 0)
			{
				treeOpenClose.setFontSize("18px");
				treeOpenClose.setIconType(IconType.ADD_CIRCLE_OUTLINE);
			}
		}
	}
	
	/**
	 * Display document icon inside the image
	 * 
	 * @param tableConfiguration the result table configuration object
	 * @param document the current document
	 * @param language the current language
	 */
	private void createDocumentIcon(DocumentSearchResultTable tableConfiguration, DocumentClientDto document, LanguageEvent language) throws Exception
	{
		if(document == null)
		{
			return;
		}
		
		// The type icon and its alt text key are chosen from the mime type, with handling type and
		// format or class codes refining some cases.
		String documentMimeType = document.getMimeType();
		String languageKeyDocumentMimeType = "document.mime.type.other";
		if (documentMimeType == null)
		{		
			documentImage.setResource(DocumentTableRowResources.INSTANCE.iconOther());
			languageKeyDocumentMimeType = "document.mime.type.other";
		}
		else if (documentMimeType.equals("application/pdf"))
		{
			// A PDF whose class code is "MED" and whose type code matches the listed code gets a
			// different icon and key.
			if (document.getClassCode() != null && document.getClassCode().getNodeRepresentation() != null && document.getClassCode().getNodeRepresentation().equals("MED") && document.getTypeCode() != null && document.getTypeCode().getNodeRepresentation() != null && document.getTypeCode().getNodeRepresentation().equals("77603-9"))
			{
				documentImage.setResource(DocumentTableRowResources.INSTANCE.iconEBMP());
				languageKeyDocumentMimeType = "document.mime.type.ebmp";
			}
			else
			{
				documentImage.setResource(DocumentTableRowResources.INSTANCE.iconPdf());
				languageKeyDocumentMimeType = "document.mime.type.pdf";
			}
		}
		else if (document.getDocHandlingType() == 2 || document.getMimeType().equalsIgnoreCase("application/dicom"))
		{
			// Checked after the PDF branch, so a PDF is never shown as DICOM even with handling
			// type 2.
			documentImage.setResource(DocumentTableRowResources.INSTANCE.iconDicom());
			languageKeyDocumentMimeType = "document.mime.type.dicom";
		}
		else if (documentMimeType.equals("text/plain"))
		{
			documentImage.setResource(DocumentTableRowResources.INSTANCE.iconText());	
			languageKeyDocumentMimeType = "document.mime.type.text";
		}
		else if (documentMimeType.equals("image/jpeg") || documentMimeType.equals("image/jpg") || documentMimeType.equals("image/png") || documentMimeType.equals("image/tiff") || documentMimeType.equals("application/bmp") || documentMimeType.equals("image/bmp"))
		{			
			documentImage.setResource(DocumentTableRowResources.INSTANCE.iconImage());
			languageKeyDocumentMimeType = "document.mime.type.image";
		}
		else if (document.getDocHandlingType() == 1 || documentMimeType.equals("text/xml") || documentMimeType.contains("xml"))
		{
			// XML-like documents get one of three icons by format code substring, and all of them
			// use the CDA alt text key.
			if (document.getFormatCode() != null && document.getFormatCode().getNodeRepresentation() != null && document.getFormatCode().getNodeRepresentation().contains("urn:elga:emedat"))
			{
				documentImage.setResource(DocumentTableRowResources.INSTANCE.iconEBMP());
				languageKeyDocumentMimeType = "document.mime.type.cda";
			}
			else if (document.getFormatCode() != null && document.getFormatCode().getNodeRepresentation() != null && document.getFormatCode().getNodeRepresentation().contains("urn:hl7-at:eImpf"))
			{
				documentImage.setResource(DocumentTableRowResources.INSTANCE.iconIMPF());
				languageKeyDocumentMimeType = "document.mime.type.cda";
			}
			else
			{
				documentImage.setResource(DocumentTableRowResources.INSTANCE.iconCda());
				languageKeyDocumentMimeType = "document.mime.type.cda";
			}
		}
		else if (documentMimeType.equals("application/msexcel"))
		{
			documentImage.setResource(DocumentTableRowResources.INSTANCE.iconExcel());
			languageKeyDocumentMimeType = "document.mime.type.excel";
		}
		else if (documentMimeType.equals("application/msword"))
		{
			documentImage.setResource(DocumentTableRowResources.INSTANCE.iconWord());	
			languageKeyDocumentMimeType = "document.mime.type.word";
		}
		else if (documentMimeType.equals("application/msppt"))
		{
			documentImage.setResource(DocumentTableRowResources.INSTANCE.iconPowerpoint());	
			languageKeyDocumentMimeType = "document.mime.type.powerpoint";
		}
		else if (documentMimeType.equals("application/pkcs7"))
		{
			documentImage.setResource(DocumentTableRowResources.INSTANCE.iconEncrypted());	
			languageKeyDocumentMimeType = "document.mime.type.encrypted";
		}
		else if (documentMimeType.contains("video/"))
		{
			documentImage.setResource(DocumentTableRowResources.INSTANCE.iconVideo());	
			languageKeyDocumentMimeType = "document.mime.type.video";
		}
		else
		{
			documentImage.setResource(DocumentTableRowResources.INSTANCE.iconOther());
			languageKeyDocumentMimeType = "document.mime.type.other";
		}
		
		// Without a language the alt text is left unchanged.
		if (language != null)
		{			
			documentImage.getElement().setAttribute("alt", language.getLanguageProperties().getString(languageKeyDocumentMimeType));
		}
		
		// A configured icon style replaces the image's whole inline style.
		if (tableConfiguration.getDocumentIconStyle() != null)
		{
			documentImage.getElement().setAttribute("style", tableConfiguration.getDocumentIconStyle());
		}
	}
	
	/**
	 * Display score under the icon
	 * 
	 * @param score the matching score
	 */
	public void setScore(Double score)
	{					
		// Each call adds another score bar. A null score adds nothing.
		if (score != null)
		{
			SpiritMaterialProgress matchingScore = new SpiritMaterialProgress(ProgressType.DETERMINATE, true, true);
			SpiritMaterialProgressPanel matchingScorePanel = new SpiritMaterialProgressPanel(matchingScore);
			matchingScore.setPercent(score);
			matchingScore.setTooltip(score + "%");
			
			panelScore.add(matchingScorePanel);
		}
	}
	
	/**
	 * Display document status for current document.
	 * 
	 * @param document the document where the status informations are taken from
	 * @param language the current active language 
	 */
	private void createStatusIcons(DocumentClientDto document, LanguageEvent language)
	{
		// Cleared first so re-renders do not duplicate status icons.
		statusImagePanel.clear();

		if (document.getDocStatus() != null)
		{
			if (document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
			{
				MaterialImage statusImage = new MaterialImage(DocumentTableRowResources.INSTANCE.statusDocumentDeprecated());
				statusImage.addStyleName(DocumentTableRowResources.INSTANCE.gss().statusImage());		
				// This raw status tooltip is replaced just below by the translated or default
				// text.
				statusImage.setTooltip(document.getDocStatus());
				statusImagePanel.addIcon(statusImage);
		
				if(language != null && language.getLanguageProperties() != null)
				{
					statusImage.setTooltip(language.getLanguageProperties().getString("document.status.deprecated"));
				}
				else
				{
					statusImage.setTooltip("Deprecated");
				}
			}
		}
		if (document.getEventCode() != null)
		{
			for (IHEClassificationClientDto eventCode : document.getEventCode())
			{
				// A workflow-finished icon is added for each event code with this node value.
				if (eventCode.getNodeRepresentation().equals("urn:ihe:iti:xdw:2011:eventCode:closed"))
				{
					MaterialImage workflowClosedImage = new MaterialImage(DocumentTableRowResources.INSTANCE.statusWorkflowFinished());
					workflowClosedImage.addStyleName(DocumentTableRowResources.INSTANCE.gss().statusImage());		
					
					if(language != null && language.getLanguageProperties() != null)
					{
						workflowClosedImage.setTooltip(language.getLanguageProperties().getString("document.status.workflow.finished"));
					}
					else
					{
						workflowClosedImage.setTooltip("Workflow finished");
					}	
					
					statusImagePanel.addIcon(workflowClosedImage);
				}
			}
		}
		
		// The signature check is delegated to the relation resolver.
		if (DocumentRelationResolver.hasSignature(document))
		{
			MaterialImage documentSignedImage = new MaterialImage(DocumentTableRowResources.INSTANCE.statusDocumentSigned());
			documentSignedImage.addStyleName(DocumentTableRowResources.INSTANCE.gss().statusImage());	
			
			if(language != null && language.getLanguageProperties() != null)
			{
				documentSignedImage.setTooltip(language.getLanguageProperties().getString("document.status.signed"));
			}
			else
			{
				documentSignedImage.setTooltip("Digitaly signed");
			}
			
			statusImagePanel.addIcon(documentSignedImage);			
		}
		
		// keep a minimum height for the icon container
		if(statusImagePanel.getIconContainer() != null)
		{
			// The minimum height keeps rows with and without status icons the same height.
			statusImagePanel.getIconContainer().getElement().setAttribute("style", "min-height:25px");
		}
	}

	
	/**
	 * Parse XCN-person into <code>String</code> value. Structure is {id}^{surname}^{firstname}^...
	 *
	 * @param xcnPerson the string where the values are taken from
	 */
	public static String getPersonName(String xcnPerson)
	{
		// Splits an XCN string on "^" and returns "prefix degree surname firstname", skipping
		// empty parts and falling back to the id. For example "42^Surname^Given" gives "Surname
		// Given".
		if (xcnPerson == null)
		{
			return null;
		}
		
		// Java's split drops trailing empty fields, so "42^^" yields one token and returns "42",
		// while "^^" yields none and is returned unchanged.
		String[] tokens = xcnPerson.split("\\^");
		if (tokens == null || tokens.length == 0)
		{
			return xcnPerson;
		}
		else if (tokens.length == 1)
		{
			return tokens[0];
		}
		else
		{
			String id = null;
			String surname = null;
			String firstName = null;
			String middleName = null;
			String suffix = null;
			String prefix = null;
			String degree = null;
			
			if (tokens.length >= 1)
			{
				id = tokens[0];
			}
			if (tokens.length >= 2)
			{
				surname = tokens[1];
			}
			if (tokens.length >= 3)
			{
				firstName = tokens[2];
			}
			if (tokens.length >= 4)
			{
				middleName = tokens[3];
			}
			if (tokens.length >= 5)
			{
				suffix = tokens[4];
			}
			if (tokens.length >= 6)
			{
				prefix = tokens[5];
			}
			if (tokens.length >= 7)
			{
				degree = tokens[6];
			}
			
			// The display order is prefix, degree, surname, first name. The middle name and suffix
			// are parsed but not shown.
			String person = "";
			
			if (prefix != null && prefix.length() != 0)
			{	
				person = prefix + " ";
			}
			if (degree != null && degree.length() != 0)
			{	
				person = person + degree + " ";
			}
			if (surname != null && surname.length() != 0)
			{	
				person = person + surname + " ";
			}
			if (firstName != null && firstName.length() != 0)
			{	
				person = person + firstName + " ";
			}
			
			// When only the id is filled, as in "42^^x" where "x" is the middle name, the id is
			// returned.
			if (person.length() == 0)
			{
				if (id != null)
				{
					return id;
				}
			}
			
			return person.trim();
		}
	}
	
	/**
	 * Parse XON-institution into <code>String</code>. Returns the part before the first '^'.
	 *
	 * @param institution the string where the values are taken from
	 */
	public static String getInstitutionName(String institution)
	{
		// Returns the first XON component. For example "Org^^^^^^^^^123" gives "Org", and text
		// without "^" is returned as-is.
		if(institution == null)
		{
			return null;
		}
		else if(institution.contains("^"))
		{
			return institution.substring(0, institution.indexOf("^"));
		}
		else
		{
			return institution;
		}
	}
	
	/**
	 * Show next level of child documents.
	 * 
	 * @param isOpenSubnodes if the sub document nodes should be opened
	 */
	public void openDocumentNode(boolean isOpenSubnodes)
	{
		// Opens or closes the row's direct children. Each opened child opens its own children, so
		// a whole subtree expands at once.
		List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(document);
		
		if (childs == null || childs.size() == 0)
		{
			return;
		}
		
		// updating icon
		if (childs != null)
		{
			if (childs.size() != 0)
			{
				// The icon flips based on the state before this call: a closed row shows the
				// collapse icon and an open row shows the expand icon.
				if (!isOpen)
				{
					treeOpenClose.setIconType(IconType.REMOVE_CIRCLE_OUTLINE);
				}
				else
				{
					treeOpenClose.setIconType(IconType.ADD_CIRCLE_OUTLINE);
				}
			}
		}
		
		// check if node is open
		if (isOpen && isOpenSubnodes)
		{
			// A row that is already open is not filled a second time.
			return;
		}
		
		// change node open state
		this.isOpen = isOpenSubnodes;
		
		// remove subnodes
		if (!isOpenSubnodes)
		{
			// Removes every widget after the row panel, including an in-progress bar that sits at
			// index 1.
			while (rootPanel.getWidgetCount() != 1)
			{
				rootPanel.remove(1);
			}
			
			return;
		}
		
		// add subnodes
			
		for (DocumentClientDto child : childs)
		{
			// Children with neither a repository id nor a home community id are not shown.
			if (
				(
					(child.getRepositoryUniqueId() != null && child.getRepositoryUniqueId().length() != 0)
					|| (child.getHomeCommunityId() != null && child.getHomeCommunityId().length() != 0)
				)
			)
			{
				// Child rows are one level deeper, so their spacer is 20 px wider, and they share
				// this row's context and handlers.
				DocumentTableRow childItem = new DocumentTableRow(index+1, moduleBase, eventBus, patient, patientDestination, child, documentDestination, searchResultContainer, documentViewEventHandler);
				// The map is shared by reference, so flags linked later through any row in the
				// tree are visible to the whole tree.
				childItem.setGroupMap(groupMap);
				childItem.openDocumentNode(true);
				rootPanel.add(childItem);
			}
		}
	}
	
	/**
	 * Returns all first level of <code>DocumentTableRow</code> child nodes.
	 */
	public List<DocumentTableRow> getTableRowChilds()
	{
		// Unlike openDocumentNode, these rows are built at level 0, are not attached and are not
		// opened. They share the parent's group map.
		List<DocumentTableRow> tableRowChilds = new ArrayList<DocumentTableRow>();
		
		List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(document);
		
		if (childs == null || childs.size() == 0)
		{
			return tableRowChilds;
		}
		
		for (DocumentClientDto child : childs)
		{					
			DocumentTableRow childItem = new DocumentTableRow(0, moduleBase, eventBus, patient, patientDestination, child, documentDestination, searchResultContainer, documentViewEventHandler);
			childItem.setGroupMap(groupMap);
			tableRowChilds.add(childItem);
		}
		
		return tableRowChilds;
	}
	
	/**
	 * Display tree open close icon.
	 * 
	 * @param visible visible state
	 */
	public void setTreeOpenCloseVisible(boolean visible)
	{
		treeOpenClose.setVisible(visible);
	}

	/* (non-Javadoc)
	 * @see com.melvitro.cldto.base.DtoSortableObject#getDto()
	 */
	@Override
	public DocumentClientDto getDto()
	{
		// Returns the currently displayed document, which may be a substituted approved version or
		// an updated one.
		return document;
    }
	
	private void askForStatusChange(final LanguageEvent language)
	{
		// Asks for confirmation. The text depends on whether the document is approved (so it will
		// be deprecated) or not.
		SpiritContextWindow window = new SpiritContextWindow(IconType.HELP_OUTLINE, "document.update.status", IconType.COMPARE, null, moduleBase.getId());
		window.addSubHeader("document.update.status.question");
		
		if (document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"))
		{
			window.addText("update.status.deprecated");
		}
		else
		{
			window.addText("update.status.approved");
		}
				
		// Confirming runs changeDocumentStatus with the language captured when the dialog was
		// created.
		window.addButtonChange(new ClickHandler()
				{
					@Override
					public void onClick(ClickEvent event)
					{
						changeDocumentStatus(language);						
					}
				}
				, false
				, true
			);	
		window.addButtonCancel(null, true, true);
		window.open();
	}
	
	private void changeDocumentStatus(LanguageEvent language)
	{
		// When the document has no submission set, a minimal one is built from the document's
		// patient id, name, description and type code.
		SubmissionSetClientDto submissionSet = document.getSubmissionSet();
		if (submissionSet == null)
		{
			submissionSet = new SubmissionSetClientDto();
			submissionSet.setPatientId(document.getPatientId());		
			submissionSet.setName(document.getName());
			submissionSet.setDescription(document.getDescription());
			submissionSet.setContentTypeCode(document.getTypeCode());
		}
		
		SpiritUserClientDto user = moduleBase.getModuleManager().getUser();
		
		// The author is set only when the user has a login organisation. Otherwise the submission
		// set is sent without one.
		if (user != null && user.getLoginOrganisation() != null)
		{
		
			// --------------------------------------------------------------------------------------------
			// submission with organisation identification 
			// --------------------------------------------------------------------------------------------
			ArrayList<AuthorMetadataClientDto> submiter = new ArrayList<AuthorMetadataClientDto>();
			AuthorMetadataClientDto submitAuthor = new AuthorMetadataClientDto();
				
			boolean isElga = false;
			try
			{
				// A non-empty pharm1 setting marks the module as ELGA. Then, like an ELGA
				// destination, only the organisation's GDA institution is sent as author.
				isElga = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).getPharm1() != null && !((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).getPharm1().isEmpty();
			}
			catch (CodeSystemException e)
			{			
				e.printStackTrace();
			}
			
			if (isElga || (documentDestination != null && documentDestination.isContextElga()))
			{
				// author institution (ELGA context)
				ArrayList<String> institutionList = new ArrayList<String>();
				institutionList.add(user.getLoginOrganisation().getGDAXONFormat());
				submitAuthor.setInstitution(institutionList);
			}
			else
			{
				// A NOEBIS destination sends the user as person plus the GDA institution. Other
				// contexts send the user plus the organisation's plain XON institution.
				if (documentDestination != null && documentDestination.isContextNoebis())
				{
					// author person (NOEBIS context)
					submitAuthor.setPerson(user.getXCNFormat());
					
					// author institution (NOEBIS context)
					ArrayList<String> institutionList = new ArrayList<String>();
					institutionList.add(user.getLoginOrganisation().getGDAXONFormat());
					submitAuthor.setInstitution(institutionList);
				}
				else
				{
					// author person (EMPTY context)
					submitAuthor.setPerson(user.getXCNFormat());				
					
					// author institution (EMPTY Context)
					ArrayList<String> institutions = new ArrayList<String>();	
					institutions.add(user.getLoginOrganisation().getXONFormat());
					submitAuthor.setInstitution(institutions);
				}
			}
					
			submiter.add(submitAuthor);
			submissionSet.setAuthor(submiter);
		}
		
		// Approved documents are deprecated and deprecated ones approved. Any other status sends
		// nothing.
		if (document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved"))
		{
			XdsSrcDeprecateRq request = new XdsSrcDeprecateRq(patient, document, submissionSet);
			
			if (documentDestination != null)
			{
				request.setXdsSource(documentDestination.getXdsSource());
			}
		
			// Audit data is attached only to deprecate requests, and getA2R2AuditGroup returns
			// null for documents outside its special case.
			request.setA2R2AuditGroup(getA2R2AuditGroup(document));
			
			EhrRS_XdsSource.Util.getInstance().deprecate(request, new EhrPortalCallback(new UpdateDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", language)));
		}
		else if (document.getDocStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated"))
		{
			XdsSrcApproveRq request = new XdsSrcApproveRq(patient, document, submissionSet);
			
			if (documentDestination != null)
			{
				request.setXdsSource(documentDestination.getXdsSource());
			}
			
			EhrRS_XdsSource.Util.getInstance().approve(request, new EhrPortalCallback(new UpdateDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", language)));
		}
	}
	
	class UpdateDocumentStatus
	implements AsyncCallback<XdsSrcSubmitRsp>
	{
		/**
		 * Each callback instance keeps the target status and the language for its success message.
		 */
		private String newStatus = null;
		private LanguageEvent language = null;
		
		public UpdateDocumentStatus(String newStatus, LanguageEvent language)
		{
			this.newStatus = newStatus;
			this.language = language;
			
			// Creating the callback starts the global loader and disables the context button. Both
			// callback outcomes undo this.
			MaterialLoader.progress(true);
			documentContextButton.setEnabled(false);
		}
			
		@Override
		public void onFailure(Throwable caught)
		{
			MaterialLoader.progress(false);
			documentContextButton.setEnabled(true);
		}
				
		@Override
		public void onSuccess(XdsSrcSubmitRsp result)
		{
			MaterialLoader.progress(false);
			documentContextButton.setEnabled(true);
			
			MaterialToast.fireToast(language.getLanguageProperties().getString("document.update.status.success", moduleBase.getId()));
			
			// A successful change triggers a new search, so the row list is rebuilt rather than
			// patched in place.
			eventBus.fireEvent(new DocumentReSearchEvent());
		}
	}
	
	private void askForDelete(LanguageEvent language, boolean isRemoveDocuments)
	{
		// The flag selects the dialog texts and is passed unchanged to deleteDocument.
		SpiritContextWindow window = null;
		if (isRemoveDocuments)
		{
			window = new SpiritContextWindow(IconType.HELP_OUTLINE, "document.update.delete.remove", IconType.DELETE, null);
			window.addText("document.update.delete.remove.question");	
		}
		else
		{
			window = new SpiritContextWindow(IconType.HELP_OUTLINE, "document.update.delete", IconType.DELETE, null);
			window.addText("document.update.delete.question");	
		}
		
		window.addButtonDelete(new ClickHandler()
			{
					@Override
					public void onClick(ClickEvent event)
					{
						deleteDocument(language, isRemoveDocuments);						
					}
				}
				, false
				, true
			);	
		window.addButtonCancel(null, true, true);
		window.open();
	}
	
	private void deleteDocument(LanguageEvent language, boolean isRemoveDocuments)
	{
		SubmissionSetClientDto submissionSet = document.getSubmissionSet();
		if (submissionSet == null)
		{
			submissionSet = new SubmissionSetClientDto();
			submissionSet.setPatientId(document.getPatientId());		
			submissionSet.setName(document.getName());
			submissionSet.setDescription(document.getDescription());
			submissionSet.setContentTypeCode(document.getTypeCode());
		}
		
		// The request carries the patient and document. The destination's XDS source is added when
		// a destination is set.
		XdsSrcDeleteRq request = new XdsSrcDeleteRq(patient, document);
		
		if (documentDestination != null)
		{
			request.setXdsSource(documentDestination.getXdsSource());
		}
		
		// The flag sent with the request selects between the two delete menu entries.
		request.setRemoveDocuments(isRemoveDocuments);
		
		EhrRS_XdsSource.Util.getInstance().delete(request, new EhrPortalCallback(new DeleteDocument(language)));
	}
	
	class DeleteDocument
	implements AsyncCallback<XdsSrcSubmitRsp>
	{		
		private LanguageEvent language = null;
        
		/**
		 * Same loader and button handling as UpdateDocumentStatus, but with a delete success
		 * message.
		 */
		public DeleteDocument(LanguageEvent language)
		{
			this.language = language;
			
			MaterialLoader.progress(true);
			documentContextButton.setEnabled(false);
		}
			
		@Override
		public void onFailure(Throwable caught)
		{
			MaterialLoader.progress(false);
			documentContextButton.setEnabled(true);
		}

		@Override
		public void onSuccess(XdsSrcSubmitRsp result)
		{
			MaterialLoader.progress(false);
			documentContextButton.setEnabled(true);
			
			MaterialToast.fireToast(language.getLanguageProperties().getString("document.update.delete.success"));
		
			eventBus.fireEvent(new DocumentReSearchEvent());
		}
	}
	
	class QueryDocument implements AsyncCallback<EhrXdsQRsp>
	{
		private LanguageEvent language = null;
		
		/**
		 * Constructor.
		 */
		public QueryDocument(LanguageEvent language)
		{
			this.language = language;
			documentContextButton.setEnabled(false);
		}
		
		@Override
		public void onFailure(Throwable caught)
		{
			documentContextButton.setEnabled(true);
		}
		
		@Override
		public void onSuccess(EhrXdsQRsp result)
		{
			documentContextButton.setEnabled(true);
			
			PatientContentClientDto patientContent = result.getResponseData();
			// Only a reply with exactly one document replaces the row's document and re-renders
			// it. Any other reply only re-enables the button.
			if (patientContent != null && patientContent.getDocuments().size() == 1)
			{
				document = (DocumentClientDto) patientContent.getDocuments().get(0);
				
				try
				{
					initTableRow(document, language);
				} 
				catch (Exception e)
				{
					logger.error("An error occurred while initializing the document table row", e);
				}
			}
		}
	}
	
	public DocumentSearchResultContainer getDocumentSearchResultContainer()
    {
    	return searchResultContainer;
    }
	
	public DocumentSearchDestination getDestination()
	{
		return documentDestination;
	}
	
	public List<DocumentTableRow> getChildDocumentTableRows()
	{
		// Lists the child rows opened into rootPanel. Index 0 is the row panel, and other widgets
		// such as progress bars are skipped.
		List<DocumentTableRow> childDocumentTableRows = new ArrayList<DocumentTableRow>();
		
		List<Widget> childWidgets = rootPanel.getChildrenList();
		if (childWidgets != null)
		{
			for (int indexChild = 1; indexChild < childWidgets.size(); indexChild++)
			{
				Widget currentChild = childWidgets.get(indexChild);
				if (currentChild instanceof DocumentTableRow)
				{
					DocumentTableRow currentChildTableRow = (DocumentTableRow) currentChild;
					childDocumentTableRows.add(currentChildTableRow);
				}
			}
		}
		
		return childDocumentTableRows;
	}
	
	@Override
	public String getSortDate()
	{
		return sortDate;
	}
	
	private A2R2AuditGroup getA2R2AuditGroup(DocumentClientDto document)
	{
		// Audit data is built only for text/xml documents with the listed class code. All other
		// documents get null.
		if (document.getMimeType().equals("text/xml") && document.getClassCode().getNodeRepresentation().equals("11369-6"))
    	{
			A2R2AuditParameter data = new A2R2AuditParameter("A2R2-VACCINATIONDEPRECATE-AUDIT");
			String ownDocumentSetId = "";
			
			List<String> referencedIdList = document.getReferenceIdList();
			if (referencedIdList != null)
			{
				for (String referencedId : referencedIdList)
				{
					// If several reference ids contain the marker, the last one wins. Without a
					// match the value stays empty.
					if (referencedId != null && referencedId.contains("urn:elga:iti:xds:2014:ownDocument_setId"))
					{
						ownDocumentSetId = referencedId;
					}
				}
			}

			data.put("ADM_document_setid", ownDocumentSetId);
			data.put("ADM_document_uid", document.getUniqueId());
			data.put("ADM_document_transaction", "deprecate");
						
			SpiritUserClientDto user = moduleBase.getModuleManager().getUser();
			data.put("ADM_user", user.getUid()[0]);
			data.put("ADM_userrole", user.getLoginRole());
			// The "urn:oid:" prefix is stripped and re-added, so "urn:oid:1.2" and "1.2" both
			// become "urn:oid:1.2".
			data.put("ADM_siteID", "urn:oid:" + user.getLoginOrganisation().getOid().replace("urn:oid:", ""));
			
			SpiritOrganisationClientDto organization = user.getLoginOrganisation();
			data.put("ADM_organisation_oid", "urn:oid:" + organization.getOid().replace("urn:oid:", ""));
			data.put("ADM_srcID", "");
			data.put("ADM_organisation_gda", "");
			data.put("ADM_organisation_display", "");
			data.put("ADM_organisation_hpd", organization.getOrganisationName());
			
			ArrayList<AuthorMetadataClientDto> authors = document.getAuthor();
			if (authors != null && !authors.isEmpty())
			{
				ArrayList<String> institutions = authors.get(0).getInstitution();
				if (institutions != null && !institutions.isEmpty())
				{
					// The first institution of the first author gives the source id and, from its
					// first "^" component, the display name.
					data.put("ADM_srcID", institutions.get(0));
					String[] organizationParts = institutions.get(0).split("\\^");
					if (organizationParts != null)
					{
						data.put("ADM_organisation_display", organizationParts[0]);
	
						if (organizationParts.length >= 10)
						{
							// the GDA identifier is the tenth component
							data.put("ADM_organisation_gda", organizationParts[9]);
						}
					}
				}
			}
			
			data.put("ADM_impfling_svnr", "");
			// The patient id from the domain with the listed authority id is used. If several
			// match, the last one wins.
			if (patient.getPid() != null)
			{
				for (EhrPIDClientDto objPid : patient.getPid())
				{
					if (objPid.getDomain().getAuthUniversalID().equals("1.2.40.0.10.1.4.3.1"))
					{
						data.put("ADM_impfling_svnr", objPid.getPatientID());
					}
				}
			}
			
			data.put("ADM_impfling_nachname", patient.getFamilyName());
			data.put("ADM_impfling_vorname", patient.getGivenName());
			data.put("ADM_impfling_geburtsdatum", patient.getBirthdate());
			
			data.put("ADM_impfling_geschlecht", "");
			
			// "F" and "M" are mapped case-insensitively. Any other or missing value stays empty.
			if (patient.getSex() != null)
			{
				if (patient.getSex().equalsIgnoreCase("F"))
				{
					data.put("ADM_impfling_geschlecht", "Female");
				}
				else if (patient.getSex().equalsIgnoreCase("M"))
				{
					data.put("ADM_impfling_geschlecht", "Male");
				}
			}
			
			data.put("ADM_erfassender_titel", "");
			data.put("ADM_erfassender_nachname", "");
			data.put("ADM_erfassender_vorname", "");
			
			// Only the first entry of each multi-valued user name field is audited.
			if (user.getTitle() != null && user.getTitle().length != 0)
			{
				data.put("ADM_erfassender_titel", user.getTitle()[0]);
			}
			if (user.getSurname() != null && user.getSurname().length != 0)
			{
				data.put("ADM_erfassender_nachname", user.getSurname()[0]);
			}
			if (user.getGivenName() != null && user.getGivenName().length != 0)
			{
				data.put("ADM_erfassender_vorname", user.getGivenName()[0]);
			}
			
			A2R2AuditGroup auditGroup = new A2R2AuditGroup();
			auditGroup.addA2R2AuditParameter(data);
			
			return auditGroup;
    	}
		
		return null;
	}
	
	protected String getDataLabelText(String labelText, Object data)
	{
		// Uses a single space as separator.
		return getDataLabelText(labelText, data, " ");
	}
	
	protected String getDataLabelText(String labelText, Object data, String separator)
	{
		StringBuilder stringBuilder = new StringBuilder();
		
		// The separator is added only after non-empty text. For example ("", "A") gives "A" and
		// ("A", "B") gives "A B". A null data value appends "null".
		if(labelText != null && !labelText.isEmpty())
		{
			stringBuilder.append(labelText);
			
			if(separator != null)
			{
				stringBuilder.append(separator);
			}
		}
		
		stringBuilder.append(data);		

		return stringBuilder.toString();
	}
	
	public void setGroupMap(HashMap<DocumentSearchDestination, DocumentClientDto> groupMap)
	{
			// Keeps the passed map itself, not a copy, so the map is shared with the row that
			// passed it.
			this.groupMap = groupMap;
			
			if(groupMap != null)
			{
				for (Iterator<Map.Entry<DocumentSearchDestination, DocumentClientDto>> it = groupMap.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry<DocumentSearchDestination, DocumentClientDto> entry = it.next();
					// Adds a flag to contextFlagRow for each destination linked to this row's
					// document or one of its descendants.
					String context = getLinkedContext(entry.getKey(), entry.getValue());
					if(context != null)
					{
						addContextFlag(contextFlagRow, entry.getKey());
					}
				}	
			}
	}
	
	public HashMap<DocumentSearchDestination, DocumentClientDto> getGroupMap()
	{
		return groupMap;
	}
	
	public boolean addLinkedDocument(DocumentSearchDestination destination, HashMap<String, DocumentClientDto> linkedDtos)
	{
		// Looks up this row's document in the linked results by unique id.
		String uniqueId = ((DocumentClientDto) getDto()).getUniqueId();		
		if(linkedDtos.get(uniqueId) != null)
		{
			groupMap.put(destination, linkedDtos.get(uniqueId));
			addContextFlag(contextFlagRow, destination);	
			
			// Found entries, and the linked entries of this document's descendants, are removed
			// from the caller's map, so the caller ends with only the unmatched documents.
			linkedDtos.remove(uniqueId);
			removeLinkedChilds(((DocumentClientDto) getDto()).getChildDocuments(), linkedDtos);
			
			return true;
		}	
		
		return false;
	}
	
	private void removeLinkedChilds(ArrayList<DocumentClientDto> childs, HashMap<String, DocumentClientDto> linkedDtos)
	{
		if(childs != null)
		{
			for (DocumentClientDto child : childs)
			{
				// Recursion stops at a child that is not in the map, so its own descendants stay
				// in the map.
				if(linkedDtos.get(child.getUniqueId()) != null)
				{
					linkedDtos.remove(child.getUniqueId());
					removeLinkedChilds(child.getChildDocuments(), linkedDtos);
				}
			}
		}
	}
	
	private boolean hasLinkedDocument(ArrayList<DocumentClientDto> linkedDocuments)
	{
		// Searches the linked documents and all their descendants for this row's unique id.
		if(linkedDocuments == null)
		{
			return false;
		}
		
		String uniqueId = ((DocumentClientDto) getDto()).getUniqueId();
		for (DocumentClientDto linkedDocument : linkedDocuments)
		{			
			if(linkedDocument.getUniqueId() != null && linkedDocument.getUniqueId().equals(uniqueId))
			{
				return true;
			}
			
			if(hasLinkedDocument(linkedDocument.getChildDocuments()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	private String getLinkedContext(DocumentSearchDestination destination, DocumentClientDto linkedDocument)
	{
		// Returns the destination's context when the linked document is this document or contains
		// it at any depth, and otherwise null.
		String uniqueId = ((DocumentClientDto) getDto()).getUniqueId();	
		
		if(linkedDocument.getUniqueId() != null && linkedDocument.getUniqueId().equals(uniqueId))
		{
			return destination.getContext();
		}	
		
		if(hasLinkedDocument(linkedDocument.getChildDocuments()))
		{
			return destination.getContext();
		}		
		
		return null;
	}
		
	public boolean isCreatedAtMyFacility()
	{
		logger.debug("DocumentTableRow isCreatedAtMyFacility");
		
		SpiritUserClientDto user = moduleBase.getModuleManager().getUser();
		SpiritOrganisationClientDto organization = user.getLoginOrganisation();
		// Both ids are the text after the last "^". For example "Org^^^^^^^^^123" gives "123", and
		// a value without "^" is used whole.
		String gdaID = organization.getGDAXONFormat().substring(organization.getGDAXONFormat().lastIndexOf("^") + 1, organization.getGDAXONFormat().length());
		String facilityID = organization.getXONFormat().substring(organization.getXONFormat().lastIndexOf("^") + 1, organization.getXONFormat().length());
		
		logger.debug("DocumentTableRow GDA: " + organization.getGDAXONFormat() + " = " + gdaID);
		logger.debug("DocumentTableRow Facility: " + organization.getXONFormat() + " = " + facilityID);
		
		boolean isCreatedAtMyFacility = false;
		
		// check if urn:ts-noebis:sendingFacility exists ...
		List<String> referenceIdList = document.getReferenceIdList();
		// A sending-facility reference id decides the result on its own, and the author check
		// below is skipped.
		if (referenceIdList != null)
		{
			for (String referenceId : referenceIdList)
			{
				if (referenceId.contains("urn:ts-noebis:sendingFacility"))
				{
					// the sending facility id is the first component
					String sendingFacilityID = referenceId.substring(0, referenceId.indexOf("^"));
					logger.debug("DocumentTableRow SendingFacility: " + referenceId + " = " + sendingFacilityID);
					
					// It matches when the sending facility equals either the GDA id or the
					// facility id.
					isCreatedAtMyFacility = isCreatedAtMyFacility || sendingFacilityID.equals(gdaID);
					isCreatedAtMyFacility = isCreatedAtMyFacility || sendingFacilityID.equals(facilityID);
					
					logger.debug("DocumentTableRow isCreatedAtMyFacility: " + isCreatedAtMyFacility);					
					return isCreatedAtMyFacility;					
				}
			}
		}
		
		// check the institution of author ...
		List<AuthorMetadataClientDto> authorList = document.getAuthor();
		// Otherwise every institution of every author is checked, and the last "^" component
		// decides.
		if (authorList != null)
		{
			for (AuthorMetadataClientDto author : authorList)
			{
				List<String> institutionList = author.getInstitution();
				if (institutionList != null)
				{
					for (String institution : institutionList)
					{
						if (institution != null)
						{
							// the institution id is the last component
							String authorInstitutionID = institution.substring(institution.lastIndexOf("^") + 1, institution.length());
							logger.debug("DocumentTableRow AuthorInstitution: " + institution + " = " + authorInstitutionID);
							
							isCreatedAtMyFacility = isCreatedAtMyFacility || authorInstitutionID.equals(gdaID);
							isCreatedAtMyFacility = isCreatedAtMyFacility || authorInstitutionID.equals(facilityID);
							// Besides exact matches, an author id contained in the facility id
							// also counts.
							isCreatedAtMyFacility = isCreatedAtMyFacility || facilityID.contains(authorInstitutionID);
						}
					}
				}
			}
		}
				
		logger.debug("DocumentTableRow isCreatedAtMyFacility: " + isCreatedAtMyFacility);
		return isCreatedAtMyFacility;
	}
	
	public void startDicomMove(final EhrPatientClientDto patient, boolean isLocalImport)
	{
		SpiritUserClientDto user = moduleBase.getModuleManager().getUser();

		// The move dialog's response handler replaces any widget at rootPanel index 1 with a new
		// bar and starts status polling for it.
		final DicomMove move = new DicomMove(user, document, getDestination(), user.getLoginOrganisation(), isLocalImport)
		{
			@Override
			public void onMoveResponse(MoveScuRsp moveResponse)
			{
				if (rootPanel.getWidgetCount() == 2)
	    	    {
					rootPanel.remove(1);    	    
	    	    }
				
				SpiritMaterialProgress progress = new SpiritMaterialProgress(ProgressType.DETERMINATE, false, true);
				progress.setWidth("100%");
				progress.setPercent(0d);
				rootPanel.add(progress);
				
				// The cast to Object lets instanceof test a subclass of the declared response
				// type, and that subclass gets its own status request type.
				if ((Object) moveResponse instanceof Rad69ScuRsp)
				{
					Rad69StatusRequest moveStatusRequest = new Rad69StatusRequest(moveResponse.getCalledAet(), moveResponse.getFeedbackID());
					moveStatusRequest.setIsFeedbackCached(false);
					requestDicomMoveStatus(moveStatusRequest, progress);
				}
				else
				{
					MoveStatusRequest moveStatusRequest = new MoveStatusRequest(moveResponse.getCalledAet(), moveResponse.getFeedbackID());
					moveStatusRequest.setIsFeedbackCached(false);
					requestDicomMoveStatus(moveStatusRequest, progress);
				}
			}
		};

		SpiritContextWindow contextWindow = new SpiritContextWindow(IconType.DOMAIN, "document.dicommove.title", IconType.SHARE, move);
		if(isLocalImport)
		{
			contextWindow = new SpiritContextWindow(IconType.DOMAIN, "Lokal importieren", IconType.SHARE, move);
		}
		
		final SpiritContextWindow scw = contextWindow;
		// The send button is enabled or disabled by the department-selection listener below.
		// Clicks while no move data is chosen do nothing.
		final MaterialButton buttonSend = contextWindow.addButtonSend(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				if (move.getMoveData() == null)
				{
					return;
				}
				move.move(patient);
				scw.close();
			}
		}, false, false);

		contextWindow.addButtonCancel(null, true, true);

		contextWindow.open();
				
		move.addDicomMoveListener(new DicomMoveListener()
		{
			@Override
			public void onDepartmentSelection(boolean isEnabled)
			{
				buttonSend.setEnabled(isEnabled);
			}
		});
	}
	
	private void requestDicomMoveStatus(final MoveStatusRequest moveStatusRequest, final SpiritMaterialProgress progress)
	{
		EhrRS_Archive.Util.getInstance().dcmMoveStatus(moveStatusRequest, new AsyncCallback<MoveScuRsp>()
		{
			@Override
			public void onSuccess(MoveScuRsp result)
			{
				// A progress of -1 ends polling silently.
				if (result.getProgress() == -1)
				{
					return;
				}
				
				logger.debug("DocumentTableRow.requestDicomMoveStatus " + result.getJsonResponse());
				
				// Below 100 the bar is updated and another poll follows. At exactly 100 the final
				// status is shown.
				if (result.getProgress() < 100)
				{
					moveProgress(result.getProgress(), moveStatusRequest, progress);
				}
				else if (result.getProgress() == 100)
				{
					createStatus(result);
				}
			}
			
			@Override
			public void onFailure(Throwable caught)
			{            			
				logger.error("", caught);
			}
		});
	}
	
	private void moveProgress(int percentage, final MoveStatusRequest moveStatusRequest, final SpiritMaterialProgress progress)
	{
		// Called only with percentages under 100, so a new poll is scheduled every 5 seconds until
		// 100 or -1 arrives.
		progress.setType(ProgressType.DETERMINATE);
		progress.setPercent(new Double(percentage));
		
		if (percentage < 100)
		{
			Timer t = new Timer() 
	        {
	        	public void run() 
	        	{
					requestDicomMoveStatus(moveStatusRequest, progress);
	            }
	        };
	        t.schedule(5000);
		}
	}
		
	private void createStatus(final MoveScuRsp result)
	{
		// The final JSON must be an object with a "status" field. A missing object or field
		// throws, and a non-string status returns without change.
		JSONValue value = JSONParser.parseStrict(result.getJsonResponse());			
    	JSONObject message = value.isObject();
    	logger.debug("DocumentTableRow.createStatus message " + message);
		JSONString status = message.get("status").isString();
		logger.debug("DocumentTableRow.createStatus status " + status);
		if (status == null)
		{
			return;
		}
				
		SpiritMaterialProgress progress = null;
		// The status is shown on the bar at rootPanel index 1. Without one, nothing is shown.
		if (rootPanel.getWidgetCount() == 2)
	    {
    		progress = (SpiritMaterialProgress) rootPanel.getWidget(1);
	    }
		logger.debug("DocumentTableRow.createStatus progress " + progress);
		if (progress == null)
		{
			return;
		}
		
        progress.setPercent(100);
 
        // "error" and "failed" turn the bar red, "warning" orange and "success" green. Other
        // values leave the bar at 100% without color text or click.
        if (status.stringValue().equalsIgnoreCase("error") || status.stringValue().equalsIgnoreCase("failed"))
        {
        	progress.setColor(Color.RED);
        	progress.setProgressText("Fehlgeschlagen");
        }
        else if (status.stringValue().equalsIgnoreCase("warning"))
        {
        	progress.setColor(Color.ORANGE);
        	progress.setProgressText("Achtung");
        }
        else if (status.stringValue().equalsIgnoreCase("success"))
        {
        	progress.setColor(Color.GREEN);
        	progress.setProgressText("Erfolgreich");
        }
        else
        {
        	return;
        }
        
        // The pointer cursor signals that the finished bar can be clicked for details.
        progress.getElement().getStyle().setCursor(Style.Cursor.POINTER);
        progress.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				event.stopPropagation();
				
				// Shows the full move result in a detail window.
				SpiritContextWindow contextWindow = new SpiritContextWindow(IconType.INFO_OUTLINE, "Status Bildversand", IconType.INFO_OUTLINE, new DicomMoveStatus(result));
				contextWindow.addButtonClose(new ClickHandler()
				{
					@Override
					public void onClick(ClickEvent event)
					{
					}
				}, true, true);
				contextWindow.open();
			}
		});
	}
}
