package com.lanbelor.gwt.module.documentsearch.base.client.gui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcApproveRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeleteRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcDeprecateRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEvent;
import com.lanbelor.gwt.events.language.LanguageProvideEventHandler;
import com.lanbelor.gwt.events.language.LanguageRequestEvent;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.material.menubar.MenuBarTableRow;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.material.window.SpiritContextWindow;
import com.lanbelor.gwt.module.ModuleBase;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentActions;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchBaseModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchResultTable;
import com.lanbelor.gwt.module.clientconfiguration.module.patientsearch.PatientSearchDestination;
import com.lanbelor.gwt.module.documentsearch.base.client.common.DocumentRelationResolver;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.DocumentTableRowResources;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.FolderTableRowResources;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.intercommunication.client.events.document.FolderDeleteEvent;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Title: XDSFolderTableRow<br/>
 * <br/>
 * Description: The FolderTableRow is the visible row of the hole row with all
 * the information of a folder.<br/>
 */
public class XdsFolderTableRow extends FolderTableRow {
	
	private ModuleBase moduleBase = null;
	private EventBus eventBus = null;
	private EhrPatientClientDto patient = null;
	private PatientSearchDestination patientDestination = null;
	private FolderClientDto folder = null;
	private DocumentSearchDestination documentDestination = null;
	private DocumentSearchResultContainer searchResultContainer = null;
	private DocumentViewEventHandler documentViewEventHandler = null;
	/**
	 * Taken once from lastUpdateTime in the constructor, the same value the date label shows. It
	 * is not updated after a status change.
	 */
	private String sortDate = null;
	
	// --- ui fields ---
	/** Container which hold the other views **/
	@UiField
	Div rootPanel;
	
	/** Div for the selection CheckBox **/
	@UiField
	Div selectCheckBoxDiv;
	
	/** Checkbox for selection the folder **/
	@UiField
	MaterialCheckBox selectCheckBox;
	
	/** Div to fill space when no collapsible Icon is displayed **/
	@UiField
	Div spacer;
	
	/** Icon which displays if there are Documents **/
	@UiField
	MaterialIcon treeOpenClose;
	
	@UiField
	MaterialImage folderImage;
	
	@UiField
	Div statusImagePanel;
	
	@UiField
	MaterialLabel folderCreationDate;

	@UiField
	MaterialLabel folderTitle;
	
	@UiField
	MaterialLabel folderDescription;
	
	@UiField
	MaterialLabel folderClassCode;
	
	@UiField(provided = true)
	protected MenuBarTableRow menuBar = null;

	@UiField
	MaterialButton folderContextButton;
	
	/** Needet for the comntext menu **/
	private MaterialDropDown folderContextMenu = null;
	
	/**
	 * True while the document rows are shown below the folder row.
	 */
	private boolean isOpen = false;
	/** The registration of the language handler on the global event bus. */
	private HandlerRegistration languageHandlerRegistration = null;

	/** Resource for building the widget **/
	private static XdsFolderTableRowUiBinder uiBinder = (XdsFolderTableRowUiBinder) GWT.create(XdsFolderTableRowUiBinder.class);

	/**
	 * UiBinder for generating the root of this Class
	 * 
	 */
	interface XdsFolderTableRowUiBinder extends UiBinder<Widget, XdsFolderTableRow> {
	}
	
	/**
	 * This constructor binds no UI and leaves all fields null.
	 */
	public XdsFolderTableRow() {
		super();
	}

