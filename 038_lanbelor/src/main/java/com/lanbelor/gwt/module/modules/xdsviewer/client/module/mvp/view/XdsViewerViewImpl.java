/*
 * Builds the XDS viewer's widget side: initializeInternal binds the UiBinder template, hides the
 * tree and document panels, builds loading indicators and wires clicks, Enter keys and tree
 * selections to calls on the presenter. Typed patient ids are split on semicolons before the
 * query. The XdsViewerView methods then show results, rebuild the tree and swap indicators. Tree
 * selection fills selectedDocument and selectedPid, which gate the retrieve and delete buttons and
 * become the request arguments. Open tree nodes are remembered across a delete so
 * setPatientContent can reopen them.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TreeItem;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.confirmation.SpiritDialogBoxConfirmation;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info.textlabel.SpiritDialogBoxInfoTextLabel;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.label.Label;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.loading.LoadingIndicatorOverlay;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.textfield.TextField;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.DocumentTree;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.TreeItemDocument;
import com.lanbelor.gwt.module.modules.xdsviewer.client.gui.tree.TreeItemFolder;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.presenter.XdsViewerPresenter;
import com.lanbelor.gwt.module.modules.xdsviewer.client.module.mvp.view.resources.ResourcesXdsViewerView;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class XdsViewerViewImpl extends ViewBase<XdsViewerPresenter, ResourcesXdsViewerView> implements XdsViewerView {

    /*----------------------------------------------------------------------------------------------------------
     * Nested
     *----------------------------------------------------------------------------------------------------------*/

    interface XdsViewerViewImplUiBinder extends UiBinder<IsWidget, XdsViewerViewImpl> {}

    /*----------------------------------------------------------------------------------------------------------
     * Members
     *----------------------------------------------------------------------------------------------------------*/

    private static XdsViewerViewImplUiBinder uiBinder = GWT.create(XdsViewerViewImplUiBinder.class);

    /**
     * Set in initializeInternal from the bundle given to the super constructor; its gss() class
     * names and images style the loading indicators and status label.
     */
    @UiField
    protected ResourcesXdsViewerView resources;





    /**
     * Takes one or more patient ids separated by semicolons; Enter here or in textFieldXdsConsumer
     * starts the same query as buttonSearchDocument.
     */
    @UiField
    protected TextField textFieldXdsPatientId;

    @UiField
    protected TextField textFieldXdsConsumer;

    /**
     * Enter passes this field's text to treeDocuments.selectTreeItem; no query is sent.
     */
    @UiField
    protected TextField textFieldPatientContentUuid;

    @UiField
    protected Button buttonSearchDocument;

    @UiField
    protected Button buttonRetrieveDocument;

    @UiField
    protected Button buttonDeleteDocument;



    /**
     * Read only when the delete confirmation is answered Yes, and passed to the presenter as the
     * deleteFromRepository flag.
     */
    @UiField
    protected CheckBox checkBoxDeleteFromRepository;

    @UiField
    protected TextArea textAreaDocumentMetadata;

    @UiField
    protected TextArea textAreaRetrievedDocument;

    @UiField
    protected DocumentTree treeDocuments;

    /**
     * Holds the status label and the indicators that the query and delete progress setters add and
     * remove.
     */
    @UiField
    protected FlowPanel panelPatientContent;

    /**
     * Hidden at start and while a content query runs, like panelDocument; both are shown again
     * only when setPatientContent receives content with documents or folders.
     */
    @UiField
    protected FlowPanel panelTree;

    @UiField
    protected FlowPanel panelDocument;

    @UiField
    protected FlowPanel panelDocumentMetadata;

    /**
     * Receives loadingIndicatorRetrieveDocument while a retrieval runs, with the text area hidden
     * meanwhile.
     */
    @UiField
    protected FlowPanel panelDocumentRetrieved;

    /**
     * Not bound from the template: built in initializeInternal and added to panelPatientContent
     * while a patient content query runs.
     */
    protected FlowPanel loadingIndicator;

    protected FlowPanel loadingIndicatorRetrieveDocument;

    /**
     * Added to panelPatientContent during a delete; unlike a query, the tree panels are not hidden
     * meanwhile.
     */
    protected LoadingIndicatorOverlay loadingIndicatorOverlay;

    protected Label labelNoPatientContentFound;

    /**
     * Document of the selected tree item, or null when a folder or nothing is selected; set only
     * through setSelectedDocument, which enables or disables the retrieve and delete buttons to
     * match.
     */
    protected DocumentClientDto selectedDocument;

    /**
     * Patient id taken from the same TreeItemDocument as selectedDocument and sent with it when
     * deleting.
     */
    protected String selectedPid;

    /**
     * Checked by the search, retrieve and delete click handlers and by the Enter handlers of the
     * two id fields, which setActionsEnabled does not disable.
     */
    protected boolean isActionsEnabled = true;

    /**
     * Uuids of open tree items captured just before a delete request; setPatientContent reopens
     * them after the next rebuild that has content and then sets this back to null.
     */
    protected List<String> previousDocumenTreeOpenTreeItems;

    /**
     * Replaced on each delete click; only the newest dialog is held here.
     */
    protected SpiritDialogBoxConfirmation dialogBoxConfirmationDeleteDocument;

    /*----------------------------------------------------------------------------------------------------------
     * Constructor
     *----------------------------------------------------------------------------------------------------------*/

    public XdsViewerViewImpl(ModuleContext<XdsViewerPresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        // Creates the view's resource bundle through deferred binding and hands it, with the
        // module context, to ViewBase.
        super(GWT.<ResourcesXdsViewerView>create(ResourcesXdsViewerView.class), moduleContext);

    }

    /*----------------------------------------------------------------------------------------------------------
     * Protected
     *----------------------------------------------------------------------------------------------------------*/

    @Override
    protected void initializeInternal(AsyncCallback<Boolean> callback) {

        // Narrows the base class's bundle to this view's type and injects its stylesheet so the
        // class names applied below have rules on the page.
        resources = (ResourcesXdsViewerView) super.resources;
        resources.gss().ensureInjected();

        // Binds the template; every @UiField widget used after this line is null until this call
        // fills it.
        initWidget(uiBinder.createAndBindUi(this).asWidget());

        // Start state: no tree or document panel and no document actions until content is loaded
        // and a document is selected.
        this.panelTree.getElement().getStyle().setDisplay(Display.NONE);
        this.panelDocument.getElement().getStyle().setDisplay(Display.NONE);
        this.buttonDeleteDocument.setEnabled(false);
        this.buttonRetrieveDocument.setEnabled(false);

        // Initialize loading indicator for the tree of patient contents
        this.loadingIndicator = new FlowPanel();
        this.loadingIndicator.addStyleName(resources.gss().loadingIndicator());
        this.loadingIndicator.add(new Image(resources.images().loading()));

        // Initialize loading indicator for the retrieved document
        this.loadingIndicatorRetrieveDocument = new FlowPanel();
        // A separate indicator panel is needed because a GWT widget has only one parent, and the
        // two indicators live in different panels.
        this.loadingIndicatorRetrieveDocument.addStyleName(resources.gss().loadingIndicator());
        this.loadingIndicatorRetrieveDocument.add(new Image(resources.images().loading()));

        // Initialize overlay loading indicator
        this.loadingIndicatorOverlay = new LoadingIndicatorOverlay();

        // Initialize label "No patient content found"
        this.labelNoPatientContentFound = new Label("No patient content found");
        this.labelNoPatientContentFound.addStyleName(resources.gss().statusText());

        // Disable autocomplete, autocorrect, autocapitalize and spellcheck in the text area
        this.textAreaDocumentMetadata.getElement().setAttribute("autocomplete", "off");
        this.textAreaDocumentMetadata.getElement().setAttribute("autocorrect", "off");
        this.textAreaDocumentMetadata.getElement().setAttribute("autocapitalize", "off");
        this.textAreaDocumentMetadata.getElement().setAttribute("spellcheck", "false");

        // Disable autocomplete, autocorrect, autocapitalize and spellcheck in the text area
        this.textAreaRetrievedDocument.getElement().setAttribute("autocomplete", "off");
        this.textAreaRetrievedDocument.getElement().setAttribute("autocorrect", "off");
        this.textAreaRetrievedDocument.getElement().setAttribute("autocapitalize", "off");
        this.textAreaRetrievedDocument.getElement().setAttribute("spellcheck", "false");



        // Each selection first resets the selected document and both text areas, so choosing a
        // folder or an item without a widget leaves retrieve and delete disabled and no stale text
        // behind.
        treeDocuments.addSelectionHandler(new SelectionHandler<TreeItem>() {
            
            @Override
            public void onSelection(SelectionEvent<TreeItem> selection) {

                GWT.log("XdsViewerViewImpl-onSelection");

                XdsViewerViewImpl.this.setSelectedDocument(null, null);
                textAreaDocumentMetadata.setText("");
                textAreaRetrievedDocument.setText("");

                if(selection != null && selection.getSelectedItem() != null && selection.getSelectedItem().getWidget() != null) {

                    // Documents become the selection and show their toString() as metadata;
                    // folders only show their metadata and never become the selection.
                    if(selection.getSelectedItem().getWidget() instanceof TreeItemDocument) {

                        GWT.log("XdsViewerViewImpl-onSelection-Widget of selected item is a TreeItemDocument");

                        TreeItemDocument treeItemDocument = (TreeItemDocument) selection.getSelectedItem().getWidget();
                        DocumentClientDto document = treeItemDocument.getDocument();
                        String patientId = treeItemDocument.getPatientId();
                        XdsViewerViewImpl.this.setSelectedDocument(document, patientId);

                        // The selection was set even if the document is null, in which case
                        // setSelectedDocument keeps the buttons disabled.
                        if(document != null) {
                            GWT.log("XdsViewerViewImpl-onSelection-Selected document: " + document.getName());
                            GWT.log("XdsViewerViewImpl-onSelection-loaderUri:" + document.getLoaderUri());
                            textAreaDocumentMetadata.setText(document.toString());
                        }
                        
                    } else if(selection.getSelectedItem().getWidget() instanceof TreeItemFolder) {

                        GWT.log("XdsViewerViewImpl-onSelection-Widget of selected item is a TreeItemFolder");

                        TreeItemFolder treeItemFolder = (TreeItemFolder) selection.getSelectedItem().getWidget();
                        FolderClientDto folder = treeItemFolder.getFolder();

                        if(folder != null) {
                            GWT.log("XdsViewerViewImpl-onSelection-Selected folder: " + folder.getName());
                            textAreaDocumentMetadata.setText(folder.toString());
                        }
                    }
                }
            }

        });



        buttonSearchDocument.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent clickEvent) {

                GWT.log("XdsViewerViewImpl-buttonSearchDocument-onClick");
                GWT.log("XdsViewerViewImpl-buttonSearchDocument-onClick-isActionsEnabled: " + isActionsEnabled);

                // Both fields are read at click time; the consumer text is passed as typed, even
                // when empty.
                if(isActionsEnabled) {
                    XdsViewerViewImpl.this.queryPatientContent(textFieldXdsPatientId.getText(), textFieldXdsConsumer.getText());
                }
            }
        });

        buttonRetrieveDocument.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent clickEvent) {

                GWT.log("XdsViewerViewImpl-buttonRetrieveDocument-onClick");
                GWT.log("XdsViewerViewImpl-buttonRetrieveDocument-onClick-isActionsEnabled: " + isActionsEnabled);

                // The old result is cleared before the request, so a null result leaves the area
                // empty rather than showing the earlier document.
                if(isActionsEnabled && selectedDocument != null) {
                    textAreaRetrievedDocument.setText("");
                    XdsViewerViewImpl.this.retrieveDocument(selectedDocument);
                }
            }
        });

        buttonDeleteDocument.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent clickEvent) {

                GWT.log("XdsViewerViewImpl-buttonDeleteDocument-onClick");
                GWT.log("XdsViewerViewImpl-buttonDeleteDocument-onClick-isActionsEnabled: " + isActionsEnabled);

                if(isActionsEnabled && selectedDocument != null) {

                    final DocumentClientDto documentToDelete = selectedDocument;
                    final String patientIdToDelete = selectedPid;

                    // Created for each click so the message names the currently selected document
                    dialogBoxConfirmationDeleteDocument =
                        new SpiritDialogBoxConfirmation("Delete document", "Do you really want to delete the document '" + selectedDocument.getName() + "'?",
                                                        new SpiritDialogBoxConfirmation.DialogBoxConfirmationCallback() {

                                                            @Override
                                                            public void onYes() {
                                                                // The document and patient id are those captured when
                                                                // the dialog opened, so a later selection change does
                                                                // not alter which document is deleted.
                                                                if(documentToDelete != null) {
                                                                    // The checkbox is read when Yes is chosen, not when
                                                                    // the dialog opened.
                                                                    boolean removeFromRepository = checkBoxDeleteFromRepository.getValue();
                                                                    XdsViewerViewImpl.this.deleteDocument(documentToDelete, patientIdToDelete, removeFromRepository);
                                                                }
                                                            }

                                                            @Override
                                                            public void onNo() {}

                                                        });

                    // Nothing is deleted unless onYes runs; choosing No drops the captured values.
                    dialogBoxConfirmationDeleteDocument.center();
                }
            }
        });

        textFieldXdsPatientId.addKeyDownHandler(new KeyDownHandler() {

            @Override
            public void onKeyDown(KeyDownEvent keyDownEvent) {

                int keyCode = keyDownEvent.getNativeKeyCode();

                // Enter runs the same query as the search button, behind the same flag check.
                if(keyCode == KeyCodes.KEY_ENTER && isActionsEnabled) {
                    XdsViewerViewImpl.this.queryPatientContent(textFieldXdsPatientId.getText(), textFieldXdsConsumer.getText());
                }
            }
        });

        textFieldXdsConsumer.addKeyDownHandler(new KeyDownHandler() {

            @Override
            public void onKeyDown(KeyDownEvent keyDownEvent) {

                int keyCode = keyDownEvent.getNativeKeyCode();

                if(keyCode == KeyCodes.KEY_ENTER && isActionsEnabled) {
                    XdsViewerViewImpl.this.queryPatientContent(textFieldXdsPatientId.getText(), textFieldXdsConsumer.getText());
                }
            }
        });

        textFieldPatientContentUuid.addKeyDownHandler(new KeyDownHandler() {

            @Override
            public void onKeyDown(KeyDownEvent keyDownEvent) {

                int keyCode = keyDownEvent.getNativeKeyCode();

                // Only the tree selection changes; no request goes to the presenter.
                if(keyCode == KeyCodes.KEY_ENTER) {
                    XdsViewerViewImpl.this.treeDocuments.selectTreeItem(textFieldPatientContentUuid.getText());
                }
            }
        });

        // Call back
        callback.onSuccess(true);
    }

    @Override
    protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
        return super.getModuleClientConfig();
    }

    /**
     * Validates and splits the id input, resets the tree, text areas and selection, then asks the
     * presenter for content.
     */
    protected void queryPatientContent(String xdsPatientId, String xdsConsumer) {

        if(xdsPatientId != null && !xdsPatientId.isEmpty()) {

            // Paired with setError in the else branch: a valid submit resets the field's state
            // before querying.
            textFieldXdsPatientId.clearErrorOrSuccess();

            // Old results are removed before the request, so the tree stays empty until
            // setPatientContent rebuilds it.
            treeDocuments.clear();
            textAreaDocumentMetadata.setText("");
            textAreaRetrievedDocument.setText("");
            this.setSelectedDocument(null, null);

            ArrayList<String> xdsPatientIds = new ArrayList<String>();
            // Each part is trimmed and empty parts dropped, e.g. " A; B;;C " yields [A, B, C];
            // input made only of semicolons passes the empty check and sends an empty list.
            String[] splitXdsPatientIds = xdsPatientId.split(";");
            for(int i = 0; i < splitXdsPatientIds.length; i++) {

                String currentXdsPatientId = splitXdsPatientIds[i].trim();
                if(currentXdsPatientId != null && !currentXdsPatientId.isEmpty()) {
                    xdsPatientIds.add(currentXdsPatientId);
                }
            }

            this.presenter.queryPatientContent(xdsPatientIds, xdsConsumer);

        } else {
            // Null or empty input sends nothing and only marks the field with this message.
            textFieldXdsPatientId.setError("Enter one or multiple patient ids (separated with a semicolon)");
        }
    }

    protected void retrieveDocument(DocumentClientDto document) {

        // Only non-null documents reach the presenter.
        if(document != null) {
            this.presenter.retrieveDocument(document);
        }
    }

    /**
     * Called from the confirmation's onYes; patientId and the repository flag go to the presenter
     * unchanged.
     */
    protected void deleteDocument(DocumentClientDto document, String patientId, boolean deleteFromRepository) {

        if(document != null) {
            // Remember list of open tree items
            previousDocumenTreeOpenTreeItems = treeDocuments.getUuidsOfOpenTreeItems();
            this.presenter.deleteDocument(document, patientId, deleteFromRepository);
        }
    }

    /*----------------------------------------------------------------------------------------------------------
     * XdsViewerView
     *----------------------------------------------------------------------------------------------------------*/

    @Override
    public void setPatientContent(Map<String, PatientContentClientDto> patientContents) {

        // Each call discards the old tree and selection; null, empty, or content whose entries all
        // lack documents and folders shows the status label instead.
        treeDocuments.clear();
        this.setSelectedDocument(null, null);

        if(patientContents == null || patientContents.isEmpty() || !this.hasPatientContent(patientContents.values())) {
            // The tree and document panels keep their current display here, which after a query
            // start is hidden.
            panelPatientContent.add(labelNoPatientContentFound);

        } else {
            labelNoPatientContentFound.removeFromParent();
            treeDocuments.buildTree(patientContents);

            // Reopening follows buildTree so it acts on the new items; resetting the list limits
            // the restore to the first rebuild with content after a delete.
            if(previousDocumenTreeOpenTreeItems != null) {
                treeDocuments.openTreeItemsWithUuids(previousDocumenTreeOpenTreeItems);
                previousDocumenTreeOpenTreeItems = null;
            }

            // Clearing the inline display undoes the NONE set at start or by a query, returning
            // both panels to their stylesheet layout.
            panelTree.getElement().getStyle().clearDisplay();
            panelDocument.getElement().getStyle().clearDisplay();
        }
    }

    @Override
    public void setRetrievedDocument(byte[] retrievedDocument) {

        if(retrievedDocument != null) {
            // The bytes are shown as text; a null array leaves the area as it is, which the
            // retrieve click has already emptied.
            textAreaRetrievedDocument.setText(new String(retrievedDocument));
        }
    }

    @Override
    public void setPatientContentQueryInProgress(boolean inProgress) {

        GWT.log("XdsViewerViewImpl-setPatientContentQueryInProgress: " + inProgress);

        // The status label is removed in both cases so it never stays beside the indicator or a
        // new result.
        labelNoPatientContentFound.removeFromParent();

        // Starting a query hides both panels and shows the spinner; ending it only removes the
        // spinner, leaving setPatientContent to show the panels.
        if(inProgress) {
            panelTree.getElement().getStyle().setDisplay(Display.NONE);
            panelDocument.getElement().getStyle().setDisplay(Display.NONE);
            panelPatientContent.add(loadingIndicator);

        } else {
            loadingIndicator.removeFromParent();
        }
    }

    /**
     * True at the first entry with a document or folder, e.g. entries with (0 documents, 0
     * folders) and (0, 1) give true at the second; null or empty collections give false.
     */
    protected boolean hasPatientContent(Collection<PatientContentClientDto> patientContents) {

        GWT.log("XdsViewerViewImpl-hasPatientContent for multiple patient contents");

        if(patientContents != null && !patientContents.isEmpty()) {
            for(PatientContentClientDto currentPatientContent : patientContents) {

                if(this.hasPatientContent(currentPatientContent)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Counts documents and folders, treating null lists as zero; null content or zero of both
     * gives false.
     */
    protected boolean hasPatientContent(PatientContentClientDto patientContent) {

        GWT.log("XdsViewerViewImpl-hasPatientContent for a single patient content");

        int numberOfDocuments = 0;
        int numberOfFolders = 0;

        GWT.log("XdsViewerViewImpl-hasPatientContent: " + patientContent);

        if(patientContent != null) {

            ArrayList<DocumentClientDto> documents = patientContent.getDocuments();

            if(documents != null) {
                numberOfDocuments = documents.size();
            }

            ArrayList<FolderClientDto> folders = patientContent.getFolders();

            if(folders != null) {
                numberOfFolders = folders.size();
            }

            GWT.log("XdsViewerViewImpl-hasPatientContent-numberOfDocuments: " + numberOfDocuments);
            GWT.log("XdsViewerViewImpl-hasPatientContent-numberOfFolders: " + numberOfFolders);

            if(numberOfDocuments > 0 || numberOfFolders > 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setRetrieveDocumentInProgress(boolean inProgress) {

        // Swaps the text area for the spinner while retrieving, and back when done.
        if(inProgress) {
            textAreaRetrievedDocument.getElement().getStyle().setDisplay(Display.NONE);
            panelDocumentRetrieved.add(loadingIndicatorRetrieveDocument);

        } else {
            textAreaRetrievedDocument.getElement().getStyle().clearDisplay();
            loadingIndicatorRetrieveDocument.removeFromParent();
        }
    }

    /**
     * The retrieve and delete buttons are enabled exactly when the new selection is a non-null
     * document.
     */
    protected void setSelectedDocument(DocumentClientDto document, String patientId) {

        this.selectedDocument = document;
        this.selectedPid = patientId;
        
        if(this.selectedDocument != null) {
            this.buttonDeleteDocument.setEnabled(true);
            this.buttonRetrieveDocument.setEnabled(true);
            
        } else {
            this.buttonDeleteDocument.setEnabled(false);
            this.buttonRetrieveDocument.setEnabled(false);
        }
    }

    @Override
    public void setActionsEnabled(boolean enabled) {

        GWT.log("XdsViewerViewImpl-setActionsEnabled: " + enabled);

        // Buttons, tree, checkbox and text areas follow the flag, but the text fields do not, so
        // their Enter handlers check isActionsEnabled themselves.
        this.isActionsEnabled = enabled;

        buttonSearchDocument.setEnabled(enabled);
        buttonRetrieveDocument.setEnabled(enabled);
        buttonDeleteDocument.setEnabled(enabled);

        this.treeDocuments.setEnabled(enabled);
        this.checkBoxDeleteFromRepository.setEnabled(enabled);
        this.textAreaDocumentMetadata.setEnabled(enabled);
        this.textAreaRetrievedDocument.setEnabled(enabled);
    }

    @Override
    public void setDocumentDeleteInProgress(boolean inProgress) {

        GWT.log("XdsViewerViewImpl-setDocumentDeleteInProgress: " + inProgress);

        if(inProgress) {
            // The overlay goes into the content panel without hiding the tree, unlike a running
            // query.
            panelPatientContent.add(loadingIndicatorOverlay);

        } else {
            loadingIndicatorOverlay.removeFromParent();
        }
    }

    /**
     * Removes every space, splits on semicolons and keeps each part that parses, e.g. "1 2;;3"
     * becomes "12;;3" and yields ids 12 and 3, the empty part giving null; null or empty input
     * gives an empty list.
     */
    protected ArrayList<EhrPIDClientDto> parseSourcePatientIds(String sourcePatientIds) {

        ArrayList<EhrPIDClientDto> parsedSourcePids = new ArrayList<EhrPIDClientDto>(0);

        if(sourcePatientIds != null && !sourcePatientIds.isEmpty()) {

            String[] sourcePatientIdsToParse = sourcePatientIds.replace(" ", "").split(";");

            for(int i = 0; i < sourcePatientIdsToParse.length; i++) {
                EhrPIDClientDto parsedSourcePid = this.parseSourcePatientId(sourcePatientIdsToParse[i]);

                if(parsedSourcePid != null) {
                    parsedSourcePids.add(parsedSourcePid);
                }
            }
        }

        return parsedSourcePids;
    }

    /**
     * Builds a patient id, with a domain only for the form id^^^&domain&rest; any other non-empty
     * text becomes the patient id alone, and null or empty gives null.
     */
    protected EhrPIDClientDto parseSourcePatientId(String sourcePatientId) {

        if(sourcePatientId != null && !sourcePatientId.isEmpty()) {

            EhrPIDClientDto pid = new EhrPIDClientDto();

            String patientId = null;
            String domainId = null;
            String domainType = "ISO";

            // Needs text, ^^^&, text, &, text; e.g. "P1^^^&D1&T1" splits on & into [P1^^^, D1,
            // T1], giving patient id P1, domain D1 and type T1.
            if(sourcePatientId.matches(".+\\^\\^\\^&.+&.+")) {
                String[] split = sourcePatientId.split("&");
                String tempPatientId = split[0];
                // Keeps the text before ^^^ in the first part.
                patientId = tempPatientId.substring(0, tempPatientId.indexOf("^^^"));
                domainId = split[1];

                // With any part count other than three, e.g. "P1^^^&D1&T1&X", the type stays ISO
                // while the domain is still D1.
                if(split.length == 3) {
                    domainType = split[2];
                }

            } else {
                patientId = sourcePatientId;
            }

            pid.setPatientID(patientId);

            // A domain is attached only in the ^^^& form; plain ids carry none.
            if(domainId != null) {
                EhrDomainClientDto domain = new EhrDomainClientDto();
                domain.setAuthUniversalID(domainId);
                domain.setAuthUniversalIDType(domainType);
                pid.setDomain(domain);
            }

            return pid;
        }

        return null;
    }

    @Override
    public void showInfoDialog(String title, String text) {

        // A new dialog is built and centred on each call; no reference to it is kept.
        SpiritDialogBoxInfoTextLabel infoDialog = new SpiritDialogBoxInfoTextLabel(title, text);
        infoDialog.center();
    }

}
