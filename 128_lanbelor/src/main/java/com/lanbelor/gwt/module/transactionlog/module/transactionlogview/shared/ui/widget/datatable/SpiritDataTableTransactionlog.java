/*
 * Wraps a ResultTableTransactionlog and wires its two cell clicks to dialogs. A content-cell click
 * opens a fresh buffer preview dialog. An info-cell click fills one shared text dialog with the
 * row's metadata. Both dialogs and the preview selection handler are static, so every instance
 * shares them. When the user picks a buffer in the preview, the handler loads it through
 * STLDtoManager and writes the result into the dialog only if that dialog is still the current
 * one.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable;

import com.google.gwt.core.client.Callback;
import com.lanbelor.gwt.application.SpiritGwtApplicationAccess;
import com.lanbelor.gwt.gui.client.widget.datatable.SpiritDataTable;
import com.lanbelor.gwt.gui.client.widget.dialogbox.dialogbox.info.textarea.SpiritDialogBoxInfoTextArea;
import com.lanbelor.gwt.module.transactionlog.module.stl.bufferrefparser.BufferRefParser;
import com.lanbelor.gwt.module.transactionlog.module.stl.buffersloadedcallback.BuffersLoadedMultiCallback;
import com.lanbelor.gwt.module.transactionlog.module.stl.dtomanager.STLDtoManager;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.stlcontentpreviewdialog.STLContentPreviewDialog;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup.STLDtoBufferGroup;
import com.lanbelor.gwt.module.transactionlog.module.utility.UtilTransactionlog;
import com.lanbelor.translog.query.obj.STLBuffer;
import com.lanbelor.translog.query.obj.STLDto;

import java.util.HashMap;
import java.util.List;

public class SpiritDataTableTransactionlog extends SpiritDataTable<STLDto> implements ResultTableTransactionlog {

    /**
     * Shared by all instances. The preview dialog is replaced on each content click, and the info
     * dialog is created once and reused.
     */
    protected static STLContentPreviewDialog stlContentPreviewDialog;
    protected static SpiritDialogBoxInfoTextArea stlDtoInfoDialog;

    /**
     * Runs when a buffer is picked in the preview dialog. It clears the text and shows the loading
     * indicator, then loads that buffer for the group's row.
     */
    protected static final STLContentPreviewDialog.SelectionChangeHandler stlContentPreviewDialogSelectionChangeHandler = new STLContentPreviewDialog.SelectionChangeHandler() {
        @Override
        public void onSelectionChange(STLDtoBufferGroup stlDtoBufferGroup, BufferRefParser selectedValue) {
            stlContentPreviewDialog.clearContentText();
            stlContentPreviewDialog.showLoadingIndicator();
            // Captures which dialog made the request. If a newer dialog has replaced it by the
            // time the load ends, the identity checks below drop the result, so an old load never
            // writes into the new dialog.
            final STLContentPreviewDialog requestDialog = stlContentPreviewDialog;
            STLDtoManager.get().loadBuffersStlDto(stlDtoBufferGroup.getStlDto(), selectedValue.getBufferID(), new BuffersLoadedMultiCallback() {
                @Override
                public void buffersLoadFailed(Throwable caught) {
                    if (requestDialog != stlContentPreviewDialog) {
                        return;
                    }
                    // On failure the indicator is hidden, the dialog names the buffer ID, and the
                    // error is both logged and shown as a notification.
                    stlContentPreviewDialog.hideLoadingIndicator();
                    stlContentPreviewDialog.setContentText("Loading buffer failed for: " + selectedValue.getBufferID());
                    SpiritGwtApplicationAccess.get().log().error("buffersLoadFailed", caught);
                    SpiritGwtApplicationAccess.get().notification().error("buffersLoadFailed", caught);
                }

                @Override
                public void buffersLoadSuccess(HashMap<String, List<STLBuffer>> buffersLoaded, HashMap<String, List<String>> bufferIdsNotFound) {
                    if (requestDialog != stlContentPreviewDialog) {
                        return;
                    }
                    stlContentPreviewDialog.hideLoadingIndicator();
                    // The result map must hold exactly one entry. A null or empty map, or one with
                    // two entries, leads to the "not found" warning.
                    if ((buffersLoaded == null) || (buffersLoaded.size() != 1)) {
                        String warnMsg = "Buffer not found for: " + selectedValue.getBufferID();
                        SpiritGwtApplicationAccess.get().log().warn(warnMsg);
                        SpiritGwtApplicationAccess.get().notification().warn("Buffer not found!", warnMsg);
                        stlContentPreviewDialog.setContentText(warnMsg);
                    } else {
                        // Reads the entry under the row's "ID" tag. If the single key belongs to
                        // another ID the lookup gives null, and so does the warning path. Exactly
                        // one buffer must be present, and its text is shown.
                        List<STLBuffer> loadedBuffers = buffersLoaded.get(stlDtoBufferGroup.getStlDto().getStringTag("ID"));
                        if ((loadedBuffers == null) || (loadedBuffers.size() != 1)) {
                            String warnMsg = "Buffer not found for: " + selectedValue.getBufferID();
                            SpiritGwtApplicationAccess.get().log().warn(warnMsg);
                            SpiritGwtApplicationAccess.get().notification().warn("Buffer not found!", warnMsg);
                            stlContentPreviewDialog.setContentText(warnMsg);
                        } else {
                            stlContentPreviewDialog.setContentText(loadedBuffers.get(0).getBuffer());
                        }
                    }
                }
            });
        }
    };

    /**
     * The wrapped table must already have its content and info columns, because both setters below
     * pass the callbacks straight to it. Failures reported by either cell are ignored.
     */
    public SpiritDataTableTransactionlog(ResultTableTransactionlog dataTable) {
        super(dataTable);

        setClickCallbackContentCell(new Callback<STLDtoBufferGroup, Throwable>() {
            @Override
            public void onSuccess(STLDtoBufferGroup result) {
                createAndShowContentPreviewDialogBox("Content-Preview for "+ result.getName(),result);
            }

            @Override
            public void onFailure(Throwable reason) {

            }
        });

        setClickCallbackInfoCell(new Callback<STLDto, Throwable>() {
            @Override
            public void onFailure(Throwable reason) {

            }

            @Override
            public void onSuccess(STLDto result){
                createAndShowStlInfo(result);
            }
        });
    }

    /**
     * Any open preview dialog is hidden, then a new dialog is built and set as the shared
     * instance, so this path keeps at most one preview open. The handler, caption and buffer group
     * are set before center() is called.
     */
    protected void createAndShowContentPreviewDialogBox(String caption,STLDtoBufferGroup stlDtoBufferGroup) {
        if(stlContentPreviewDialog != null){
            stlContentPreviewDialog.hide();
        }
        stlContentPreviewDialog = new STLContentPreviewDialog();
        stlContentPreviewDialog.setSelectionChangeHandler(stlContentPreviewDialogSelectionChangeHandler);
        stlContentPreviewDialog.setCaption(caption);
        stlContentPreviewDialog.setBufferGroup(stlDtoBufferGroup);
        stlContentPreviewDialog.center();
    }

    /**
     * The dialog is created on first use only. Each call replaces its message with the metadata
     * text of the given row and centres it again.
     */
    protected void createAndShowStlInfo(STLDto stlDto){
        if(stlDtoInfoDialog == null){
            stlDtoInfoDialog = new SpiritDialogBoxInfoTextArea("STLDto Info","");
        }
        stlDtoInfoDialog.setMessage(UtilTransactionlog.get().getStlDtoMetadataAsString(stlDto));
        stlDtoInfoDialog.center();
    }

    /**
     * The inherited dataTable is cast back to ResultTableTransactionlog. The constructor's
     * parameter has that type, so the cast matches the table it was given.
     */
    @Override
    public void setClickCallbackContentCell(Callback<STLDtoBufferGroup, Throwable> clickCallback) {
        ((ResultTableTransactionlog)dataTable).setClickCallbackContentCell(clickCallback);
    }

    /**
     * Same forwarding as above, for the info-cell callback.
     */
    @Override
    public void setClickCallbackInfoCell(Callback<STLDto, Throwable> clickCallback) {
        ((ResultTableTransactionlog)dataTable).setClickCallbackInfoCell(clickCallback);
    }
}