	public XdsFolderTableRow(final ModuleBase moduleBase, final EventBus eventBus, final EhrPatientClientDto patient, final PatientSearchDestination patientDestination,
			final FolderClientDto folder, final DocumentSearchDestination documentDestination, final DocumentSearchResultContainer searchResultContainer, final DocumentViewEventHandler documentViewEventHandler) {

		// ensure the CSS - styles of this Widget are injected and used for the
		// UI generation of this class
		FolderTableRowResources.INSTANCE.gss().ensureInjected();

		this.moduleBase = moduleBase;
		this.eventBus = eventBus;
		this.patient = patient;
		this.patientDestination = patientDestination;
		this.folder = folder;
		this.documentViewEventHandler = documentViewEventHandler;
		this.documentDestination = documentDestination;
		this.searchResultContainer = searchResultContainer;
		
		this.sortDate = folder.getLastUpdateTime();

		// The field is marked provided = true, so it must be set before createAndBindUi, which
		// uses this instance instead of creating one.
		this.menuBar = new MenuBarTableRow(true);

		// generate UI
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		// init the tableRow
		initTableRow(folder);
		
		// event for language handling
		final LanguageProvideEventHandler languageHandler = new LanguageProvideEventHandler() {
			public void onLanguageProvide(final LanguageProvideEvent event) {
				initContextMenu(event);
			}
		};
		languageHandlerRegistration = eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, languageHandler);
		// Fired after the handler is registered, so the language answer for this source builds the
		// context menu. Every later language event rebuilds it.
		eventBus.fireEvent(new LanguageRequestEvent(this));
		
	
		// waiting till the tr-element in the parent widgets is created for remove padding
		// the padding is set over styles for first-child selector, which can't be used to remove padding.
		// the attach handler is necessary to only call the when it is attached.
		addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(final AttachEvent event) {
				// This runs on both attach and detach. It replaces the whole style attribute of
				// the grandparent element.
				getParent().getParent().getElement().setAttribute("style", "padding:0px!important;");
				if (event.isAttached()) {
					if (languageHandlerRegistration == null) {
						languageHandlerRegistration = eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, XdsFolderTableRow.this, languageHandler);
					}
				} else if (languageHandlerRegistration != null) {
					languageHandlerRegistration.removeHandler();
					languageHandlerRegistration = null;
				}
			}
		});
		
		// prepare the checkbox
		selectCheckBoxDiv.setVisible(false);
		selectCheckBox.setVisible(false);
		selectCheckBox.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// Stops the click from reaching the rootPanel handler, so checking the box does
				// not open or close the folder.
				event.stopPropagation();
				
			}
		});
	}
	
	/**
	 * Shows or hides the selection checkbox; when it is hidden the spacer
	 * and the tree icon are shown instead
	 */
	@Override
	public void setSelectionCheckBoxVisible(final boolean isVisible) {
		selectCheckBoxDiv.setVisible(isVisible);
		selectCheckBox.setVisible(isVisible);
		// Hiding the box also clears it, so isSelected() returns false while the checkbox is
		// hidden.
		if(!isVisible) selectCheckBox.setValue(false); // reset the check value
		spacer.setVisible(!isVisible);
		treeOpenClose.setVisible(!isVisible);
	}
	
	@Override
	public boolean isSelected() {
		return selectCheckBox.getValue();
	}
	
	/**
	 * Initializes the Table Row from the folderDto
	 * 
	 * @param folder
	 */
	private void initTableRow(final FolderClientDto folder) {
		// create TreeOpenClose
		createTreeOpenClose(folder);

		// create the FolderIcon
		createFolderIcon(folder);

		// create the StatusImages
		createStatusIcons(folder);

		// set custom styles
		try {
			final DocumentSearchResultTable tableConfiguration = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).getDocumentSearchResultTable();

			// set custom folder button style
			if (tableConfiguration.getButtonStyle() != null) {

				// handle the null style gracefully
				final String style = folderContextButton.getElement().getAttribute("style");
				if (style == null) {
					folderContextButton.getElement().setAttribute("style", tableConfiguration.getButtonStyle());

				} else {
					// The configured style is appended directly to the existing style, with no
					// separator added between them.
					folderContextButton.getElement().setAttribute("style", style + tableConfiguration.getButtonStyle());
				}

				// set custom folder button icon style
				folderContextButton.getIcon().getElement().setAttribute("style", tableConfiguration.getButtonIconStyle());
			}
		} catch (final CodeSystemException e) {
			// A configuration error is only logged. The row keeps its default button styling.
			GWT.log("", e);
		}

		// set folder date
		// NOTICE use of lastUpdateTime to be in sync with the sorting
		final String date = DateTimeFormater.formatDate(DateTimeFormater.convertUTCtoClientTime(folder.getLastUpdateTime()));
		if (date != null) {
			folderCreationDate.setText(date);
		}

		// set FolderTitle
		if (folder.getName() != null) {
			folderTitle.setText(folder.getName());
		}

		// set FolderDescription
		if (folder.getDescription() != null) {
			folderDescription.setText(folder.getDescription());
		}

		// set FolderClassCode
		if (folder.getCodeList() != null && folder.getCodeList().size() != 0) {

			final StringBuffer buffer = new StringBuffer();
			for (final IHEClassificationClientDto classification : folder.getCodeList()) {
				buffer.append(classification.getValue());
				buffer.append("; ");
			}
			// Each value is followed by "; ", so the last two characters are cut off. For values
			// "A" and "B" the buffer is "A; B; " and the label shows "A; B". The size check above
			// guarantees at least one entry, so the length is at least 2.
			folderClassCode.setText(buffer.substring(0, buffer.length() - 2));
		}
	}

	private void initContextMenu(final LanguageEvent language) {
		
		// check if context menu should shown - general check
		DocumentActions documentActionsConfig = null;
		if(moduleBase != null) documentActionsConfig = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).getDocumentActions();
		
		// set the document actions config customized if needed
		DocumentContextMenuSetting contextMenuSetting = null;
		if(documentActionsConfig != null) contextMenuSetting = new DocumentContextMenuSetting(documentActionsConfig);
		
		// Destination-specific actions replace the module-wide ones, but only if they are present.
		// Otherwise the module setting stays.
		if (documentDestination != null) { // customizing
			documentActionsConfig = documentDestination.getDocumentActions();
			if(documentActionsConfig != null) contextMenuSetting = new DocumentContextMenuSetting(documentActionsConfig);
		}

		// remove context menu, if documentActionsconfig equals null
		if (contextMenuSetting == null) {
			// Without any action configuration the button is removed entirely, not just hidden.
			folderContextButton.removeFromParent();
			return;
		}

		// check for metadata editable
		if (contextMenuSetting.isMetadataEditable() == true) {
			// clear links
			if(folderContextMenu != null) {
				// The menu is rebuilt on each language event and after a status change. The old
				// dropdown is removed first so no links appear twice.
				folderContextButton.remove(folderContextMenu);
			}
			
			// create
			folderContextMenu = new MaterialDropDown();
			folderContextMenu.setActivator("folderContextMenu");
			folderContextMenu.setConstrainWidth(false);
			folderContextMenu.setHover(true);
			folderContextMenu.setHoverable(true);
			folderContextMenu.addClickHandler(new ClickHandler() {
				public void onClick(final ClickEvent event) {
					// Keeps clicks inside the menu from reaching rootPanel and toggling the
					// folder.
					event.stopPropagation();
				}
			});
			
			// fill the content menu
			// status changing: approved <-> deprecated
			MaterialLink folderUpdateStatusLink = null;
			if(contextMenuSetting.isUpdateStatus()) {
				folderUpdateStatusLink = new MaterialLink();
				folderUpdateStatusLink.setText(language.getLanguageProperties().getString("folder.update.status"));
				folderUpdateStatusLink.addClickHandler(new ClickHandler() {
					public void onClick(final ClickEvent event) {
						event.stopPropagation();
						folderContextMenu.setVisible(false); // hide dropdown
						
						askForStatusChange(language);
					}
				});
				folderContextMenu.add(folderUpdateStatusLink);
			}
			
			// delete folder
			MaterialLink folderDeleteLink = null;
			if(contextMenuSetting.isDeleteDocument()) {
				folderDeleteLink = new MaterialLink();
				folderDeleteLink.setText(language.getLanguageProperties().getString("folder.update.delete"));
				folderDeleteLink.addClickHandler(new ClickHandler() {
					public void onClick(final ClickEvent event) {
						event.stopPropagation();
						folderContextMenu.setVisible(false);
						askForDelete(language);
					}
				});
				folderContextMenu.add(folderDeleteLink);
			}
		}

		// show menu or remove it
		if (folderContextMenu != null && folderContextMenu.getChildrenList().size() > 0) {
			folderContextButton.add(folderContextMenu);
			folderContextButton.setVisible(true);
			
		} else {
			folderContextButton.removeFromParent();
		}
	}
	
	@Override
	public void removeContextMenu() {
		if(folderContextButton != null) {
			if(folderContextMenu != null) {
				folderContextButton.remove(folderContextMenu);
			}
			folderContextButton.removeFromParent();
		}
	}

	/**
	 * Handle the folder open close actions when clicked on
	 * the OpenClose Icon
	 * 
	 * @param event
	 *            - the click event
	 */
	@UiHandler("treeOpenClose")
	void onOpenClose(final ClickEvent event) {
		folderOpenClose();
		event.stopPropagation();
	}

	/**
	 * Handle click events on this row, open the folder to show
	 * the attached documents
	 * @param event
	 */
	@UiHandler("rootPanel")
	void onFolderTree(final ClickEvent event) {
		folderOpenClose();	
		event.stopPropagation();
	}
	
	/**
	 * Handles the Visual aspect by Open or closing the Tree
	 * and calls openFolderNode() to update child nodes
	 */
	private void folderOpenClose() {
		// change Icons based on open or closed
		if (!isOpen) {
			treeOpenClose.setIconType(IconType.REMOVE_CIRCLE_OUTLINE);
		} else {
			treeOpenClose.setIconType(IconType.ADD_CIRCLE_OUTLINE);
		}
		// Requests the opposite of the current state. The icon is set again in
		// strictOpenFolderNode.
		openFolderNode(!isOpen);
	}

	/**
	 * Creates the Open and Collapse tree Icons
	 * 
	 * @param folder
	 */
	private void createTreeOpenClose(final FolderClientDto folder) {
		// determine if folder has documents within
		if (folder.getDocuments() != null && folder.getDocuments().size() != 0) {
			// The tree icon gets a type only when the folder has documents. An empty folder shows
			// none.
			treeOpenClose.setFontSize("18px");
			treeOpenClose.setIconType(IconType.ADD_CIRCLE_OUTLINE);
		}
	}

	/**
	 * Creates Folder Icon
	 * 
	 * @param folder
	 */
	private void createFolderIcon(final FolderClientDto folder) {
		folderImage.setResource(FolderTableRowResources.INSTANCE.iconFolderClosed());
		folderImage.getElement().setAttribute("alt", "Folder");

		// set custom icon style
		try {
			final DocumentSearchResultTable tableConfiguration = ((DocumentSearchBaseModuleConfig) moduleBase.getModuleClientConfig()).getDocumentSearchResultTable();

			if (tableConfiguration.getFolderIconStyle() != null) {
				// Replaces the whole style attribute of the folder image, not just part of it.
				folderImage.getElement().setAttribute("style", tableConfiguration.getFolderIconStyle());
			}
		} catch (final CodeSystemException e) {
			GWT.log("", e);
		}
	}

	/**
	 * Creates the Status Icons to get visual feedback of the current Status of a
	 * Folder Currently we only change status on deprecation
	 * 
	 * @param folder
	 */
	private void createStatusIcons(final FolderClientDto folder) {

		// clear the statusImagePanel, all icons will be checked
		statusImagePanel.clear();

		// check status
		if (folder.getFolderStatus() != null && folder.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
			// Only the Deprecated status gets an icon. Every other status leaves the panel empty.
			final MaterialImage statusImage = new MaterialImage(FolderTableRowResources.INSTANCE.statusFolderDeprecated());
			statusImage.addStyleName(DocumentTableRowResources.INSTANCE.gss().statusImage());
			statusImage.setTooltip("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
			statusImagePanel.add(statusImage);
		}
	}

	/**
	 * Open a folder node
	 */
	@Override
	public void openFolderNode(final boolean isOpenSubnodes) {
		// don't touch anything if open
		if(isOpen && isOpenSubnodes == true) return;
		
		strictOpenFolderNode(isOpenSubnodes);
	}

	/**
	 * Strict open folder node
	 */
	@Override
	public void strictOpenFolderNode(final boolean isOpenSubnodes) {
		// Unlike openFolderNode, this does not check the current state. Opening here adds rows
		// without first removing existing ones.
		isOpen = isOpenSubnodes;
		
		// set icon correctly
		if(isOpen) treeOpenClose.setIconType(IconType.REMOVE_CIRCLE_OUTLINE);
		else treeOpenClose.setIconType(IconType.ADD_CIRCLE_OUTLINE);
		
		// close  
		if(isOpenSubnodes == false) {
			// refresh closed folder images
			folderImage.setResource(FolderTableRowResources.INSTANCE.iconFolderClosed());
			
			// remove all document element
			while(rootPanel.getWidgetCount() != 1) {
				// Removes every child except the first, which holds this row's own content. All
				// document rows come after it, so the panel is back to just the folder row.
				rootPanel.remove(1);
			}
			
			// done
			return;
		}
		
		/*-------------------------------
		 * open the folder and show all documents, wich have the
		 * visible flag checked or the document is allowed 
		 * to be drawn
		 *-------------------------------*/

		final List<DocumentClientDto> folderDocuments = DocumentRelationResolver.resolveFolderDocuments(folder);

		// check document amount and refresh images if necessary
		if (folderDocuments != null && folderDocuments.size() != 0) {
			folderImage.setResource(FolderTableRowResources.INSTANCE.iconFolderOpen());
			
			// iterate through all folder documents
			for (final DocumentClientDto folderDocument : folderDocuments) {
				// document without repository and home community id
				if ((folderDocument.getRepositoryUniqueId() == null || folderDocument.getRepositoryUniqueId().length() == 0) && (folderDocument.getHomeCommunityId() == null || folderDocument.getHomeCommunityId().length() == 0)) {

					// resolve the child documents
					resolveDocumentChilds(folderDocument);

				} else {
					if (folderDocument.isFlagVisibleSet()) {
						// add the document, the folder is open
						addDocumentToListEntries(folderDocument);
					}

					// resolve the child documents
					else {
						resolveDocumentChilds(folderDocument);
					}
				}
			}

			// run link for linked documents
			link();

		} else {
			folderImage.setResource(FolderTableRowResources.INSTANCE.iconFolderEmptyOpen());
		}
	}

	/**
	 * Resolves the child documents of a document and sets their parent document
	 * 
	 * @param document
	 */
	private void resolveDocumentChilds(final DocumentClientDto document) {
		final List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(document);

		for (final DocumentClientDto child : childs) {
			child.setParentDocument(document);
			addDocumentToListEntries(child);
		}
	}

	/**
	 * Adds a document to the row
	 * 
	 * @param folderDocument
	 */
	private void addDocumentToListEntries(final DocumentClientDto folderDocument) {

		DocumentTableRow childItem = null;
		
		// create only if not existing yet
		if(childItem == null) {
			childItem = new DocumentTableRow(1, moduleBase, eventBus, patient, patientDestination, folderDocument, documentDestination, searchResultContainer, documentViewEventHandler);
			
			// final clean up
			childItem.openDocumentNode(true);
			rootPanel.add(childItem);
		}
	}
	
	/**
	 * Links the documents with linked documents
	 */
	private void link() {
		HashMap<DocumentSearchDestination, List<DocumentClientDto>> unlinkedMap = null;
		
		// The count is read before any unlinked rows are added, so only rows that existed before
		// linking are offered linked documents.
		final int linkCount = rootPanel.getWidgetCount();
		for(int i = 0; i < linkCount; i++) {
			if(rootPanel.getWidget(i) instanceof DocumentTableRow) {
				unlinkedMap = this.addLinkedDocuments((DocumentTableRow) rootPanel.getWidget(i), unlinkedMap);
			}
		}
		
		// now unlinkd are left
		if(unlinkedMap != null) {
			// Linked documents that no existing row accepted get their own rows, appended after
			// all folder documents.
			for(DocumentSearchDestination destination : unlinkedMap.keySet()) {
				List<DocumentClientDto> documentsUnlinked = unlinkedMap.get(destination);
				if(documentsUnlinked != null) {
					for(DocumentClientDto unlinked : documentsUnlinked) {
						
						// create
						DocumentTableRow unlinkedRow = new DocumentTableRow(1, moduleBase, eventBus, patient, patientDestination, unlinked, destination, searchResultContainer, documentViewEventHandler);
						
						// final clean up
						unlinkedRow.openDocumentNode(true);
						rootPanel.add(unlinkedRow);
					}
				}
			}
		}
	}
	
	/**
	 * Adds the linked documents in the list in the corresponding DocumentTableRow
	 * @param mainItem
	 * @param unlinkedMap reference to a list not linked in
	 */
	private HashMap<DocumentSearchDestination, List<DocumentClientDto>> addLinkedDocuments(final DocumentTableRow mainItem, HashMap<DocumentSearchDestination, List<DocumentClientDto>> unlinkedMap) {
		// With no linked folder documents there is nothing to link, so null is returned and link()
		// adds no extra rows.
		if(groupMap == null || groupMap.isEmpty() || groupMap.keySet() == null) return null;
		
		// check for linked documents and link them to the main one
		for(DocumentSearchDestination destination : groupMap.keySet()) {
			List<DocumentClientDto> documents = groupMap.get(destination);
			
			// ensure that the unlinked list is initialized
			if(unlinkedMap == null) { 
				unlinkedMap = new HashMap<DocumentSearchDestination, List<DocumentClientDto>>();
			}
			if(unlinkedMap.get(destination) == null) {
				List<DocumentClientDto> documentsUnlinked = new ArrayList<DocumentClientDto>();
				documentsUnlinked.addAll(documents);
				unlinkedMap.put(destination, documentsUnlinked);
			}
			
			// iterate through the documents
			if(documents != null) {						
				for(DocumentClientDto document : documents) {
					HashMap<String, DocumentClientDto> uniqueIdMap = new HashMap<String, DocumentClientDto>();
					uniqueIdMap.put(document.getUniqueId(), document);
					
					// A document the row accepts is dropped from the unlinked list, so link() does
					// not also give it a row of its own.
					if(mainItem.addLinkedDocument(destination, uniqueIdMap)) {
						if(unlinkedMap.get(destination) != null) {
							unlinkedMap.get(destination).remove(document); // document is linked
						}
					}
				}
			}
		}
		return unlinkedMap;
	}
	
	@Override
	public List<DocumentTableRow> getDocumentTableRows() {
		// Makes sure document rows exist before collecting them. If the folder is already open,
		// nothing is rebuilt.
		openFolderNode(true);
		final List<DocumentTableRow> documentTableRows = new ArrayList<DocumentTableRow>();
		final int childCount = rootPanel.getWidgetCount();
		for(int i = 0; i < childCount; i++) {
			if(rootPanel.getWidget(i) instanceof DocumentTableRow) {
				documentTableRows.add((DocumentTableRow) rootPanel.getWidget(i));
			}
		}
		return documentTableRows;
	}

	@Override
	public ClientDtoBase getDto() {
		return folder;
	}
	
	/**
	 * Ask for the new folder status change
	 * @param language
	 */
	private void askForStatusChange(final LanguageEvent language) {
		// prepare the confirmation window
		final SpiritContextWindow window = new SpiritContextWindow(IconType.HELP_OUTLINE, "folder.update.status", IconType.COMPARE, null);
		window.addSubHeader("folder.update.status.question");
		
		// If the status is Approved, the dialog offers deprecating. Any other status shows the
		// approve text.
		if(folder.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")) {
			window.addText("update.status.deprecated");
		} else {
			window.addText("update.status.approved");
		}
		
		window.addButtonChange(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				changeFolderStatus(language);
			}
		}, false, true);
		window.addButtonCancel(null, true, true);
		window.open();
	}
	
	/**
	 * Change the status of the folder
	 * @param language
	 */
	private void changeFolderStatus(final LanguageEvent language) {
		// build a submission set
		SubmissionSetClientDto submissionSet = folder.getSubmissionSet();
		if(submissionSet == null) {
			submissionSet = new SubmissionSetClientDto();
			submissionSet.setPatientId(folder.getPatientId());
			submissionSet.setName(folder.getName()); // title of folder
			submissionSet.setDescription(folder.getDescription());
			// The substitute submission set takes the first folder code, if any, as its content type.
			if(folder.getCodeList() != null && folder.getCodeList().size() != 0) {
				submissionSet.setContentTypeCode(folder.getCodeList().get(0));
			}
		}
		
		// change status
		if(folder.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")) {
			final XdsSrcDeprecateRq request = new XdsSrcDeprecateRq(patient, folder, submissionSet);
			EhrRS_XdsSource.Util.getInstance().deprecate(request, (AsyncCallback) new EhrPortalCallback(new UpdateFolderStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", language)));
			
		} else if(folder.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
			final XdsSrcApproveRq request = new XdsSrcApproveRq(patient, folder, submissionSet);
			EhrRS_XdsSource.Util.getInstance().approve(request, (AsyncCallback) new EhrPortalCallback(new UpdateFolderStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", language)));
		}
	}
	
	class UpdateFolderStatus implements AsyncCallback<XdsSrcSubmitRsp> {
		private String newStatus = null;
		private LanguageEvent language = null;
		
		public UpdateFolderStatus(final String newStatus, final LanguageEvent language) {
			this.newStatus = newStatus;
			this.language = language;
			
			// The button is disabled when the callback is created, before the request goes out.
			// Both outcomes enable it again.
			folderContextButton.setEnabled(false);
		}
		
		// --- AsyncCallback ---
		public void onFailure(final Throwable caught) {
			folderContextButton.setEnabled(true);
		}

		public void onSuccess(final XdsSrcSubmitRsp result) {
			folderContextButton.setEnabled(true);
			MaterialToast.fireToast(language.getLanguageProperties().getString("folder.update.status.success"));
			
			// update the latest status in gui and
			// remove the old status and the old icons
			folder.setFolderStatus(newStatus);
			// Redraws the status icons for the new status.
			// createStatusIcons clears the panel first.
			createStatusIcons(folder);
			
			// update context menu
			initContextMenu(language);
		}
	}
	
	/**
	 * Ask for the deletion of the folder
	 * @param language
	 */
	private void askForDelete(final LanguageEvent language) {
		// prepare the confirmation window
		final SpiritContextWindow window = new SpiritContextWindow(IconType.HELP_OUTLINE, "folder.update.delete", IconType.DELETE, null);
		window.addText("folder.update.delete.question");
		
		window.addButtonDelete(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				deleteFolder(language);
			}
		}, false, true);
		window.addButtonCancel(null, true, true);
		window.open();
	}
	
	/**
	 * Delete the folder
	 * @param language
	 */
	private void deleteFolder(final LanguageEvent language) {
		// build a submission set
		SubmissionSetClientDto submissionSet = folder.getSubmissionSet();
		if(submissionSet == null) {
			submissionSet = new SubmissionSetClientDto();
			submissionSet.setPatientId(folder.getPatientId());
			submissionSet.setName(folder.getName()); // title of folder
			submissionSet.setDescription(folder.getDescription());
			if(folder.getCodeList() != null && folder.getCodeList().size() != 0) {
				submissionSet.setContentTypeCode(folder.getCodeList().get(0));
			}
		}
		
		// delete the folder
		final XdsSrcDeleteRq request = new XdsSrcDeleteRq(patient, folder);
		EhrRS_XdsSource.Util.getInstance().delete(request, (AsyncCallback) new EhrPortalCallback(new DeleteFolder(language)));
	}
	
	class DeleteFolder implements AsyncCallback<XdsSrcSubmitRsp> {
		private LanguageEvent language = null;
		
		public DeleteFolder(final LanguageEvent language) {
			this.language = language;
			folderContextButton.setEnabled(false);
		}
		
		// --- AsyncCallback ---
		public void onFailure(final Throwable caught) {
			folderContextButton.setEnabled(true);
		}

		public void onSuccess(final XdsSrcSubmitRsp result) {
			folderContextButton.setEnabled(true);
			MaterialToast.fireToast(language.getLanguageProperties().getString("folder.update.delete.success"));
			// This row does not remove itself. Removal is left to whoever handles
			// FolderDeleteEvent.
			eventBus.fireEvent(new FolderDeleteEvent((FolderClientDto) getDto()));
		}
	}

	/**
	 * Get the Sorted date
	 */
	public String getSortDate() {
		return sortDate;
	}
	
	/**
	 * Method to call when we are sorting. If we are open then we need
	 * to re-organize the widget structure with regards to the new sort
	 */
	public void onSort() {
		// only if the row is open
		if(isOpen == false) return;
		
		// clear
		while(rootPanel.getWidgetCount() != 1) {
			rootPanel.remove(1);
		}
		
		// rebuild
		final List<DocumentClientDto> folderDocuments = DocumentRelationResolver.resolveFolderDocuments(folder);
		// Unlike strictOpenFolderNode, this does not check for a null or empty list and does not
		// change the folder image.
		for (final DocumentClientDto folderDocument : folderDocuments) {
			// document without repository and home community id
			if ((folderDocument.getRepositoryUniqueId() == null || folderDocument.getRepositoryUniqueId().length() == 0) && (folderDocument.getHomeCommunityId() == null || folderDocument.getHomeCommunityId().length() == 0)) {
				// resolve the child documents
				resolveDocumentChilds(folderDocument);
			} else {
				if (folderDocument.isFlagVisibleSet()) {
					// add the document, the folder is open
					addDocumentToListEntries(folderDocument);
				}

				// resolve the child documents
				else {
					resolveDocumentChilds(folderDocument);
				}
			}
		}

		// run link again because its sorted now
		link();
	}
	
	// saving linked documents
	private HashMap<DocumentSearchDestination, List<DocumentClientDto>> groupMap = new HashMap<DocumentSearchDestination, List<DocumentClientDto>>();
	
	@Override
	public boolean addLinkedFolder(final DocumentSearchDestination destination, final HashMap<String, FolderClientDto> linkedDtos) {
		String uniqueId = ((FolderClientDto) getDto()).getUniqueId();
		// Matches the linked folder by this folder's unique id. Both folders must have a document
		// list.
		if(linkedDtos.get(uniqueId) != null && ((FolderClientDto) getDto()).getDocuments() != null && linkedDtos.get(uniqueId).getDocuments() != null) {
			final List<DocumentClientDto> documents = linkedDtos.get(uniqueId).getDocuments();
			if(documents != null) {
				// Stores the linked folder's documents for this destination, replacing any earlier
				// list for the same destination.
				groupMap.put(destination, documents);
				return true;
			}
		}
		return false;
	}
}
