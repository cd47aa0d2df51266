package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.forwardqueue.data.ForwardQueueGetConfigRsp;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.confirmation.SpiritDialogBoxConfirmation;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info.textlabel.SpiritDialogBoxInfoTextLabel;
import com.lanbelor.gwt.gui.client.widget.loading.LoadingIndicator;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;
import com.lanbelor.gwt.module.context.ModuleContext;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.presenter.ForwardQueueDetailPresenter;
import com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.detail.resources.css.ResourceCssFqDetailModule;
import com.lanbelor.gwt.module.intercommunication.client.transactionlog.TransactionlogOverviewFilterPresenter;
import com.lanbelor.gwt.mvp.presenter.Presenter;
import com.lanbelor.gwt.mvp.view.ViewResizeBase;
import com.melvitro.cldtofw.forward.ForwardClientDto;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ForwardQueueDetailViewImpl extends ViewResizeBase<ForwardQueueDetailPresenter, ClientBundle> implements ForwardQueueDetailView {

    private static ForwardQueueDetailViewImplUiBinder uiBinder = GWT.create(ForwardQueueDetailViewImplUiBinder.class);

    /**
     * Constants
     */
    protected final String TEXT_NO_RESULTS_FOUND = "No results found";
    protected final String TEXT_EMPTY = "Empty";
    protected final String TEXT_NO_DATAFILE_AVAILABLE = "No datafile available";
    protected final String TEXT_FAILED = "Query failed";

    /**
     * Split layout panel of the view
     */
    @UiField
    protected SplitLayoutPanel layoutPanel;

    /**
     * Cell panel, which contains the cell items
     */
    @UiField
    protected FlowPanel flowPanel;

    /**
     * Data file panel, which contains a text field which shows all data file information as string
     */
    @UiField
    protected FlowPanel flowPanelDataFile;

    /**
     * Text area, which contains a string of the datafile, which was submitted
     * along with the forward.
     */
    @UiField
    protected TextArea textAreaDataFile;

    /**
     * Operation buttons
     */
    @UiField
    protected Button buttonRetry;

    @UiField
    protected Button buttonIgnore;

    @UiField
    protected Button buttonDelete;

    @UiField
    protected Button buttonUpdateData;

    @UiField
    protected Button buttonRefreshDetailView;

    /**
     * Buttons to go to the creator, last modifier and context logs in the transactionlog module
     */
    @UiField
    protected Button buttonGoToLogCreator;

    @UiField
    protected Button buttonGoToLogLastModifier;

    @UiField
    protected Button buttonGoToLogContext;

    protected ForwardQueueDetailItemCellWidget cellWidget;

    /**
     * Module configuration
     */
    protected ForwardQueueGetConfigRsp moduleConfig;

    /**
     * Text, which is shown if no result available
     */
    protected HTML noResultText = null;

    public ForwardQueueDetailViewImpl(ModuleContext<ForwardQueueDetailPresenter, SpiritGwtApplicationModuleConfig> moduleContext,
            ForwardQueueGetConfigRsp moduleConfig) {
        super(null, moduleContext);
        this.moduleConfig = moduleConfig;
    }

    protected void initializeInternal(AsyncCallback<Boolean> callback) {

        resources = super.resources;
        // The CSS must be injected before the UiBinder template is bound so its style classes
        // apply when the widgets are created.
        ResourceCssFqDetailModule.ACCESS.cssFqDetailModule().ensureInjected();

        // Composite
        initWidget(uiBinder.createAndBindUi(this));

        // The data file text can only be edited when uploading data is enabled in the module
        // configuration. This matches the checks in the update handler and in enableButtons.
        textAreaDataFile.setReadOnly(!moduleConfig.isDetailViewEnableUploadData());

        // Buttons
        buttonRetry.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Nothing is sent until the user confirms. On yes, the DTO of the current cell
                // widget is wrapped in a one-entry list because the presenter's retry, ignore and
                // delete calls take a list.
                SpiritDialogBoxConfirmation dialogBoxRetry = new SpiritDialogBoxConfirmation("Retry", "Do you really want to retry?",
                        new SpiritDialogBoxConfirmation.DialogBoxConfirmationCallback() {
                            @Override
                            public void onYes() {

                                // Create an array list with single entry to retry
                                ArrayList<ForwardClientDto> forwardClientDtoToRetry = new ArrayList<ForwardClientDto>();

                                // Add the forward client dto, which is attached to the current cell widget
                                forwardClientDtoToRetry.add(cellWidget.getValue());

                                // Finally, retry the forward queue
                                presenter.retryForwardQueue(forwardClientDtoToRetry);
                            }

                            @Override
                            public void onNo() {
                                // Nothing to do
                            }
                        });

                dialogBoxRetry.center();
            }
        });

        buttonIgnore.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                SpiritDialogBoxConfirmation dialogBoxIgnore = new SpiritDialogBoxConfirmation("Ignore", "Do you really want to ignore?",
                        new SpiritDialogBoxConfirmation.DialogBoxConfirmationCallback() {
                            @Override
                            public void onYes() {

                                // Create an array list with single entry to ignore
                                ArrayList<ForwardClientDto> forwardClientDtoToIgnore = new ArrayList<ForwardClientDto>();

                                // Add the forward client dto, which is attached to the current cell widget
                                forwardClientDtoToIgnore.add(cellWidget.getValue());

                                // Finally, ignore the forward queue
                                presenter.ignoreForwardQueue(forwardClientDtoToIgnore);
                            }

                            @Override
                            public void onNo() {
                                // Nothing to do
                            }
                        });

                dialogBoxIgnore.center();
            }
        });

        buttonDelete.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                SpiritDialogBoxConfirmation dialogBoxDelete = new SpiritDialogBoxConfirmation("Delete", "Do you really want to delete?",
                        new SpiritDialogBoxConfirmation.DialogBoxConfirmationCallback() {
                            @Override
                            public void onYes() {

                                // Create an array list with single entry to delete
                                ArrayList<ForwardClientDto> forwardClientDtoToDelete = new ArrayList<ForwardClientDto>();

                                // Add the forward client dto, which is attached to the current cell widget
                                forwardClientDtoToDelete.add(cellWidget.getValue());

                                // Finally, delete the forward queue
                                presenter.deleteForwardQueue(forwardClientDtoToDelete);
                            }

                            @Override
                            public void onNo() {
                                // Nothing to do
                            }
                        });

                dialogBoxDelete.center();
            }
        });

        buttonUpdateData.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                GWT.log("buttonUpdateData.addClickHandler - onClick");
                // The configuration is checked again on click, so with uploading disabled an error
                // dialog is shown and nothing is sent.
                if (moduleConfig.isDetailViewEnableUploadData()) {
                    SpiritDialogBoxConfirmation dialogBoxUpdate = new SpiritDialogBoxConfirmation("Update data file", "Do you really want to update the data file?",
                            new SpiritDialogBoxConfirmation.DialogBoxConfirmationCallback() {
                                @Override
                                public void onYes() {
                                    // Sends the current text of the text area, including any
                                    // edits, as the new data file content.
                                    presenter.updateForwardQueueData(textAreaDataFile.getText().getBytes());
                                }

                                @Override
                                public void onNo() {
                                    // Nothing to do
                                }
                            });

                    dialogBoxUpdate.center();
                } else {
                    GWT.log("buttonUpdateData.addClickHandler - onClick - else");
                    new SpiritDialogBoxInfoTextLabel("Error", "The update data functionality is disabled via configuration").center();
                }
            }
        });

        // Refresh detail view button
        buttonRefreshDetailView.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                presenter.refresh();
            }
        });

        //GoToLog-Buttons
        buttonGoToLogCreator.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Each log button passes the property key whose first value becomes the filter id
                // in the transaction log module.
                goToLog("stlID");
            }
        });

        buttonGoToLogLastModifier.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                goToLog("stlAddID");
            }
        });

        buttonGoToLogContext.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                goToLog("stlCtxID");
            }
        });

        // Set the no result found text
        noResultText = new HTML(TEXT_EMPTY);
        noResultText.getElement().getStyle().setTextAlign(Style.TextAlign.CENTER);

        // Until a DTO is set, the cell panel shows this placeholder and the data file area shows
        // the same text.
        flowPanel.add(noResultText);

        textAreaDataFile.setText(TEXT_EMPTY);

        // Callback
        callback.onSuccess(true);
    }

    /**
     * To get the module client config in an easier way
     */
    @Override
    protected SpiritGwtApplicationModuleConfig getModuleClientConfig() {
        return super.getModuleClientConfig();
    }

    @Override
    public void setForwardClientDto(ForwardClientDto forwardClientDto) {

        SpiritGwtApplicationAccess.get().log().trace("DetailView::SetForwardClientDto");

        // Clear flow panel
        flowPanel.clear();

        // Check, if forward client dto is available
        if (forwardClientDto != null) {

            // Widget cell
            cellWidget = new ForwardQueueDetailItemCellWidget(forwardClientDto);
            flowPanel.add(cellWidget);

            // Data file
            if (forwardClientDto.getDataFile() == null) {
                SpiritGwtApplicationAccess.get().log().trace("SetForwardClientDto::No DataFile available");
                textAreaDataFile.setText(TEXT_NO_DATAFILE_AVAILABLE);
            } else {

                SpiritGwtApplicationAccess.get().log().info("SetForwardClientDto::DataFileSize=" + forwardClientDto.getDataFile().length + " Bytes");

                // If the encoding is unsupported, the text area shows a fixed message instead of
                // the data file.
                String dataFileString = "";
                try {
                    /**
                     * Take care of a large byte array which needs to be converted into a string.
                     */
                    int chunkSize = 100000;
                    SpiritGwtApplicationAccess.get().log().trace("SetForwardClientDto::ChunkSize=" + chunkSize + " Bytes");
                    // Files larger than chunkSize are decoded in pieces of at most chunkSize bytes and
                    // joined. Smaller files are decoded in a single call.
                    dataFileString = convertDataFileToString(forwardClientDto.getDataFile(), chunkSize, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    SpiritGwtApplicationAccess.get().log().error(e.getMessage());
                    e.printStackTrace();
                    dataFileString = "Unsupported DataFile";
                }

                SpiritGwtApplicationAccess.get().log().trace("DetailView::SetForwardClientDto::TextAreaDataFile-SetText");
                textAreaDataFile.setText(dataFileString);
            }

            // Enable buttons
            enableButtons(true);

        } else {
            // cellWidget keeps its previous DTO on this path. The action and log handlers read
            // cellWidget, so disabling the buttons below is what keeps them from acting on a DTO
            // that is no longer shown.
            showDataStatusNoResult();

            // Disable buttons
            enableButtons(false);
        }
    }

    /**
     * Enables or disables the buttons on the detail view. This method always enables ONLY
     * those buttons, which execute forward queue actions that are available with the current
     * detail view. So this method also considers the fact, in case that the update feature
     * is disabled, NOT to enable that button
     *
     * @param enable
     */
    protected void enableButtons(boolean enable) {

        SpiritGwtApplicationAccess.get().log().trace("DetailView::EnableButtons");

        // Buttons setting
        buttonRetry.setEnabled(enable);
        buttonIgnore.setEnabled(enable);
        buttonDelete.setEnabled(enable);
        // The update button needs both the enable flag and the upload setting in the module
        // configuration. The other action buttons follow the flag alone.
        if (moduleConfig.isDetailViewEnableUploadData() && enable) {
            buttonUpdateData.setEnabled(true);
        } else {
            buttonUpdateData.setEnabled(false);
        }

        // Check if the buttons, which refer to the transactionlog overview module should be enabled or not
        enableButtonsLog(enable);

    }

    /**
     * Enables buttons, which refers to the creators id, last modification id or context id if the values are set.
     *
     * @param enabled
     */
    protected void enableButtonsLog(boolean enabled) {

        // Test-Log
        SpiritGwtApplicationAccess.get().log().debug("enableButtonsLog");

        // Default
        boolean enableButtonLogCreator = false;
        boolean enableButtonLogLastModified = false;
        boolean enableButtonLogContext = false;

        SpiritGwtApplicationAccess.get().log().debug("Given Enable: " + enabled);
        if (enabled) {
            SpiritGwtApplicationAccess.get().log().debug("if(enabled)");

            // Check, if the module exists, otherwise keep the log buttons disabled
            if (presenter.getModule().getModuleManager().isModuleAvailable(ModuleResource.MODULE_TRANSACTION_LOG_OVERVIEW.getName())) {
                SpiritGwtApplicationAccess.get().log().debug("MODULE_TRANSACTION_LOG_OVERVIEW is available");

                // Check, if a forward client dto is attached to the cell widget
                if (cellWidget != null && cellWidget.getValue() != null) {
                    SpiritGwtApplicationAccess.get().log().debug("ForwardClientDto is Available");
                    // Reads the DTO that setForwardClientDto has just placed in cellWidget, so
                    // enableButtons must be called only after cellWidget is assigned.
                    ForwardClientDto fqDto = cellWidget.getValue();
                    // An absent or empty properties map leaves all three log buttons disabled.
                    if (fqDto.propsAsMap() != null && fqDto.propsAsMap().size() > 0) {
                        SpiritGwtApplicationAccess.get().log().debug("ForwardClientDto has PropertiesMap");
                        HashMap<String, String[]> propertiesMap = fqDto.propsAsMap();
                        String[] stlId = propertiesMap.get("stlID");
                        String[] stlAddId = propertiesMap.get("stlAddID");
                        String[] stlContextId = propertiesMap.get("stlCtxID");

                        // Creator log, and last modifier log only if it differs from the creator
                        if (stlId != null && stlId.length > 0 && !stlId[0].isEmpty()) {
                            SpiritGwtApplicationAccess.get().log().debug("PropertiesMap contains stlId: " + stlId[0]);
                            enableButtonLogCreator = true;
                            // A modifier id is examined only after a creator id was found, so a
                            // modifier id on its own never enables its button.
                            if (stlAddId != null && stlAddId.length > 0 && !stlAddId[0].isEmpty()) {
                                SpiritGwtApplicationAccess.get().log().debug("PropertiesMap contains stlAddId: " + stlAddId[0]);
                                // When the last modifier id equals the creator id, the last
                                // modifier button stays disabled because it would open the same
                                // log as the creator button.
                                if (!stlId[0].equals(stlAddId[0])) {
                                    SpiritGwtApplicationAccess.get().log().debug("stlId and stlAddId are different");
                                    enableButtonLogLastModified = true;
                                }
                            }
                        }

                        // Context log
                        if (stlContextId != null && stlContextId.length > 0 && !stlContextId[0].isEmpty()) {
                            SpiritGwtApplicationAccess.get().log().debug("PropertiesMap contains stlContextId: " + stlContextId[0]);
                            enableButtonLogContext = true;
                        }
                    }
                }
            }

            else {
                // The transaction log module is not available, so the three flags stay false and
                // all log buttons are disabled whatever the DTO holds.
                SpiritGwtApplicationAccess.get().log().debug("MODULE_TRANSACTION_LOG_OVERVIEW is NOT available");
            }
            buttonGoToLogCreator.setEnabled(enableButtonLogCreator);
            buttonGoToLogLastModifier.setEnabled(enableButtonLogLastModified);
            buttonGoToLogContext.setEnabled(enableButtonLogContext);
        } else {
            SpiritGwtApplicationAccess.get().log().debug("} else");
            // Here enabled is false, so all three log buttons are disabled without looking at the
            // DTO or the module.
            buttonGoToLogCreator.setEnabled(enabled);
            buttonGoToLogLastModifier.setEnabled(enabled);
            buttonGoToLogContext.setEnabled(enabled);
        }

    }

    /**
     * Get the TransactionlogOverviewFilterPresenter async from the transactionlogoverview module.
     * Uses the CallbackCreateAsync methods to get the TransactionlogOverviewFilterPresenter.
     *
     * @param callbackCreateAsync
     */
    protected void getTransactionlogOverviewFilterPresenter(final CallbackCreateAsync<TransactionlogOverviewFilterPresenter<?, ?>> callbackCreateAsync) {

        // The transaction log module is looked up by name. The log buttons that lead here are
        // enabled only when isModuleAvailable reported that name.
        com.lanbelor.gwt.module.Module<? extends TransactionlogOverviewFilterPresenter<?, ?>> transactionlogOverviewModule = (com.lanbelor.gwt.module.Module<? extends TransactionlogOverviewFilterPresenter<?, ?>>) presenter.getModule().getModuleManager()
                .getModule(ModuleResource.MODULE_TRANSACTION_LOG_OVERVIEW.getName());

        transactionlogOverviewModule.getPresenter(new CallbackCreateAsync<Presenter<?, ?>>() {
            @Override
            public void onCreated(Presenter<?, ?> createdInstance) {
                // The cast assumes the transaction log module's presenter is a
                // TransactionlogOverviewFilterPresenter. Any other presenter type throws
                // ClassCastException here.
                callbackCreateAsync.onCreated((TransactionlogOverviewFilterPresenter<?, ?>) createdInstance);
            }

            @Override
            public void onCreateFailed(Throwable reason) {
                callbackCreateAsync.onCreateFailed(reason);
            }

            @Override
            public void onLoadStart() {
                callbackCreateAsync.onLoadStart();
            }

            @Override
            public void onLoadFinished() {
                callbackCreateAsync.onLoadFinished();
            }
        });

    }

    /**
     * Takes the given property key to get the value out of the props map.
     * Takes the value and filters the transactionlogoverview module and switches the
     * application to that module.
     *
     * @param propertyKey
     */
    protected void goToLog(String propertyKey) {
        final ForwardClientDto fqDto = cellWidget.getValue();
        if (fqDto.propsAsMap() != null && fqDto.propsAsMap().size() > 0) {

            // This is the "Property Key" of the actual properties, which we want to read
            final String[] stlId = fqDto.propsAsMap().get(propertyKey);
            // Only the first value stored under the key is used as the filter id. A missing key,
            // an empty array or an empty first value leaves the view unchanged.
            if (stlId != null && stlId.length > 0 && !stlId[0].isEmpty()) {

                getTransactionlogOverviewFilterPresenter(new CallbackCreateAsync<TransactionlogOverviewFilterPresenter<?, ?>>() {
                    @Override
                    public void onCreated(TransactionlogOverviewFilterPresenter<?, ?> createdInstance) {
                        // Time range of the filter
                        final Date dateFrom = new Date(fqDto.getCreationDateTime());
                        // The filter runs from the DTO's creation time to its last touched time.
                        // It is set on the presenter before History.newItem switches to the
                        // module, so it is in place when that module is shown.
                        final Date dateTo = fqDto.getTouchedDateTime();

                        // Filter/index set setting
                        createdInstance.setFilterIndex(dateFrom, dateTo, stlId[0], null, true);

                        // Go to module
                        History.newItem(ModuleResource.MODULE_TRANSACTION_LOG_OVERVIEW.getName());
                    }

                    // A failed creation does nothing, so the application stays on this view.
                    @Override
                    public void onCreateFailed(Throwable reason) {
                    }

                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onLoadFinished() {
                    }
                });
            }
        }
    }

    /**
     * @see ForwardQueueDetailViewImpl::showDataStatusNoResult()
     */
    @Override
    public void showStatusText(String text) {

        // The same noResultText widget is reused for every status message. Clearing the panel also
        // removes the cell widget from display, but cellWidget itself keeps its value, so the
        // action buttons are disabled here.
        noResultText.setText(text);
        enableButtons(false);

        // Clear flow panel
        flowPanel.clear();

        flowPanel.add(noResultText);
    }

    /**
     * Clear cell widget display in case of no file selected
     */
    @Override
    public void clearForwardClientDto() {

        SpiritGwtApplicationAccess.get().log().trace("DetailView::ClearForwardClientDto");

        showDataStatusEmpty();
    }

    @Override
    public void showDataStatusEmpty() {
        showStatusText(TEXT_EMPTY);
        textAreaDataFile.setText(TEXT_EMPTY);
    }

    @Override
    public void showDataStatusNoResult() {
        showStatusText(TEXT_NO_RESULTS_FOUND);
        textAreaDataFile.setText(TEXT_EMPTY);
    }

    @Override
    public void showDataStatusFailed() {
        showStatusText(TEXT_FAILED);
        textAreaDataFile.setText(TEXT_EMPTY);
    }

    /**
     * The indicator stays until the next call that clears the flow panel, such as
     * setForwardClientDto or showStatusText.
     */
    @Override
    public void showLoadingIndicator() {

        //Clear flow panel
        flowPanel.clear();

        // Show a loading indicator
        flowPanel.add(new LoadingIndicator());
    }

    /**
     * UiBinder interface
     */
    interface ForwardQueueDetailViewImplUiBinder extends UiBinder<Widget, ForwardQueueDetailViewImpl> {
    }

    /**
     * Converts the data file into a string, chunk by chunk.
     *
     * @param dataFile
     * @param chunkSize
     * @param encoding
     *
     * @return the data file as string
     *
     * @throws UnsupportedEncodingException
     */
    protected String convertDataFileToString(byte[] dataFile, int chunkSize, String encoding) throws UnsupportedEncodingException {

        StringBuilder sb = new StringBuilder();

        // A file of at most chunkSize bytes, including an empty one, is decoded in one piece.
        // dataFile must not be null; setForwardClientDto checks getDataFile() for null before
        // calling.
        if (dataFile.length <= chunkSize) {
            sb.append(new String(dataFile, encoding));
            return sb.toString();
        } else {

            // Check if the amount of bytes is even with the given chunk size or not
            boolean isOdd = true;
            // Worked example with chunkSize 100000: a 250000-byte file gives ceil(2.5) = 3 chunks,
            // and since 250000 % 100000 = 50000 it counts as odd, so the count drops to 2 full
            // chunks and bytes 200000 to 250000 become the rest. A 200000-byte file gives exactly
            // 2 full chunks and no rest.
            if (dataFile.length % chunkSize == 0) {
                isOdd = false;
            }

            // Size the number of chunks
            int numberOfChunks = (int) Math.ceil((double) dataFile.length / chunkSize);

            // Handle odd stuff
            byte[] rest = null;
            if (isOdd) {
                // Only full chunks stay in ret. The partial last chunk is decoded separately from
                // rest, so every copy in the loop below spans at most chunkSize bytes.
                numberOfChunks--;
            }

            // Return value
            byte[][] ret = new byte[numberOfChunks][chunkSize];
            // Each chunk ends at most chunkSize bytes after its start, moved back so that it does
            // not end inside a multi-byte character. Each row made by the array allocation is
            // replaced by a fresh copy.
            int start = 0;
            for (int i = 0; i < ret.length; i++) {
                int end = start + chunkSize;
                while (end < dataFile.length && end > start && (dataFile[end] & 0xC0) == 0x80) {
                    end--;
                }
                ret[i] = copyArray(dataFile, start, end);
                start = end;
            }

            // Copy the rest
            rest = copyArray(dataFile, start, dataFile.length);

            // Build the string
            for (int i = 0; i < ret.length; i++) {
                sb.append(new String(ret[i], encoding));
            }

            // Append the rest
            if (rest.length > 0) {
                sb.append(new String(rest, encoding));
            }

            return sb.toString();
        }
    }

    /**
     * Copies the bytes from start (inclusive) to end (exclusive) into a new array.
     *
     * @param source
     * @param start
     * @param end
     *
     * @return the copied bytes
     */
    protected byte[] copyArray(byte[] source, int start, int end) {

        // Requires 0 <= start <= end <= source.length. A start past end gives a negative size and
        // throws NegativeArraySizeException, and an end past the source throws
        // ArrayIndexOutOfBoundsException.
        int copySize = end - start;
        byte[] copy = new byte[copySize];
        for (int i = 0; i < copySize; i++) {
            copy[i] = source[i + start];
        }

        return copy;
    }

}
