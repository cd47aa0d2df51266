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
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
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
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentActions;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.documentsearch.base.client.DocumentSearchModuleBase;
import com.lanbelor.gwt.module.documentsearch.base.client.common.DocumentRelationResolver;
import com.lanbelor.gwt.module.documentsearch.base.client.event.DocumentViewEventHandler;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.DocumentTableRowResources;
import com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.FolderTableRowResources;
import com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter.DocumentSearchResultContainer;
import com.lanbelor.gwt.module.intercommunication.client.events.document.FolderDeleteEvent;
import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldto.base.DtoSortableObject;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;

import gwt.material.design.addins.client.window.MaterialWindow;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCheckBox;
import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialImage;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.MaterialDialogFooter;
import gwt.material.design.client.ui.MaterialToast;
import gwt.material.design.client.ui.html.Div;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the XDS registry folders and their documents in the document search result on a vertical path.
 */
public class FolderTableRowCopy extends Composite implements DtoSortableObject {
	/** The module base. */
	private DocumentSearchModuleBase moduleConfig = null;
	/** The global event bus. */
	private EventBus eventBus = null;
	/** The selected patient instance. */
	private EhrPatientClientDto patient = null;
	/** The folder to display. */
	private FolderClientDto folder = null;
	/** The view event handler. */
	private DocumentViewEventHandler documentViewEventHandler = null;
	/** The reference to the container containing the search results. */
	private DocumentSearchResultContainer searchResultContainer = null;
	/** The special configured destination. */
	private DocumentSearchDestination destination = null;
	/** The date to sort the elements. */
	private String sortDate = null;

	// GWT UI binder resources
	@UiField Div rootPanel;
	@UiField Div selectCheckBoxDiv;
	@UiField MaterialCheckBox selectCheckBox;
	@UiField Div spacer;
	@UiField MaterialIcon treeOpenClose;
	@UiField MaterialImage folderImage;
	@UiField Div statusImagePanel;
	@UiField MaterialLabel folderCreationDate;
	@UiField MaterialLabel folderTitle;
	@UiField MaterialLabel folderDescription;
	@UiField MaterialLabel folderClassCode;
	@UiField(provided = true) protected MenuBarTableRow menuBar = null;
	@UiField MaterialButton folderContextButton;

	/** The uiBinder interface instance to create this widget and bind its fields. */
	private static FolderTableRowUiBinder uiBinder = GWT.create(FolderTableRowUiBinder.class);
	/** The context menu with the folder actions. */
	private MaterialDropDown folderContextMenu = null;
	/** True if this folder is at open state. */
	private boolean isOpen = false;
	/** The registration of the language handler on the global event bus. */
	private HandlerRegistration languageHandlerRegistration = null;

	/**
	 * Instantiates a new folder table row.
	 */
	public FolderTableRowCopy() {
	}

	/**
	 * Instantiates a new folder table row. Displays information about a folder.
	 *
	 * @param eventBus The global event bus.
	 * @param patient The selected patient.
	 * @param folder The folder information.
	 */
	public FolderTableRowCopy(final DocumentSearchModuleBase moduleConfig, final EventBus eventBus, EhrPatientClientDto patient,
			FolderClientDto folder, DocumentViewEventHandler documentViewEventHandler, DocumentSearchResultContainer searchResultContainer,
			DocumentSearchDestination destination) {

		// Injects the folder row styles before the widget is created so its style names apply.
		FolderTableRowResources.INSTANCE.gss().ensureInjected();
		this.moduleConfig = moduleConfig;
		this.eventBus = eventBus;
		this.patient = patient;
		this.folder = folder;
		this.documentViewEventHandler = documentViewEventHandler;
		this.searchResultContainer = searchResultContainer;
		this.destination = destination;
		this.sortDate = folder.getLastUpdateTime();
		// The menu bar must exist before createAndBindUi, because it is a provided UiField and the
		// binder places this instance instead of creating its own.
		this.menuBar = new MenuBarTableRow(true);

		// All UiFields are null until this call, so every step that touches labels, icons or
		// panels must come after it.
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		// Initialize the row data
		initTableRow(folder);

		// Register default menu for the table row
		final LanguageProvideEventHandler languageHandler = new LanguageProvideEventHandler() {
			@Override
			public void onLanguageProvide(LanguageProvideEvent event) {
				initContextMenu(event);
			}
		};
		languageHandlerRegistration = eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, this, languageHandler);
		// The handler above is registered for this row as source, so the request must be fired
		// only after it exists; the language reply is what builds the context menu.
		eventBus.fireEvent(new LanguageRequestEvent(this));

