package com.lanbelor.gwt.module.documentdetail.client.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentdetail.DocumentDetailModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.module.documentdetail.client.gui.DocumentDetail;
import com.lanbelor.gwt.module.documentdetail.client.mvp.presenter.DocumentDetailPresenter;
import com.lanbelor.gwt.module.intercommunication.client.events.document.DocumentSelectionEvent.DocumentSelectionEventMode;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import gwt.material.design.addins.client.window.MaterialWindow;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.constants.TextAlign;
import gwt.material.design.client.constants.WavesType;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialDialogFooter;

/**
 * Shows one document as the first entry of a collapsible list, followed by its older versions when
 * versioning is allowed. setEnabled and the read-only switch act only on that first entry.
 */
public class DocumentDetailViewImpl extends Composite implements DocumentDetailView {

	@UiField
	MaterialCollapsible documentMetadata;

	/**
	 * Document detail presenter view knowledge.
	 */
	protected DocumentDetailPresenter presenter = null;
	/**
	 * Language event as local variable.
	 */
	private LanguageEvent languageEvent = null;

	/**
	 * Defaults kept when the module config is not a DocumentDetailModuleConfig. Otherwise each
	 * flag becomes the config value ANDed with the matching access right.
	 */
	private boolean isEventCodeEdit = false;
	private boolean isSubmissionView = true;
	private boolean isDetailView = true;
	private boolean isVersioning = true;
	private boolean isReadOnly = true;


	/**
	 * DocumentDetail View Implementation Ui Binder.
	 */
	interface DocumentDetailViewImplUiBinder extends UiBinder<IsWidget, DocumentDetailViewImpl> {
	}

	private static DocumentDetailViewImplUiBinder uiBinder = GWT.create(DocumentDetailViewImplUiBinder.class);

	public DocumentDetailViewImpl() {
		initWidget(uiBinder.createAndBindUi(this).asWidget());
	}

	/**
	 * Call before setDocument, because the flags are copied into each DocumentDetail when it is
	 * built and later changes do not reach entries already shown. The presenter and its module
	 * must not be null.
	 */
	@Override
	public void setPresenter(DocumentDetailPresenter presenter) {
		this.presenter = presenter;

        SpiritGwtApplicationModuleConfig config = presenter.getModule().getModuleClientConfig();
        if (config != null && config instanceof DocumentDetailModuleConfig) {
            // If a lookup throws, flags assigned before it keep their new values and the rest keep
            // their defaults.
            try {
                isEventCodeEdit = ((DocumentDetailModuleConfig)config).isEventCodeEdit() &&
                		presenter.getModule().getAuthorizationForAccess("isEventCodeEdit");
                isSubmissionView = ((DocumentDetailModuleConfig)config).isSubmissionView() &&
                				presenter.getModule().getAuthorizationForAccess("isSubmissionView");
                isDetailView = ((DocumentDetailModuleConfig)config).isDetailView() &&
                		presenter.getModule().getAuthorizationForAccess("isDetailView");
                isVersioning = ((DocumentDetailModuleConfig)config).isVersioning() &&
                		presenter.getModule().getAuthorizationForAccess("isVersioning");
                isReadOnly = ((DocumentDetailModuleConfig)config).isReadOnly() &&
                		presenter.getModule().getAuthorizationForAccess("isReadOnly");
            } catch (Exception e) {
            	// Use the default one
                e.printStackTrace();
            }
        }
	}

	@Override
	public DocumentDetailPresenter getPresenter() {
		return this.presenter;
	}

	/**
	 * The widget is built in the constructor, so there is nothing left to build here.
	 */
	@Override
	public void initialize(AsyncCallback<Boolean> callback) {
		callback.onSuccess(true);
	}

	/**
	 * Set the DocumentDetail module in language.
	 * 
	 * @param languageEvent
	 */
	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// Set the module label language
		this.languageEvent = languageEvent;

