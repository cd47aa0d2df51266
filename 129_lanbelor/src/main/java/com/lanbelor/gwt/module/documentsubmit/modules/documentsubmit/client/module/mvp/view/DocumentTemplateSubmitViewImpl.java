/*
 * Drives a three-step wizard in which a user picks a document classification, uploads files for
 * it, fills in metadata and submits the result through the presenter as an XDS source submission.
 * Step one lists classifications in panel1, step two holds a file uploader in panel2, and step
 * three holds a TemplateMetadata widget in panel3, which later code finds by scanning panel3's
 * children. A portal registration flag for the patient, fetched over the event bus, decides which
 * classifications are listed. The module config supplies the classifications, upload mime types
 * and submit destinations. Uploaded files and an optional PDF summary stay on the server until
 * submit, and the back, cancel and reset paths ask the server to remove them. A deep link can
 * preselect a classification and carry custom slots and reference IDs into the metadata step.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.PdfSummaryRsp;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRq;
import com.lanbelor.ehr.base.plugin.xdssource.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.plugin.xdssource.gwt.remoting.client.EhrRS_XdsSource;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.clientfactory.ClientFactoryImpl;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.executor.ModuleStatusExecutorResultId;
import com.lanbelor.gwt.gui.client.widget.date.DateTimeFormater;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.button.SpiritMaterialIconButton;
import com.lanbelor.gwt.material.fileuploader.SpiritMaterialFileUploader;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassification;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassificationMimeType;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassificationMimeTypes;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentClassifications;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestination;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentSubmitDestinations;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.DocumentTemplateSubmitModuleConfig;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.UploadMimeType;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsubmit.UploadMimeTypes;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.documentsubmit.base.client.gui.MetadataBindingListener;
import com.lanbelor.gwt.module.documentsubmit.base.client.gui.TemplateMetadata;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.presenter.DocumentSubmitBasePresenter;
import com.lanbelor.gwt.module.documentsubmit.base.client.mvp.view.DocumentSubmitBaseView;
import com.lanbelor.gwt.module.documentsubmit.modules.documentsubmit.client.module.mvp.view.resources.DocumentSubmitViewResource;
import com.lanbelor.gwt.module.intercommunication.client.events.patient.GetPatientStatusFlagValueEvent;
import com.lanbelor.gwt.mvp.view.ViewBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xds.SubmissionSetClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.addins.client.combobox.MaterialComboBox;
import gwt.material.design.addins.client.fileuploader.MaterialUploadLabel;
import gwt.material.design.addins.client.fileuploader.base.UploadFile;
import gwt.material.design.addins.client.fileuploader.constants.FileMethod;
import gwt.material.design.addins.client.fileuploader.events.CompleteEvent;
import gwt.material.design.addins.client.fileuploader.events.ErrorEvent;
import gwt.material.design.addins.client.fileuploader.events.TotalUploadProgressEvent;
import gwt.material.design.addins.client.stepper.MaterialStep;
import gwt.material.design.addins.client.stepper.MaterialStepper;
import gwt.material.design.addins.client.subheader.MaterialSubHeader;
import gwt.material.design.addins.client.subheader.MaterialSubHeaderContainer;
import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.events.DragEnterEvent;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollection;
import gwt.material.design.client.ui.MaterialCollectionItem;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialTextBox;
import gwt.material.design.client.ui.html.Div;
import gwt.material.design.client.ui.html.Span;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DocumentTemplateSubmitViewImpl extends ViewBase<DocumentSubmitBasePresenter, DocumentSubmitViewResource> implements DocumentSubmitBaseView {
    private static DocumentTemplateSubmitViewImplUiBinder uiBinder = GWT.create(DocumentTemplateSubmitViewImplUiBinder.class);
    @UiField
    DocumentSubmitViewResource resources = null;
    @UiField
    MaterialStepper stepper = null;
    @UiField
    MaterialStep step1 = null;
    @UiField
    MaterialPanel panel1 = null;
    @UiField
    MaterialStep step2 = null;
    @UiField
    MaterialPanel panel2 = null;
    @UiField
    MaterialStep step3 = null;
    @UiField
    MaterialPanel panel3 = null;
    @UiField
    MaterialComboBox<DocumentSubmitDestination> xdsDestinations = null;
    @UiField
    MaterialButton btnFinish = null;
    @UiField
    MaterialButton btnReset2 = null;
    @UiField
    MaterialButton btnReset3 = null;
    @UiField
    MaterialButton btnBack3 = null;
    /**
     * PDF summary the server builds from all uploaded documents, set by the last successful
     * createPdfSummary response. While it is non-null, getSubmitRequest sends this file in place
     * of the separate uploads, and the removal paths delete it together with the uploads.
     */
    private DocumentClientDto pdfSummaryDocument = null;
    /**
     * Created by the first createClassificationSelection and reused on every rebuild, so its
     * key-up handler is attached only once. The handler reads classificationDiv when a key is
     * released, so it always filters the current list.
     */
    private MaterialTextBox txtSearch = null;
    /**
     * Created once, like txtSearch. Its click clears the filter through resetClassification.
     */
    private SpiritMaterialIconButton buttonClearClassificationSearch;
    /**
     * Rebuilt by each createClassificationSelection. It holds one MaterialSubHeaderContainer per
     * listed group, with the sub header at index 0 and a MaterialCollection of entries at index 1,
     * which is the shape the filter and resetClassification cast to.
     */
    private Div classificationDiv = null;
    /**
     * Metadata widget made by the latest createUpload and appended to panel3. The upload listener
     * works on this field, while other methods look the widget up in panel3 through
     * getTemplateMetadata.
     */
    private TemplateMetadata documentMetadata = null;
    private SpiritMaterialFileUploader documentUploader = null;
    /**
     * True once the uploader's total progress reaches exactly 100. It is set back to false when
     * the user clicks or drags onto the uploader, so a new batch must finish before the metadata
     * step opens.
     */
    private boolean isComplete = false;
    /**
     * Set by any upload error in the current batch and cleared on click or drag enter. While it is
     * true, finished uploads do not move the wizard to the metadata step.
     */
    private boolean isUploadError = false;
    private String uploadedMimeType = null;
    /**
     * Classification picked in step one. Null means none, and the stepper then returns to the
     * start if step two is shown. The upload, summary and classified-document code reads it
     * without a null check.
     */
    private DocumentClassification selectedClassification = null;
    /**
     * Portal registration answer for the current patient. It is set to false before each request,
     * so a failed or null answer hides the classifications and groups that require registration.
     */
    private boolean isPatientPortalRegistered = false;
    /**
     * Destination list last loaded into xdsDestinations, taken either from the module config or
     * from the selected classification.
     */
    private List<DocumentSubmitDestination> destinations = null;
    /**
     * Destination context requested through selectDestinationContext. It is kept so
     * initializeSubmitDestinations can narrow the selection again each time it reloads the combo
     * box.
     */
    private String furtherSelectedDestinationContext = null;
    /**
     * Custom slots and reference IDs from the last deep link, handed to the metadata widget when
     * uploads finish. reset does not clear them.
     */
    private HashMap<String, String> customSlots = null;
    private HashMap<String, String> referenceIDList = null;

    protected SpiritGwtLogger logger = GWT.<ClientFactory>create(ClientFactory.class).getLogger();

    /**
     * Creates the resource bundle with GWT.create and passes it, with the module context, to
     * ViewBase. The widgets are built later, in initializeInternal.
     */
    public DocumentTemplateSubmitViewImpl(ModuleContext<DocumentSubmitBasePresenter, SpiritGwtApplicationModuleConfig> moduleContext) {
        super(GWT.<DocumentSubmitViewResource>create(DocumentSubmitViewResource.class), moduleContext);
    }

    /**
     * Builds the widgets, wires the buttons and the stepper, then asks for the patient's portal
     * registration. The classification list and the destinations are built in that request's
     * callback, not here.
     */
    @Override
    protected void initializeInternal(AsyncCallback<Boolean> callback) {
        resources = (DocumentSubmitViewResource) super.resources;
        // Styles are injected before the template is bound, so the widgets render with them.
        resources.gss().ensureInjected();
        // After this call every @UiField member is set, and the handlers below depend on that.
        initWidget(uiBinder.createAndBindUi(this).asWidget());

        btnFinish.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Submission needs valid metadata in panel3. isValid also marks Finish red when
                // validation fails.
                if (isValid()) {
                    logger.debug("metadata is correct");
                    logger.debug("has destinations " + xdsDestinations.getValues());
                    // getValues holds every destination item in the combo box, and
                    // getSelectedValues holds the ticked ones. When items exist, one request is
                    // built and submitted per ticked destination, each with documents produced for
                    // that destination. If no item is ticked, nothing is submitted. An exception
                    // for one destination is printed, and the loop goes on with the next one.
                    if (xdsDestinations.getValues() != null && !xdsDestinations.getValues().isEmpty()) {
                        List<DocumentSubmitDestination> selectedDestinations = xdsDestinations.getSelectedValues();
                        if (selectedDestinations != null) {
                            logger.debug("destinations selected " + selectedDestinations.size());
                            for (DocumentSubmitDestination destination : selectedDestinations) {
                                logger.debug("destination " + destination.getDisplay() + " context " + destination.getContext());
                                try {
                                    ArrayList<DocumentClientDto> documents = getDocuments(destination);
                                    XdsSrcSubmitReq request = getSubmitRequest(documents, destination);
                                    presenter.submitDocument(request, destination);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // No destinations are loaded, so a single request is sent with a null
                        // destination, which leaves the XDS source and home community unset in
                        // getSubmitRequest.
                        try {
                            ArrayList<DocumentClientDto> documents = getDocuments(null);
                            XdsSrcSubmitReq request = getSubmitRequest(documents, null);
                            presenter.submitDocument(request, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        btnReset2.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                reset();
            }
        });

        btnReset3.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                reset();
            }
        });

        // Going back from step three returns to the upload step. The server copies and the summary
        // are removed and the metadata document list is cleared, so the user has to upload again
        // to reach step three.
        btnBack3.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                stepper.prevStep();
                removeUploadedDocumentsFromServer();
                TemplateMetadata documentMetadata = getTemplateMetadata();
                if (documentMetadata != null)
                    documentMetadata.getDocumentContainer().clear();
            }
        });

        // Sets up state for the step just entered. Index 0 is classification, 1 is upload and 2 is
        // metadata.
        stepper.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {
                // Going back to classification selection starts the wizard over completely.
                if (stepper.getCurrentStepIndex() == 0)
                    reset();
                if (stepper.getCurrentStepIndex() == 1) {
                    // Step two has no uploader to show without a classification, so the wizard
                    // resets.
                    if (selectedClassification == null) {
                        reset();
                        return;
                    }
                    // Re-entering the upload step drops the earlier uploads and their step texts,
                    // so step three is reached only through a fresh, complete upload.
                    step2.clearStatusText();
                    step2.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.fromString(" "));
                    step3.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.fromString(" "));
                    resetButton();
                    removeUploadedDocumentsFromServer();
                    TemplateMetadata documentMetadata = getTemplateMetadata();
                    if (documentMetadata != null)
                        documentMetadata.getDocumentContainer().clear();
                }
                if (stepper.getCurrentStepIndex() == 2) {
                    // Relies on a TemplateMetadata in panel3, which createUpload adds before
                    // setMetadata advances the stepper to this step.
                    TemplateMetadata documentMetadata = getTemplateMetadata();
                    documentMetadata.focus();
                }
            }
        });

        requestPatientPortalRegistrationStatus();

        callback.onSuccess(true);
    }

    @Override
    protected DocumentTemplateSubmitModuleConfig getModuleClientConfig() {
        return (DocumentTemplateSubmitModuleConfig) super.getModuleClientConfig();
    }

    @Override
    public void onPatientSelection() {
        requestPatientPortalRegistrationStatus();
    }

    /**
     * Fires a GetPatientStatusFlagValueEvent on the shared event bus for the flag named by
     * ModuleStatusExecutorResultId.versPortal. Success and failure both rebuild the interface, and
     * only a non-null success value changes the flag from false.
     */
    private void requestPatientPortalRegistrationStatus() {
        final String idToGet = ModuleStatusExecutorResultId.versPortal.name();
        EventBus eventBus = GWT.<ClientFactoryImpl>create(ClientFactoryImpl.class).getEventBus();
        isPatientPortalRegistered = false;
        eventBus.fireEvent(new GetPatientStatusFlagValueEvent(idToGet, new AsyncCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if (result != null) {
                    isPatientPortalRegistered = result;
                }
                initializeInterface();
            }

            @Override
            public void onFailure(Throwable caught) {
                initializeInterface();
            }
        }));
    }

    @Override
    public void deepLink(EhrPatientClientDto patient, String id, final HashMap<String, String> customSlots, final HashMap<String, String> referenceIDList) {
        this.customSlots = customSlots;
        this.referenceIDList = referenceIDList;
        final DocumentClassification selectClassification = initializeInterface(id);
        if (selectClassification != null) {
            Timer t = new Timer() {

                @Override
                public void run() {
                    selectClassification(selectClassification, customSlots, referenceIDList);
                }
            };
            t.schedule(100);
        }
    }

    /**
     * Rebuilds without a deep-link id, so no classification is preselected.
     */
    private DocumentClassification initializeInterface() {
        return initializeInterface(null);
    }

    /**
     * Rebuilds the classification list in panel1 and the destination combo box from the module
     * config, and returns the classification whose DLinkID matches id, or null. With no config
     * nothing is rebuilt. An exception is logged, and whatever was found before it is returned.
     */
    private DocumentClassification initializeInterface(String id) {
        DocumentClassification selectedClassificaton = null;
        DocumentTemplateSubmitModuleConfig config = getModuleClientConfig();
        if (config != null)
            try {
                selectedClassificaton = createClassificationSelection(panel1, null, id);
                initializeSubmitDestinations(config.getDocumentSubmitDestinations());
            } catch (Exception e) {
                GWT.log("", e);
                e.printStackTrace();
            }
        return selectedClassificaton;
    }

    /**
     * Fills xdsDestinations from the given list and sets its first selection. The box stays hidden
     * unless there are at least two destinations. Entries flagged pre-selected are ticked, and a
     * lone destination is always ticked. With three destinations of which one is pre-selected, the
     * box shows with that one ticked. With a single destination, the box stays hidden but that
     * destination is ticked. A null argument only hides the box and keeps the old items and list.
     */
    private void initializeSubmitDestinations(DocumentSubmitDestinations documentSubmitDestinations) {
        xdsDestinations.setVisible(false);
        if (documentSubmitDestinations != null) {
            xdsDestinations.clear();
            destinations = documentSubmitDestinations.getDocumentSubmitDestinations();
            if (destinations != null) {
                int destinationCount = destinations.size();
                if (destinationCount > 1) {
                    xdsDestinations.setVisible(true);
                }
                List<DocumentSubmitDestination> selectedDestinations = new ArrayList<DocumentSubmitDestination>();
                for (DocumentSubmitDestination destination : destinations) {
                    xdsDestinations.addItem(destination.getLabel(), destination);
                    if (destination.isPreSelected() || destinationCount == 1) {
                        selectedDestinations.add(destination);
                    }
                }
                xdsDestinations.setValues(selectedDestinations);
                // Re-applies a context chosen earlier. selectDestinationContext acts only while
                // the box is visible.
                if (furtherSelectedDestinationContext != null)
                    selectDestinationContext(furtherSelectedDestinationContext);
            }
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {

    }

    @Override
    public void reset() {
        // Removal has to run before panel3 is cleared, because the documents to delete are read
        // from the metadata widget inside it.
        removeUploadedDocumentsFromServer();
        stepper.reset();
        selectedClassification = null;
        try {
            DocumentTemplateSubmitModuleConfig config = getModuleClientConfig();
            // A selected classification may have replaced the destinations with its own list, so
            // the config list is loaded again.
            initializeSubmitDestinations(config.getDocumentSubmitDestinations());
            resetClassification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each step text becomes a single space, and the white-space:pre style makes the divs show
        // later text exactly as set, spaces and line breaks included.
        step1.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.fromString(" "));
        step2.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.fromString(" "));
        step3.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.fromString(" "));
        step1.getDivDescription().getElement().setAttribute("style", "white-space:pre;");
        step2.getDivDescription().getElement().setAttribute("style", "white-space:pre;");
        step3.getDivDescription().getElement().setAttribute("style", "white-space:pre;");
        // Removes the metadata widget, so getTemplateMetadata returns null until a
        // classification's upload step is built again.
        panel3.clear();
        Window.scrollTo(0, 0);
        resetButton();
    }

    /**
     * Collects the documents in the metadata widget plus the PDF summary, asks the server to
     * delete them, then forgets the summary. With no metadata widget, getDocuments yields an empty
     * list, so the request carries only the summary if one exists. Exceptions are logged and
     * swallowed, so the reset and back paths carry on.
     */
    private void removeUploadedDocumentsFromServer() {
        try {
            List<DocumentClientDto> documents = getDocuments(null);
            if (documents != null) {
                if (pdfSummaryDocument != null) {
                    documents.add(pdfSummaryDocument);
                }
                removeUpload(documents);
                pdfSummaryDocument = null;
            }
        } catch (Exception e) {
            GWT.log("", e);
        }
    }

    /**
     * Fires the removeFile RPC and ignores its outcome. Nothing on the client waits for the
     * deletion or reacts to it.
     */
    private void removeUpload(List<DocumentClientDto> documents) {
        EhrRS_XdsSource.Util.getInstance().removeFile(new XdsSrcUploadRq(documents), new AsyncCallback<XdsSrcUploadRsp>() {
            @Override
            public void onSuccess(XdsSrcUploadRsp result) {
            }

            @Override
            public void onFailure(Throwable caught) {
            }
        });
    }

    /**
     * Clears the red mark that a failed isValid puts on Finish.
     */
    private void resetButton() {
        btnFinish.removeStyleName("red");
    }

    /**
     * Accepted files come from the classification's own upload mime types, or else from the module
     * default. They are joined by commas with the trailing comma cut, for example
     * "application/pdf,image/jpeg". A maximum size of -1, or no upload mime types at all, becomes
     * 1 MB, and the file count is capped by the classification's upload quantity.
     */
    private void createUpload(MaterialPanel panel, DocumentClassification classification) throws Exception {
        String acceptedFiles = "";
        UploadMimeTypes uploadMimeTypes = classification.getUploadMimeTypes();
        // A classification without its own mime types falls back to the module's default list.
        if (uploadMimeTypes == null) {
            uploadMimeTypes = getModuleClientConfig().getUploadMimeTypes();
        }
        if (uploadMimeTypes != null) {
            for (UploadMimeType uploadMimeType : uploadMimeTypes.getUploadMimeTypes()) {
                acceptedFiles += uploadMimeType.getMimeType() + ",";
            }
            // Drops the trailing comma. An empty mime type list leaves an empty string.
            if (acceptedFiles.length() > 0)
                acceptedFiles = acceptedFiles.substring(0, acceptedFiles.length() - 1);
        }

        int maxFileSize = uploadMimeTypes == null || uploadMimeTypes.getMaxFileSizeMB() == -1 ? 1 : uploadMimeTypes.getMaxFileSizeMB();
        documentUploader = new SpiritMaterialFileUploader();
        // Files go by POST to the module's LoaderServlet with Act=uploadFile. The complete handler
        // below turns each finished file into document metadata.
        documentUploader.setUrl(GWT.getModuleBaseURL() + "LoaderServlet?Act=uploadFile");
        documentUploader.setMethod(FileMethod.POST);
        documentUploader.setMaxFileSize(maxFileSize);
        documentUploader.setMaxFiles(classification.getUploadQuantity());
        documentUploader.onLanguageChange(languageEvent);
        documentUploader.setAcceptedFiles(acceptedFiles);

        // Reads languageEvent directly, so a language must have been applied before a
        // classification is selected. The title is the localized upload text, and the description
        // is the classification's label, or its key when it has no label.
        MaterialUploadLabel uLabel = new MaterialUploadLabel(languageEvent.getLanguageProperties().getString("document.source.template.upload.title"),
                classification.getLabel() == null ? classification.getKey() : classification.getLabel()) {
            // Both overrides add a span to the label instead of replacing its text. The title span
            // is styled with spiritMaterialUploadLabel.
            @Override
            public void setTitle(String title) {
                Span span = new Span();
                span.setText(title);
                span.setStyleName(resources.gss().spiritMaterialUploadLabel());
                this.add(span);
            }

            @Override
            public void setDescription(String description) {
                Span span = new Span();
                span.setText(description);
                this.add(span);
            }
        };

        uLabel.setVerticalAlign(Style.VerticalAlign.MIDDLE);
        documentUploader.add(uLabel);
        // A new metadata widget is appended to panel3 for the selected classification, with the
        // portal registration flag and the current user. The listener below works through the
        // documentMetadata field.
        documentMetadata = new TemplateMetadata(getModuleClientConfig(), isPatientPortalRegistered, selectedClassification,
                presenter.getModule().getModuleManager().getUser());
        documentMetadata.onLanguageChange(languageEvent);
        panel3.add(documentMetadata);
        // Each completed file is handed to the metadata widget, which calls the listener back as
        // documents are bound, added or removed.
        documentUploader.addCompleteHandler(new CompleteEvent.CompleteHandler<UploadFile>() {
            @Override
            public void onComplete(CompleteEvent<UploadFile> event) {
                documentMetadata.onCloudUpload(event, new MetadataBindingListener() {
                    @Override
                    public void onMetadataBinding(DocumentClientDto document, String fileID) {
                        try {
                            // The metadata step opens only when the whole batch has finished
                            // without error. Bindings that arrive earlier in a batch do nothing.
                            if (isComplete && !isUploadError) {
                                getTemplateMetadata().sortByDate();
                                // A summary classification keeps one PDF summary of all uploads.
                                // The old summary is deleted on the server before a new one is
                                // requested.
                                if (selectedClassification.isUploadSummary()) {
                                    if (pdfSummaryDocument != null) {
                                        ArrayList<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
                                        documents.add(pdfSummaryDocument);
                                        removeUpload(documents);
                                    }
                                    createPdfSummary(getTemplateMetadata().getDocumentClientDtos(null));
                                }
                                // Moves on with the number of documents now held by the metadata
                                // widget.
                                setMetadata(getTemplateMetadata().getDocumentContainer().size(), customSlots, referenceIDList);
                            }
                        } catch (Exception e) {
                            GWT.log("", e);
                        }
                    }

                    @Override
                    public void onAdditionalUpload(int uploadCounter) {
                        try {
                            getTemplateMetadata().sortByDate();
                            if (selectedClassification.isUploadSummary()) {
                                if (pdfSummaryDocument != null) {
                                    ArrayList<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
                                    documents.add(pdfSummaryDocument);
                                    removeUpload(documents);
                                }
                                createPdfSummary(getTemplateMetadata().getDocumentClientDtos(null));
                            }
                            step2.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.
                                    fromString(languageEvent.getLanguageProperties().getString("document.source.template.step.description.metadata.documents", uploadCounter + "")));
                        } catch (Exception e) {
                            GWT.log("", e);
                        }
                    }

                    @Override
                    public void onRemoveUpload(DocumentClientDto document, int uploadCounter) {
                        try {
                            List<DocumentClientDto> toRemove = new ArrayList<DocumentClientDto>();
                            toRemove.add(document);
                            if (pdfSummaryDocument != null) {
                                toRemove.add(pdfSummaryDocument);
                            }
                            removeUpload(toRemove);

                            if (selectedClassification.isUploadSummary()) {
                                createPdfSummary(getTemplateMetadata().getDocumentClientDtos(null));
                            }
                        } catch (Exception e) {
                            GWT.log("", e);
                        }
                        if (uploadCounter == 1)
                            step2.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.
                                    fromString(languageEvent.getLanguageProperties().getString("document.source.template.step.description.metadata.document", uploadCounter + "")));
                        else
                            step2.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.
                                    fromString(languageEvent.getLanguageProperties().getString("document.source.template.step.description.metadata.documents", uploadCounter + "")));
                    }

                    @Override
                    public void onRemoveAllUpload(DocumentClientDto document) {
                        List<DocumentClientDto> toRemove = new ArrayList<DocumentClientDto>();
                        toRemove.add(document);
                        if (pdfSummaryDocument != null) {
                            toRemove.add(pdfSummaryDocument);
                        }
                        removeUpload(toRemove);
                        pdfSummaryDocument = null;
                        stepper.prevStep();
                    }
                });
            }
        });

        documentUploader.addTotalUploadProgressHandler(new TotalUploadProgressEvent.TotalUploadProgressHandler() {
            @Override
            public void onTotalUploadProgress(TotalUploadProgressEvent event) {
                // Only exactly 100 counts as complete, and any later report below 100 sets the
                // flag back to false.
                isComplete = event.getProgress() == 100;
            }
        });

        documentUploader.addErrorHandler(new ErrorEvent.ErrorHandler<UploadFile>() {
            @Override
            public void onError(ErrorEvent<UploadFile> event) {
                isUploadError = true;
            }
        });

        // A new pick, by click or by drag, starts a new batch, so both flags are cleared.
        documentUploader.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                isUploadError = false;
                isComplete = false;
            }
        });

        documentUploader.addDragEnterHandler(new DragEnterEvent.DragEnterHandler() {
            @Override
            public void onDragEnter(DragEnterEvent event) {
                isUploadError = false;
                isComplete = false;
            }
        });

        // Sizes the drop area to the viewport height minus 250 pixels.
        documentUploader.getElement().setAttribute("style", "height: calc(100vh - 250px)");
        // Replaces whatever the upload panel held, so only the newest uploader is shown.
        panel.clear();
        panel.add(documentUploader);
    }

    /**
     * The PdfSummary constructor disables Finish and shows the progress loader until the response
     * arrives. Finish is enabled again and the loader is hidden on success and on failure.
     */
    private void createPdfSummary(ArrayList<DocumentClientDto> documents) {
        // The request carries every document passed in. The response's document metadata becomes
        // the summary that submit uses.
        PdfSummaryRq summaryRequest = new PdfSummaryRq(documents);
        EhrRS_XdsSource.Util.getInstance().createPdfSummary(summaryRequest, new EhrPortalCallback<PdfSummaryRsp>(new PdfSummary()));
    }

    /**
     * Binder type that GWT generates for this view's ui.xml template. Its root is an IsWidget
     * built with this view as the owner.
     */
    interface DocumentTemplateSubmitViewImplUiBinder extends UiBinder<IsWidget, DocumentTemplateSubmitViewImpl> {
    }

    private class PdfSummary implements AsyncCallback<PdfSummaryRsp> {

        public PdfSummary() {
            btnFinish.setEnabled(false);
            MaterialLoader.progress(true);
        }

        @Override
        public void onFailure(Throwable caught) {
            btnFinish.setEnabled(true);
            MaterialLoader.progress(false);
            // The previous summary was removed before this request, so none is left to submit.
            pdfSummaryDocument = null;
        }

        @Override
        public void onSuccess(PdfSummaryRsp result) {
            btnFinish.setEnabled(true);
            MaterialLoader.progress(false);
            // From here until the next removal, submit sends this summary file in place of the
            // separate uploads.
            pdfSummaryDocument = result.getDocumentMetadata();
        }
    }


    /**
     * Finishes a batch. It clears the uploader, gives the metadata widget the deep-link slots and
     * references, applies the classification's codes, moves to step three and writes the step
     * texts with the document count. A count of 1 picks the singular key and any other count the
     * plural key, and step three's check text also receives the count.
     */
    private void setMetadata(int uploadCounter, HashMap<String, String> customSlots, HashMap<String, String> referenceIDList) throws CodeSystemException {
        if (documentUploader != null)
            documentUploader.reset();
        getTemplateMetadata().onUploadComplete(customSlots, referenceIDList);
        setClassificationToMetadata(customSlots, referenceIDList);
        // The stepper advances only after the metadata is filled, so the step-three handler
        // focuses a form that is already prepared.
        stepper.nextStep();

        TemplateMetadata documentMetadata = getTemplateMetadata();
        if (documentMetadata != null)
            if (uploadCounter == 1)
                step2.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.
                        fromString(languageEvent.getLanguageProperties().getString("document.source.template.step.description.metadata.document", uploadCounter + "")));
            else
                step2.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.
                        fromString(languageEvent.getLanguageProperties().getString("document.source.template.step.description.metadata.documents", uploadCounter + "")));

        step3.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.fromString(languageEvent.getLanguageProperties().getString("document.source.template.step.description.metadata.check", uploadCounter + "")));
    }

    /**
     * Builds the grouped, clickable classification list in panel and returns the entry whose
     * DLinkID equals id. While the patient is not registered, groups and entries that need
     * registration are skipped, and a group left with no entries is not shown. With a mimeType, an
     * entry is added once for each of its mime type keys that contains that text. Without one,
     * every entry is added. The filter row goes above the list. With no config the panel stays
     * empty and null is returned.
     */
    private DocumentClassification createClassificationSelection(MaterialPanel panel, final String mimeType, String id) throws Exception {
        panel.clear();
        // Cleared before the scan, so an earlier pick does not survive the rebuild. Only a DLinkID
        // match sets it again here.
        selectedClassification = null;
        DocumentTemplateSubmitModuleConfig config = getModuleClientConfig();
        if (config != null) {
            classificationDiv = new Div();
            classificationDiv.setMarginBottom(8);
            List<DocumentClassifications> classificationsList = config.getDocumentClassifications();
            for (final DocumentClassifications classifications : classificationsList) {
                if (!isPatientPortalRegistered && classifications.isPatientRegistrationRequired())
                    continue;
                MaterialSubHeader subHeader = new MaterialSubHeader();
                subHeader.setText(classifications.getKey());
                subHeader.setStyle("border-style: solid; font-weight: bold;");
                subHeader.setClass("themeColorBTitleHeader");
                final MaterialCollection collection = new MaterialCollection();
                collection.addStyleName(resources.gss().classificationCollection());
                collection.setMargin(0d);

                MaterialSubHeaderContainer subHeaderContainer = new MaterialSubHeaderContainer();
                subHeaderContainer.add(subHeader);
                subHeaderContainer.add(collection);

                List<DocumentClassification> classificationList = classifications.getDocumentClassifications();
                for (final DocumentClassification classification : classificationList) {
                    if (!isPatientPortalRegistered && classification.isPatientRegistrationRequired())
                        continue;
                    // If several entries match id, the last one wins.
                    if (classification.getDLinkID() != null && id != null)
                        if (classification.getDLinkID().equals(id))
                            selectedClassification = classification;
                    MaterialLabel label = new MaterialLabel(classification.getLabel() == null ? classification.getKey() : classification.getLabel());
                    MaterialCollectionItem item = new MaterialCollectionItem();
                    item.add(label);
                    // Clicking an entry selects it without deep-link slots or references.
                    item.addClickHandler(new ClickHandler() {
                        @Override
                        public void onClick(ClickEvent event) {
                            selectClassification(classification, null, null);
                        }
                    });
                    if (mimeType != null) {
                        DocumentClassificationMimeTypes mimeTypes = classification.getDocumentClassificationMimeTypes();
                        if (mimeTypes != null) {
                            List<DocumentClassificationMimeType> mimeTypeList = mimeTypes.getDocumentClassificationMimeTypes();
                            for (DocumentClassificationMimeType classificationMimeType : mimeTypeList) {
                                if (classificationMimeType.getKey().contains(mimeType))
                                    collection.add(item);
                            }
                        }
                    } else {
                        collection.add(item);
                    }
                }
                if (collection.getChildren() != null && collection.getChildren().size() != 0)
                    classificationDiv.add(subHeaderContainer);
            }


            MaterialPanel panelTxtSearch = new MaterialPanel();
            panelTxtSearch.addStyleName(resources.gss().panelClassificationSearch());
            if (txtSearch == null) {
                txtSearch = new MaterialTextBox();
                txtSearch.getIcon().getElement().getStyle().clearCursor();
                txtSearch.setIconType(IconType.SEARCH);
                // The label stays Filter until a later onLanguageChange sets the localized text.
                txtSearch.setLabel("Filter");
                txtSearch.addKeyUpHandler(new KeyUpHandler() {

                    @Override
                    public void onKeyUp(KeyUpEvent event) {
                        // Matches each entry's label against the typed text by case-insensitive
                        // substring, so typing lab keeps Lab results and hides Imaging. Entries
                        // are cast as MaterialCollectionItems whose first child is the
                        // MaterialLabel built above.
                        String value = txtSearch.getValue();
                        int divChilds = classificationDiv.getWidgetCount();
                        for (int i = 0; i < divChilds; i++) {
                            MaterialSubHeaderContainer subHeaderContainer = (MaterialSubHeaderContainer) classificationDiv.getWidget(i);
                            if (subHeaderContainer.getWidgetCount() == 2 && subHeaderContainer.getWidget(1) instanceof MaterialCollection) {
                                List<Widget> widgets = ((MaterialCollection) subHeaderContainer.getWidget(1)).getChildrenList();
                                for (Widget widget : widgets) {
                                    if (((MaterialLabel) ((MaterialCollectionItem) widget).getChildren().get(0)).getText().toLowerCase().contains(value.toLowerCase()))
                                        widget.setVisible(true);
                                    else
                                        widget.setVisible(false);
                                }
                                // ORs together the visibility of all entries. An empty collection
                                // gives false and hides its group.
                                boolean isContainerVisible = false;
                                for (Widget widget : widgets) {
                                    isContainerVisible = widget.isVisible() || isContainerVisible;
                                }
                                subHeaderContainer.setVisible(isContainerVisible);
                            }

                        }
                    }
                });
            }
            panelTxtSearch.add(txtSearch);
            if (buttonClearClassificationSearch == null) {
                buttonClearClassificationSearch = new SpiritMaterialIconButton(IconType.CLEAR);
                buttonClearClassificationSearch.addClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        resetClassification();
                    }
                });
            }
            panelTxtSearch.add(buttonClearClassificationSearch);
            panel.add(panelTxtSearch);
            panel.add(classificationDiv);
        }
        return selectedClassification;
    }

    /**
     * Makes classification the current one, advances to the upload step and shows the chosen
     * label, or key, in step one's text. A classification with its own destinations replaces the
     * config destinations, and then the uploader and metadata widget are built.
     */
    private void selectClassification(DocumentClassification classification, HashMap<String, String> customSlots, HashMap<String, String> referenceIDList) {
        getModuleClientConfig();
        // Set before nextStep, so the step-two handler finds a classification and does not reset
        // the wizard.
        selectedClassification = classification;
        stepper.nextStep();
        step1.getDivDescription().getElement().setInnerSafeHtml(SafeHtmlUtils.
                fromString(languageEvent.getLanguageProperties().getString("document.source.template.step.description.classification.choosen",
                        selectedClassification.getLabel() == null ? selectedClassification.getKey() : selectedClassification.getLabel())));

        try {
            if (selectedClassification.getDocumentSubmitDestinations() != null) {
                initializeSubmitDestinations(selectedClassification.getDocumentSubmitDestinations());
            }
            // Errors are printed and logged, and by then the stepper has already moved to step
            // two.
            createUpload(panel2, selectedClassification);
        } catch (Exception e) {
            e.printStackTrace();
            GWT.log("", e);
        }
    }

    /**
     * Clears the filter text and shows every entry and group again. It needs txtSearch and
     * classificationDiv, which exist only after a list has been built from a config.
     */
    private void resetClassification() {
        txtSearch.setText("");
        int divChilds = classificationDiv.getWidgetCount();
        for (int i = 0; i < divChilds; i++) {
            MaterialSubHeaderContainer subHeaderContainer = (MaterialSubHeaderContainer) classificationDiv.getWidget(i);
            if (subHeaderContainer.getWidgetCount() == 2 && subHeaderContainer.getWidget(1) instanceof MaterialCollection) {
                List<Widget> widgets = ((MaterialCollection) subHeaderContainer.getWidget(1)).getChildrenList();
                for (Widget widget : widgets) {
                    widget.setVisible(true);
                }
                subHeaderContainer.setVisible(true);
            }
        }
    }

    /**
     * Builds a classified document for the metadata widget's selected mime type and hands it over
     * with the slots and references. A null mime type passes a null document.
     */
    private void setClassificationToMetadata(HashMap<String, String> customSlots, HashMap<String, String> referenceIDList) throws CodeSystemException {
        final TemplateMetadata documentMetadata = getTemplateMetadata();
        if (documentMetadata != null) {
            DocumentClientDto document = getClassifiedDocument(documentMetadata.getSelectedMimeType());
            documentMetadata.setDocumentClassification(document, customSlots, referenceIDList);
        }
    }

    /**
     * Returns the first TemplateMetadata among panel3's children, or null when panel3 holds none.
     */
    private TemplateMetadata getTemplateMetadata() {
        List<Widget> wList = panel3.getChildrenList();
        if (wList != null) {
            for (Widget w : wList) {
                if (w instanceof TemplateMetadata) {
                    return (TemplateMetadata) w;
                }
            }
        }
        return null;
    }

    /**
     * Builds a document carrying the selected classification's codes for the given mime type, or
     * returns null for a null mime type. The format code comes from the last mime type entry whose
     * key contains documentMimeType; a key of application/pdf matches application/pdf. With no
     * match, the format code stays unset. Null or empty codes leave their fields null, and the
     * submission set receives only the content type code. A classification must already be
     * selected.
     */
    private DocumentClientDto getClassifiedDocument(String documentMimeType) throws CodeSystemException {
        if (documentMimeType == null)
            return null;
        DocumentClassificationMimeType mimeTypeFormatCode = null;
        DocumentClassificationMimeTypes mimeTypes = selectedClassification.getDocumentClassificationMimeTypes();
        if (mimeTypes != null) {
            List<DocumentClassificationMimeType> mimeTypeList = mimeTypes.getDocumentClassificationMimeTypes();
            for (DocumentClassificationMimeType mimeType : mimeTypeList) {
                if (mimeType.getKey().contains(documentMimeType)) {
                    mimeTypeFormatCode = mimeType;
                }
            }
        }
        DocumentClientDto document = new DocumentClientDto();
        document.setName(selectedClassification.getLabel() == null ? selectedClassification.getKey() : selectedClassification.getLabel());
        document.setMimeType(documentMimeType);
        if (mimeTypeFormatCode != null) {
            document.setFormatCode(getClassification(mimeTypeFormatCode.getFormatCode()));
        }
        document.setClassCode(getClassification(selectedClassification.getClassCode()));
        // Confidentiality is set as a one-element list, not as a single classification.
        document.setConfidentialityCode(getClassificationList(selectedClassification.getConfidentialityCode()));
        document.setHealthcareFacilityCode(getClassification(selectedClassification.getFacilityCode()));
        document.setPracticeSettingCode(getClassification(selectedClassification.getPracticeCode()));
        document.setTypeCode(getClassification(selectedClassification.getTypeCode()));
        document.setLanguageCode(selectedClassification.getLanguageCode());

        SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
        submissionSet.setContentTypeCode(getClassification(selectedClassification.getContentTypeCode()));
        document.setSubmissionSet(submissionSet);
        return document;
    }

    /**
     * Wraps a code as an IHE classification whose value, node representation and one-element
     * schema all equal the code, so X becomes value X, node X and schema [X]. A null or empty code
     * gives null.
     */
    private IHEClassificationClientDto getClassification(String code) {
        if (code == null || code.length() == 0)
            return null;
        IHEClassificationClientDto classification = new IHEClassificationClientDto();
        classification.setValue(code);
        classification.setNodeRepresentation(code);
        classification.setSchema(new String[]{code});
        return classification;
    }

    /**
     * Wraps the code the same way as getClassification but returns it inside a new single-item
     * list. A null or empty code gives null, not an empty list.
     */
    private ArrayList<IHEClassificationClientDto> getClassificationList(String code) {
        if (code == null || code.length() == 0)
            return null;
        IHEClassificationClientDto classification = new IHEClassificationClientDto();
        classification.setValue(code);
        classification.setNodeRepresentation(code);
        classification.setSchema(new String[]{code});
        ArrayList<IHEClassificationClientDto> classificationList = new ArrayList<IHEClassificationClientDto>();
        classificationList.add(classification);
        return classificationList;
    }

    /**
     * JSNI call that fires a jQuery resize event so that resize listeners run. It needs jQuery on
     * the host page.
     */
    public static native void resize() /*-{
        $wnd.jQuery(window).resize();
    }-*/;

    /**
     * Valid only when panel3 holds at least one widget. Each TemplateMetadata child overwrites the
     * result, so the last one decides, and a panel3 with widgets but no TemplateMetadata counts as
     * valid. Finish gets the red style when the result is invalid and loses it when valid.
     */
    private boolean isValid() {
        boolean isValid = true;
        int widgets = panel3.getWidgetCount();
        if (widgets == 0) {
            isValid = false;
        }
        for (int i = 0; i < widgets; i++) {
            Widget w = panel3.getWidget(i);
            if (w instanceof TemplateMetadata) {
                isValid = ((TemplateMetadata) w).isValid();
            }
        }
        if (isValid)
            btnFinish.removeStyleName("red");
        else
            btnFinish.addStyleName("red");
        return isValid;
    }

    /**
     * Returns the documents that the first TemplateMetadata in panel3 gives for destination, or a
     * new empty list when panel3 has none.
     */
    private ArrayList<DocumentClientDto> getDocuments(DocumentSubmitDestination destination) throws Exception {
        ArrayList<DocumentClientDto> documents = new ArrayList<DocumentClientDto>();
        int widgets = panel3.getWidgetCount();
        for (int i = 0; i < widgets; i++) {
            Widget w = panel3.getWidget(i);
            if (w instanceof TemplateMetadata)
                return ((TemplateMetadata) w).getDocumentClientDtos(destination);
        }
        return documents;
    }

    /**
     * Turns the document list into an XDS submit request. The list must hold at least one
     * document, because the first one supplies the submission set's name, description and content
     * type. When a PDF summary exists, the list is cut to that first document, repointed at the
     * summary file as application/pdf. The author comes from the logged-in user and organisation,
     * shaped by the destination context, or else from the document.
     */
    private XdsSrcSubmitReq getSubmitRequest(ArrayList<DocumentClientDto> documents, DocumentSubmitDestination destination) throws Exception {
        DocumentClientDto document = documents.get(0);
        if (pdfSummaryDocument != null) {
            // The classified PDF document only supplies the mime type and format code for the
            // summary.
            DocumentClientDto classifiedDocument = getClassifiedDocument("application/pdf");
            // A missing creation time is filled with the current time, converted to UTC and
            // formatted as yyyyMMddHHmmss, which gives fourteen digits.
            if (document.getCreationTime() == null) {
                DateTimeFormat dateFormater = DateTimeFormat.getFormat("yyyyMMddHHmmss");
                document.setCreationTime(dateFormater.format(DateTimeFormater.convertClientTimeToUTC(new Date())));
            }
            document.setMimeType(classifiedDocument.getMimeType());
            document.setFormatCode(classifiedDocument.getFormatCode());
            document.setLoaderUri(pdfSummaryDocument.getLoaderUri());
            // Only the first document is kept, so a single submission carries the summary in place
            // of all the uploads.
            documents.clear();
            documents.add(document);
        }
        getModuleClientConfig();
        SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
        submission.setDocuments(documents);
        SubmissionSetClientDto submissionSet = new SubmissionSetClientDto();
        submissionSet.setName(document.getName());
        submissionSet.setDescription(document.getDescription());
        // The content type falls back to the document's type code when the document's submission
        // set has no content type code.
        if (document.getSubmissionSet() != null && document.getSubmissionSet().getContentTypeCode() != null)
            submissionSet.setContentTypeCode(document.getSubmissionSet().getContentTypeCode());
        else
            submissionSet.setContentTypeCode(document.getTypeCode());
        SpiritUserClientDto user = presenter.getModule().getModuleManager().getUser();
        if (user != null && user.getLoginOrganisation() != null) {
            ArrayList<AuthorMetadataClientDto> submiter = new ArrayList<AuthorMetadataClientDto>();
            AuthorMetadataClientDto submitAuthor = new AuthorMetadataClientDto();
            // noebis destinations get a person and an institution, elga destinations an
            // institution only, and all others a person and an institution too. Each institution
            // list holds just the login organisation from getXONFormat.
            if (destination != null && destination.isContextNoebis()) {
                logger.debug("create noebis related submissionSet author data");
                logger.debug("institution " + user.getLoginOrganisation().getXONFormat());
                submitAuthor.setPerson(user.getXCNFormat());
                ArrayList<String> institutionList = new ArrayList<String>();
                institutionList.add(user.getLoginOrganisation().getXONFormat());
                submitAuthor.setInstitution(institutionList);
            } else if (destination != null && destination.isContextElga()) {
                logger.debug("create elga related submissionSet author data");
                logger.debug("institution " + user.getLoginOrganisation().getXONFormat());
                ArrayList<String> institutionList = new ArrayList<String>();
                institutionList.add(user.getLoginOrganisation().getXONFormat());
                submitAuthor.setInstitution(institutionList);
            } else {
                logger.debug("create standard submissionSet author data");
                logger.debug("institution " + user.getLoginOrganisation().getXONFormat());
                submitAuthor.setPerson(user.getXCNFormat());
                ArrayList<String> institutions = new ArrayList<String>();
                institutions.add(user.getLoginOrganisation().getXONFormat());
                submitAuthor.setInstitution(institutions);
            }
            submiter.add(submitAuthor);
            submissionSet.setAuthor(submiter);
        } else {
            // Without a user or a login organisation, the first document's author list becomes the
            // submission set author.
            submissionSet.setAuthor(document.getAuthor());
        }
        logger.debug("submissionSet " + submissionSet);
        submission.setSubmissionSet(submissionSet);
        XdsSrcSubmitReq submitRequest = new XdsSrcSubmitReq();
        submitRequest.setSrcSubmission(submission);
        // A null destination leaves the XDS source and home community unset.
        if (destination != null) {
            submitRequest.setXdsSource(destination.getXdsSource());
            submitRequest.setHomeCommunityID(destination.getHomeCommunity());
        }
        return submitRequest;
    }

    @Override
    public void onLanguageChange(LanguageEvent languageEvent) {
        if (languageEvent == null)
            return;
        this.languageEvent = languageEvent;
        LanguageProperties language = languageEvent.getLanguageProperties();
        getModuleClientConfig();

        step1.setTitle(language.getString("document.source.template.step.title.classification"));
        step2.setTitle(language.getString("document.source.template.step.title.upload"));
        step3.setTitle(language.getString("document.source.template.step.title.metadata"));
        btnFinish.setText(language.getString("document.source.submit"));
        btnReset2.setText(language.getString("general.cancel"));
        btnReset3.setText(language.getString("general.cancel"));
        btnBack3.setText(language.getString("general.back"));
        // Sets the stepper's axis to its current value, re-applying it after the step titles
        // change.
        stepper.setAxis(stepper.getAxis());
        if (documentUploader != null)
            documentUploader.onLanguageChange(languageEvent);
        if (txtSearch != null)
            txtSearch.setLabel(language.getString("document.source.template.classification.search"));
        if (buttonClearClassificationSearch != null) {
            buttonClearClassificationSearch.setText(language.getString("document.source.template.classification.search.clear"));
            buttonClearClassificationSearch.setTooltip(language.getString("document.source.template.classification.search.clear"));
        }
    }

    @Override
    public void selectDestinationContext(final String furtherSelectedDestinationContext) {
        this.furtherSelectedDestinationContext = furtherSelectedDestinationContext;
        if (xdsDestinations.isVisible() && furtherSelectedDestinationContext == null) {
            xdsDestinations.setVisible(false);
        } else if (xdsDestinations.isVisible() && furtherSelectedDestinationContext != null && !furtherSelectedDestinationContext.isEmpty()) {
            List<DocumentSubmitDestination> allDestinations = xdsDestinations.getValues();
            List<DocumentSubmitDestination> selectedDestinations = new ArrayList<DocumentSubmitDestination>();
            for (DocumentSubmitDestination destination : allDestinations) {
                if (furtherSelectedDestinationContext.equals(destination.getContext())) {
                    selectedDestinations.add(destination);
                }
            }

            xdsDestinations.setValues(selectedDestinations);
        }
    }
}