		// Remove the padding of the surrounding container on attach and detach
		addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				// Runs on attach and on detach alike, and replaces the whole style attribute of
				// the grandparent; it needs at least two levels of parents.
				getParent().getParent().getElement().setAttribute("style", "padding:0px!important;");
				if (event.isAttached()) {
					if (languageHandlerRegistration == null) {
						languageHandlerRegistration = eventBus.addHandlerToSource(LanguageProvideEvent.TYPE, FolderTableRowCopy.this,
								languageHandler);
					}
				} else if (languageHandlerRegistration != null) {
					languageHandlerRegistration.removeHandler();
					languageHandlerRegistration = null;
				}
			}
		});

		selectCheckBoxDiv.setVisible(false);
		selectCheckBox.setVisible(false);
		selectCheckBox.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Keeps a click on the checkbox from reaching the row's click handler, which would
				// open or close the folder.
				event.stopPropagation();
			}
		});
	}

	/**
	 * Sets the selection check box visible.
	 *
	 * @param isVisible true, if is visible
	 */
	public void setSelectionCheckBoxVisible(boolean isVisible) {
		selectCheckBoxDiv.setVisible(isVisible);
		selectCheckBox.setVisible(isVisible);
		// A hidden checkbox is also cleared so isSelected never reports a row the user can no
		// longer see as selected.
		if (isVisible == false) {
			selectCheckBox.setValue(false);
		}
		// The spacer and the tree toggle share the place of the checkbox and are shown only while
		// it is hidden.
		spacer.setVisible(!isVisible);
		treeOpenClose.setVisible(!isVisible);
	}

	/**
	 * Checks if is selected.
	 *
	 * @return true, if is selected
	 */
	public boolean isSelected() {
		return selectCheckBox.getValue();
	}

	/**
	 * Inits the table row and sets all labels and icons.
	 */
	private void initTableRow(FolderClientDto folder) {
		// Set tree open/close button
		createTreeOpenClose(folder);

		// Create the folder icon
		createFolderIcon(folder);

		// Set the status symbols
		createStatusIcons(folder);

		// Set label to the last update date
		String date = DateTimeFormater.formatDate(DateTimeFormater.convertUTCtoClientTime(folder.getLastUpdateTime()));
		// The formatted date can be null; the label then keeps its current text.
		if (date != null) {
			folderCreationDate.setText(date);
		}

		// Set name of the folder for the title
		if (folder.getName() != null) {
			folderTitle.setText(folder.getName());
		}

		// Set description of the folder
		if (folder.getDescription() != null) {
			folderDescription.setText(folder.getDescription());
		}

		// Extract the display value and set it to the text field
		if (folder.getCodeList() != null && folder.getCodeList().size() != 0) {
			// Joins all class code values with "; " and cuts the trailing separator, e.g. codes
			// "A" and "B" give "A; B; " and then "A; B".
			StringBuffer buffer = new StringBuffer();
			for (IHEClassificationClientDto classification : folder.getCodeList()) {
				buffer.append(classification.getValue());
				buffer.append("; ");
			}
			folderClassCode.setText(buffer.substring(0, buffer.length() - 2));
		}
	}

	/**
	 * Inits the context menu.
	 *
	 * @param language the used language for the UI
	 */
	private void initContextMenu(LanguageEvent language) {
		// Prepare the action infos of the module
		DocumentActions documentActionsConfig = null;
		if (moduleConfig != null) {
			documentActionsConfig = moduleConfig.getModuleClientConfig().getDocumentActions();
		}
		DocumentContextMenuSetting contextMenuSetting = null;
		if (documentActionsConfig != null) {
			contextMenuSetting = new DocumentContextMenuSetting(documentActionsConfig);
		}

		// Check if we have a current destination and than override the configured module settings
		if (destination != null) {
			// A destination replaces the module settings only if it defines its own document
			// actions; otherwise the module settings stay in force.
			documentActionsConfig = destination.getDocumentActions();
			if (documentActionsConfig != null) {
				contextMenuSetting = new DocumentContextMenuSetting(documentActionsConfig);
			}
		}

		// We don't have any settings for the folder
		if (contextMenuSetting == null) {
			// Without any action settings the folder gets no context button at all.
			folderContextButton.removeFromParent();
			return;
		}

		if (contextMenuSetting.isMetadataEditable()) {
			// Create menu items on demand
			if (folderContextMenu != null) {
				// The menu is rebuilt on every language reply and after a status change, so the
				// old menu is removed first to avoid duplicate items.
				folderContextButton.remove(folderContextMenu);
			}
			folderContextMenu = new MaterialDropDown();
			folderContextMenu.setActivator("folderContextMenu");
			folderContextMenu.setConstrainWidth(false);
			folderContextMenu.setHover(true);
			folderContextMenu.setHoverable(true);
			folderContextMenu.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					// Clicks inside the menu must not bubble to the row, or they would toggle the
					// folder.
					event.stopPropagation();
				}
			});

			// Update status menu item
			if (contextMenuSetting.isUpdateStatus()) {
				MaterialLink folderUpdateStatusLink = new MaterialLink();
				folderUpdateStatusLink.setText(language.getLanguageProperties().getString("folder.update.status"));
				folderUpdateStatusLink.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						event.stopPropagation();
						// The menu is hidden before the dialog opens so it does not stay on top of
						// it.
						folderContextMenu.setVisible(false);
						askForStatusChange(language);
					}
				});
				folderContextMenu.add(folderUpdateStatusLink);
			}

			// Delete folder menu item
			if (contextMenuSetting.isDeleteDocument()) {
				MaterialLink folderDeleteLink = new MaterialLink();
				folderDeleteLink.setText(language.getLanguageProperties().getString("folder.update.delete"));
				folderDeleteLink.addClickHandler(new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						event.stopPropagation();
						folderContextMenu.setVisible(false);
						askForDelete(language);
					}
				});
				folderContextMenu.add(folderDeleteLink);
			}
		}

		// If the menu contains items than enable the button for the drop down menu
		if (folderContextMenu != null && folderContextMenu.getChildrenList().size() > 0) {
			folderContextButton.add(folderContextMenu);
			folderContextButton.setVisible(true);
		} else {
			folderContextButton.removeFromParent();
		}
	}

	/**
	 * Removes the context menu of this row.
	 */
	public void removeContextMenu() {
		// Remove the context menu and its button
		if (folderContextButton != null) {
			if (folderContextMenu != null) {
				folderContextButton.remove(folderContextMenu);
			}
			folderContextButton.removeFromParent();
		}
	}

	/**
	 * Opens the folder node.
	 *
	 * @param event is the click event
	 */
	@UiHandler("treeOpenClose")
	void onOpenClose(ClickEvent event) {
		// The icon sits inside the root panel, so without stopping the event the same click would
		// also reach onFolderTree and toggle the folder back.
		folderOpenClose();

		// Stop event here
		event.stopPropagation();
	}

	/**
	 * Handles the event with a click on the row.
	 *
	 * @param event is the click event
	 */
	@UiHandler("rootPanel")
	void onFolderTree(ClickEvent event) {
		folderOpenClose();

		// Stop event here
		event.stopPropagation();
	}

	/**
	 * Opens or closes the folder depending of the current state.
	 */
	private void folderOpenClose() {
		// The icon shows the action of the next click: minus while open, plus while closed.
		if (isOpen == false) {
			treeOpenClose.setIconType(IconType.REMOVE_CIRCLE_OUTLINE);
		} else {
			treeOpenClose.setIconType(IconType.ADD_CIRCLE_OUTLINE);
		}
		openFolderNode(!isOpen);
	}

	/**
	 * Creates the tree open close button.
	 *
	 * @param folder reference to the folder client dto
	 */
	private void createTreeOpenClose(FolderClientDto folder) {
		// Set the tree open close button
		if (folder.getDocuments() != null && folder.getDocuments().size() != 0) {
			treeOpenClose.setFontSize("18px");
			treeOpenClose.setIconType(IconType.ADD_CIRCLE_OUTLINE);
		}
	}

	/**
	 * Creates the folder icon.
	 *
	 * @param folder the folder information
	 */
	private void createFolderIcon(FolderClientDto folder) {
		folderImage.setResource(FolderTableRowResources.INSTANCE.iconFolderClosed());
		folderImage.getElement().setAttribute("alt", "Folder");
	}

	/**
	 * Creates the status symbols. Current only the deprecated symbol requires a change of the path display.
	 *
	 * @param folder is the information about the folder
	 */
	private void createStatusIcons(FolderClientDto folder) {
		// Reset all icons (only required in dynamic environment)
		statusImagePanel.clear();

		// Set the urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated symbol as a separate icon
		if (folder.getFolderStatus() != null && folder.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
			MaterialImage statusImage = new MaterialImage(FolderTableRowResources.INSTANCE.statusFolderDeprecated());
			statusImage.addStyleName(DocumentTableRowResources.INSTANCE.gss().statusImage());
			statusImage.setTooltip("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
			statusImagePanel.add(statusImage);
		}
	}

	/**
	 * Opens the folder node and display all contained documents. Closing of the node will remove all displayed sub documents.
	 *
	 * @param isOpenSubnodes the subnodes will only displayed if true
	 */
	public void openFolderNode(boolean isOpenSubnodes) {

		// We ignore this command if the folder is already open
		if (isOpen == true && isOpenSubnodes == true) {
			// Opening an open folder would add every document row a second time, so a repeated
			// open request is ignored; closing is always carried out.
			return;
		}

		isOpen = isOpenSubnodes;
		if (isOpenSubnodes == false) {

			// Closes the folder and remove all sub documents from the root panel
			folderImage.setResource(FolderTableRowResources.INSTANCE.iconFolderClosed());
			// Widget 0 of the root panel is the folder row itself; child document rows start at
			// index 1, so closing removes everything after the first widget.
			while (rootPanel.getWidgetCount() != 1) {
				rootPanel.remove(1);
			}

		} else {

			// Open the folder and add all correct ordered documents
			List<DocumentClientDto> folderDocuments = DocumentRelationResolver.resolveFolderDocuments(folder);
			// An open folder without documents gets the empty open icon; the state still counts as
			// open.
			if (folderDocuments == null || folderDocuments.size() == 0) {
				folderImage.setResource(FolderTableRowResources.INSTANCE.iconFolderEmptyOpen());
				return;
			}
			folderImage.setResource(FolderTableRowResources.INSTANCE.iconFolderOpen());

			for (DocumentClientDto folderDocument : folderDocuments) {
				// A document with neither a repository id nor a home community id is treated as a
				// parent, and its resolved children are shown in its place.
				if ((folderDocument.getRepositoryUniqueId() == null || folderDocument.getRepositoryUniqueId().length() == 0)
						&& (folderDocument.getHomeCommunityId() == null || folderDocument.getHomeCommunityId().length() == 0)) {

					// The current document is a parent of one more documents. We can resolve all childs using the resolve helper and display the documents
					resolveDocumentChilds(folderDocument);
				} else {

					// The document must have a RepositoryUniqueID and a HomeCommunityId or hidden status
					if (folderDocument.isFlagVisibleSet()) {
						addDocumentToListEntries(folderDocument);
					} else {
						// A document with ids but without the visible flag is also replaced by its
						// resolved children.
						resolveDocumentChilds(folderDocument);
					}
				}
			}
		}
	}

	/**
	 * Resolve document childs and adds them as sub documents to the root panel.
	 *
	 * @param document the document reference
	 */
	private void resolveDocumentChilds(DocumentClientDto document) {
		// Resolve the related documents and used the best matching hierarchy setting
		List<DocumentClientDto> childs = DocumentRelationResolver.resolveDocumentChilds(document);
		for (DocumentClientDto child : childs) {
			// The parent link is set before the row is built, so the child row knows where it
			// belongs.
			child.setParentDocument(document);
			addDocumentToListEntries(child);
		}
	}

	/**
	 * Adds the document to list entries.
	 *
	 * @param folderDocument the document to display
	 */
	private void addDocumentToListEntries(DocumentClientDto folderDocument) {
		DocumentTableRow childItem = new DocumentTableRow(1, moduleConfig, eventBus, patient, null, folderDocument, destination,
				searchResultContainer, documentViewEventHandler);
		// Child rows are added in opened state.
		childItem.openDocumentNode(true);
		rootPanel.add(childItem);
	}

	/**
	 * Returns a list with all contained document table rows.
	 *
	 * @return the document table rows
	 */
	public List<DocumentTableRow> getDocumentTableRows() {
		// Forces the folder open so the child rows exist; calling this opens the folder as a side
		// effect.
		openFolderNode(true);
		List<DocumentTableRow> documentTableRows = new ArrayList<DocumentTableRow>();

		// Iterate over all widgets and get the document row widgets from them
		int childWidgetCount = rootPanel.getWidgetCount();
		for (int i = 0; i < childWidgetCount; i++) {
			// The instanceof check skips the folder row at index 0 and any widget that is not a
			// document row.
			if (rootPanel.getWidget(i) instanceof DocumentTableRow) {
				documentTableRows.add((DocumentTableRow) rootPanel.getWidget(i));
			}
		}

		return documentTableRows;
	}

	/* (non-Javadoc)
	 * @see com.melvitro.cldto.base.DtoSortableObject#getDto()
	 */
	@Override
	public ClientDtoBase getDto() {
		return folder;
	}

	/**
	 * The Interface FolderTableRowUiBinder.
	 */
	interface FolderTableRowUiBinder extends UiBinder<Widget, FolderTableRowCopy> {
	}

	/**
	 * Asks the user for changing the folder status.
	 *
	 * @param language is the current set language
	 */
	private void askForStatusChange(final LanguageEvent language) {
		final MaterialWindow window = new MaterialWindow();
		// The overlay is a static setting of MaterialWindow and is set before the window is
		// opened.
		MaterialWindow.setOverlay(true);

		MaterialIcon mi = new MaterialIcon(IconType.QUESTION_ANSWER);
		mi.setMarginLeft(10);
		window.getToolbar().add(mi);
		window.setTitle(language.getLanguageProperties().getString("folder.update.status"));

		MaterialLabel label = new MaterialLabel();
		label.setMargin(10);
		label.setFontSize("1.2em");
		label.setText(language.getLanguageProperties().getString("folder.update.status.question"));

		MaterialDialogFooter footer = new MaterialDialogFooter();
		footer.setTextAlign(TextAlign.CENTER);
		MaterialButton buttonOk = new MaterialButton(language.getLanguageProperties().getString("general.ok"));
		buttonOk.setMargin(10);
		buttonOk.setWaves(WavesType.LIGHT);
		buttonOk.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				window.close();
				// The dialog is closed before the request is sent.
				changeFolderStatus(language);
			}
		});
		MaterialButton buttonCancel = new MaterialButton(language.getLanguageProperties().getString("general.cancel"));
		buttonCancel.setMargin(10);
		buttonCancel.setWaves(WavesType.LIGHT);
		buttonCancel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				window.close();
			}
		});
		footer.add(buttonOk);
		footer.add(buttonCancel);
		window.add(label);
		window.add(footer);
		window.open();
	}

	/**
	 * Change folder status.
	 *
	 * @param language the used language for title and message
	 */
	private void changeFolderStatus(LanguageEvent language) {

		SubmissionSetClientDto submissionSet = folder.getSubmissionSet();
		if (submissionSet == null) {
			submissionSet = new SubmissionSetClientDto();
			submissionSet.setPatientId(folder.getPatientId());
			submissionSet.setName(folder.getName());
			submissionSet.setDescription(folder.getDescription());
			// The first class code, if any, is taken as content type code.
			if (folder.getCodeList() != null && folder.getCodeList().size() != 0) {
				submissionSet.setContentTypeCode(folder.getCodeList().get(0));
			}
		}

		// Only approved and deprecated folders are switched; for any other status no request is
		// sent. The status must not be null here.
		if (folder.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved")) {
			// Deprecate the folder
			XdsSrcDeprecateRq request = new XdsSrcDeprecateRq(patient, folder, submissionSet);
			// Creating the callback disables the context button, so it stays disabled until the
			// response or failure arrives.
			EhrRS_XdsSource.Util.getInstance().deprecate(request,
					new EhrPortalCallback<XdsSrcSubmitRsp>(new UpdateFolderStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", language)));
		} else if (folder.getFolderStatus().equals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated")) {
			// Approve the folder again
			XdsSrcApproveRq request = new XdsSrcApproveRq(patient, folder, submissionSet);
			EhrRS_XdsSource.Util.getInstance().approve(request,
					new EhrPortalCallback<XdsSrcSubmitRsp>(new UpdateFolderStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", language)));
		}

	}

	/**
	 * Response handler for the folder status change.
	 */
	class UpdateFolderStatus implements AsyncCallback<XdsSrcSubmitRsp> {
		/** The new status string. */
		private String newStatus = null;

		/** The used language setting. */
		private LanguageEvent language = null;

		/**
		 * Instantiates a new folder status update handler.
		 *
		 * @param newStatus the status to set on success
		 * @param language the used language setting
		 */
		public UpdateFolderStatus(String newStatus, LanguageEvent language) {
			this.newStatus = newStatus;
			this.language = language;
			// Disables the button while the request is pending so the status change cannot be sent
			// twice.
			folderContextButton.setEnabled(false);
		}

		/* (non-Javadoc)
		 * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
		 */
		@Override
		public void onFailure(Throwable caught) {
			// Re-enables the button on failure so the user can try again; no message is shown
			// here.
			folderContextButton.setEnabled(true);
		}

		/* (non-Javadoc)
		 * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
		 */
		@Override
		public void onSuccess(XdsSrcSubmitRsp result) {
			folderContextButton.setEnabled(true);
			MaterialToast.fireToast(language.getLanguageProperties().getString("folder.update.status.success"));

			// Update the folder status and refresh the row
			folder.setFolderStatus(newStatus);
			// Refreshes all labels; createStatusIcons clears the status panel first, so the
			// deprecated icon is not added twice.
			boolean wasOpen = isOpen;
			initTableRow(folder);
			if (wasOpen) {
				openFolderNode(false);
				folderOpenClose();
			}

			// Reinitialize the context menu setting
			initContextMenu(language);
		}
	}

	/**
	 * Asks the user for deleting the current folder.
	 *
	 * @param language the used language
	 */
	private void askForDelete(final LanguageEvent language) {
		final MaterialWindow window = new MaterialWindow();
		MaterialWindow.setOverlay(true);

		MaterialIcon mi = new MaterialIcon(IconType.QUESTION_ANSWER);
		mi.setMarginLeft(10);
		window.getToolbar().add(mi);
		window.setTitle(language.getLanguageProperties().getString("folder.update.delete"));

		MaterialLabel label = new MaterialLabel();
		label.setMargin(10);
		label.setFontSize("1.2em");
		label.setText(language.getLanguageProperties().getString("folder.update.delete.question"));

		MaterialDialogFooter footer = new MaterialDialogFooter();
		footer.setTextAlign(TextAlign.CENTER);
		MaterialButton buttonOk = new MaterialButton(language.getLanguageProperties().getString("general.ok"));
		buttonOk.setMargin(10);
		buttonOk.setWaves(WavesType.LIGHT);
		buttonOk.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				window.close();
				deleteFolder(language);
			}
		});
		MaterialButton buttonCancel = new MaterialButton(language.getLanguageProperties().getString("general.cancel"));
		buttonCancel.setMargin(10);
		buttonCancel.setWaves(WavesType.LIGHT);
		buttonCancel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				window.close();
			}
		});

		footer.add(buttonOk);
		footer.add(buttonCancel);
		window.add(label);
		window.add(footer);
		window.open();
	}

	/**
	 * Delete folder.
	 *
	 * @param language the used language for title and descriptions
	 */
	private void deleteFolder(LanguageEvent language) {

		// Generate submission set object
		SubmissionSetClientDto submissionSet = folder.getSubmissionSet();
		if (submissionSet == null) {
			submissionSet = new SubmissionSetClientDto();
			submissionSet.setPatientId(folder.getPatientId());
			submissionSet.setName(folder.getName());
			submissionSet.setDescription(folder.getDescription());
			if (folder.getCodeList() != null && folder.getCodeList().size() != 0) {
				submissionSet.setContentTypeCode(folder.getCodeList().get(0));
			}
		}

		// Delete the folder
		XdsSrcDeleteRq request = new XdsSrcDeleteRq(patient, folder);
		EhrRS_XdsSource.Util.getInstance().delete(request, new EhrPortalCallback<XdsSrcSubmitRsp>(new DeleteFolder(language)));
	}

	/**
	 * Response handler to delete a folder.
	 */
	class DeleteFolder implements AsyncCallback<XdsSrcSubmitRsp> {
		/** The used language setting. */
		private LanguageEvent language = null;

		/**
		 * Instantiates a new delete folder.
		 *
		 * @param language the used language setting
		 */
		public DeleteFolder(LanguageEvent language) {
			this.language = language;
			// Disables the button while the delete request is pending.
			folderContextButton.setEnabled(false);
		}

		/* (non-Javadoc)
		 * @see com.google.gwt.user.client.rpc.AsyncCallback#onFailure(java.lang.Throwable)
		 */
		@Override
		public void onFailure(Throwable caught) {
			folderContextButton.setEnabled(true);
		}

		/* (non-Javadoc)
		 * @see com.google.gwt.user.client.rpc.AsyncCallback#onSuccess(java.lang.Object)
		 */
		@Override
		public void onSuccess(XdsSrcSubmitRsp result) {
			folderContextButton.setEnabled(true);
			MaterialToast.fireToast(language.getLanguageProperties().getString("folder.update.delete.success"));

			// Notify all interested parties about the deleted folder
			eventBus.fireEvent(new FolderDeleteEvent((FolderClientDto) getDto()));
		}
	}

	@Override
	public String getSortDate() {
		// The sort date is the last update time taken when the row was built; a later status
		// change does not update it.
		return sortDate;
	}

}