		// Get the numbers of document parts
		int documentVersions = this.documentMetadata.getWidgetCount();
		// Check all document widgets
		for (int i = 0; i < documentVersions; i ++) {
			// Get the widget
			Widget w = this.documentMetadata.getWidget(i);
			// Check type
			if (w instanceof DocumentDetail) {
				// Set the language to the document detail
				((DocumentDetail) w).onLanguageChange(languageEvent);
			}
		}
	}

	/**
	 * Replaces all entries. Older versions are added newest first by following
	 * getPreviousVersionDocument until null, each with event code edit off and in Detail mode. The
	 * stored language event is passed on as it is, even if no language change has happened yet.
	 */
	@Override
	public void setDocument(final DocumentClientDto documentClientDto, final DocumentSelectionEventMode documentSelectionEventType, final DocumentSearchDestination destination) {
		// Clear all documents
		this.documentMetadata.clear();

		// Create document detail gui
		DocumentDetail documentDetailGui = new DocumentDetail(this.isEventCodeEdit, this.isSubmissionView, this.isDetailView, this.isVersioning);
		// Set document in language
		documentDetailGui.onLanguageChange(this.languageEvent);
		// Set the document
		documentDetailGui.setDocumentClientDto(documentClientDto, documentSelectionEventType, destination);
		// Only the current entry is linked back to this view.
		documentDetailGui.setDocumentDetailView(this);
		// Set the document open
		documentDetailGui.expand();
		// Add to document detail
		this.documentMetadata.add(documentDetailGui);
		
		
		// Check if we have versioning
		if (this.isVersioning) {
			// Document previous versions
			DocumentClientDto previousDocument = documentClientDto.getPreviousVersionDocument();
			// Add all document versions
			while(previousDocument != null) {
				// Create document detail gui
				DocumentDetail previousDocumentDetailGui = new DocumentDetail(false, this.isSubmissionView, this.isDetailView, this.isVersioning);
				// Set document in language
				previousDocumentDetailGui.onLanguageChange(this.languageEvent);
				// Set the document
				previousDocumentDetailGui.setDocumentClientDto(previousDocument, DocumentSelectionEventMode.Detail, destination);
				// Add to document detail
				this.documentMetadata.add(previousDocumentDetailGui);
				// Load the next version document
				previousDocument = previousDocument.getPreviousVersionDocument();
			}
		}
		
		// Check edit mode
		if (documentSelectionEventType == DocumentSelectionEventMode.Detail || documentSelectionEventType == DocumentSelectionEventMode.DetailDelete) {
			// Set the document to read only
			documentDetailGui.setReadOnly(this.isReadOnly);
		}
		else {
			// Modes other than Detail and DetailDelete are always editable, whatever isReadOnly
			// says.
			documentDetailGui.setReadOnly(false);
		}
	}

	/**
	 * Needs onLanguageChange to have run first, since all texts come from the stored language
	 * event. The document is only deleted when OK is clicked.
	 */
	@Override
	public void onDocumentDelete(final DocumentClientDto documentClientDto, final DocumentSearchDestination destination) {
		// Create yes/no window
        final MaterialWindow window = new MaterialWindow();
        // Static call, so the overlay setting applies to every MaterialWindow, not just this one.
        MaterialWindow.setOverlay(true);

        MaterialIcon mi = new MaterialIcon(IconType.QUESTION_ANSWER);
        mi.setMarginLeft(10);
        window.getToolbar().add(mi);
        // Window title
        window.setTitle(this.languageEvent.getLanguageProperties().getString("document.update.delete.remove"));
        // Modal window description
        MaterialLabel label = new MaterialLabel();
        label.setMargin(10);
        label.setFontSize("1.2em");
        label.setText(this.languageEvent.getLanguageProperties().getString("document.update.delete.remove.question"));
        // Modal window button
        MaterialDialogFooter footer = new MaterialDialogFooter();
        footer.setTextAlign(TextAlign.CENTER);
        MaterialButton buttonOk = new MaterialButton(this.languageEvent.getLanguageProperties().getString("general.ok"));
        buttonOk.setMargin(10);
        buttonOk.setWaves(WavesType.LIGHT);
        // Ok button click event to delete the document
        buttonOk.addClickHandler(new ClickHandler() {
			// Closes the window before asking the presenter to delete.
			@Override
			public void onClick(ClickEvent clickEvent) {
				// Close the modal window
				window.close();
				// Delete the document
				DocumentDetailViewImpl.this.presenter.deleteDocument(documentClientDto, destination);
			}

		});
        // Modal window button
        MaterialButton buttonCancel = new MaterialButton(this.languageEvent.getLanguageProperties().getString("general.cancel"));
        buttonCancel.setMargin(10);
        buttonCancel.setWaves(WavesType.LIGHT);
        // Cancel button click event to close the modal window
        buttonCancel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent clickEvent) {
				// Close the modal window
				window.close();
			}
    	});
		footer.add(buttonOk);
		footer.add(buttonCancel);
        
        
        // Add all widgets
        window.add(label);
        window.add(footer);

        // Show the modal window
        window.open();
	}

	/**
	 * Needs setPresenter to have run first.
	 */
	@Override
	public void onMetadataUpdate(final DocumentClientDto documentClientDto, final DocumentSelectionEventMode documentSelectionEventType, final DocumentSearchDestination destination) {
		// Ask presenter
		this.presenter.updateDocument(documentClientDto, documentSelectionEventType, destination);
	}

	/**
	 * Only the first entry, the current document, is switched. Older versions keep their state.
	 * Does nothing when no document is shown.
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		// Get the numbers of document parts
		int documentVersions = this.documentMetadata.getWidgetCount();
		// Check the current document widget
		if (documentVersions >= 1) {
			// Get the widget
			Widget w = this.documentMetadata.getWidget(0);
			// Check type
			if (w instanceof DocumentDetail) {
				// Enable or disable the current document detail
				((DocumentDetail)w).setEnabled(isEnabled);
			}
		}
		
	}
}
