/*
 * Uploads each batch of files picked in the embedded selector. Each file is size-checked, then
 * sent through the inherited uploadFile, with one success or error event per file and one complete
 * event after every file has an outcome. Each file is wrapped in a promise that resolves in every
 * outcome, so Promise.all gathers one UploadResult per file and the complete event carries them
 * all. All constructors run the no-arg one, which wires the selector before url, method or limit
 * are set; those settings are read only when a selection arrives.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.SimpleFileSelector;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event.FilesSelectedEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.FileMethod;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.FileUploaderBase;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadComplete;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadResponse;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadResult;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadCompleteEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadErrorEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadSuccessEvent;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.promise.Promise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUploader extends FileUploaderBase<File> {

    /**
     * The selector is built with this uploader, and its FilesSelectedEvent is what starts every
     * upload here.
     */
    SimpleFileSelector fileSelector = new SimpleFileSelector(this);

    public FileUploader(String url) {
        this();
        setUrl(url);
    }

    public FileUploader(String url, FileMethod method) {
        this();
        setUrl(url);
        setMethod(method);
    }

    /**
     * The limit is in units of the size base squared, so 5 means 5 * 1024 * 1024 bytes with the
     * default base; 0 or less turns the check off.
     */
    public FileUploader(String url, FileMethod method, int maxFileSize) {
        this(url, method);
        setMaxFileSize(maxFileSize);
    }

    public FileUploader() {
        // The field initializer has already created fileSelector, so the handler can be attached
        // before the selector is added to the panel.
        initFileSelectorHandlers();

        add(fileSelector);

    }

    /**
     * Registers the one handler that turns a selection into uploads; it is called once from the
     * no-arg constructor.
     */
    protected void initFileSelectorHandlers() {
        fileSelector.addFilesSelectedHandler(new FilesSelectedEvent.FilesSelectedHandler<File>() {
            @Override
            public void onFilesSelected(final FilesSelectedEvent<File> event) {
                List<File> files = event.getTarget();
                if (files != null && !files.isEmpty()) {
                    List<Promise<UploadResult<File>>> promises = new ArrayList<>(files.size());
                    for (final File currentFile : files) {
                        // The rejected function is never used: every branch resolves, so a failed
                        // file does not cut Promise.all short and the batch still completes.
                        Promise<UploadResult<File>> promise = new Promise<>((resolved, rejected) -> {
                            // With the default limit of 20, a file of up to 20971520 bytes is
                            // uploaded; a larger one goes to the else branch below without any
                            // request.
                            if (fileUpload.checkFileSize(currentFile, fileUpload.getMaxFileSize())) {
                                uploadFile(currentFile, new AsyncCallback<UploadResponse>() {
                                    @Override
                                    public void onSuccess(UploadResponse response) {
                                        GWT.log("uploadFile-onSuccess");
                                        // A finished request arrives here whatever its HTTP
                                        // status; for example 201 fires a success event and 413 an
                                        // error event, and the promise resolves with the response
                                        // either way.
                                        if (200 <= response.getCode() && response.getCode() < 300) {
                                            UploadSuccessEvent.fire(FileUploader.this, currentFile, response);
                                        }
                                        else {
                                            UploadErrorEvent.fire(FileUploader.this, currentFile, response);
                                        }
                                        resolved.resolve(new UploadResult<File>(currentFile, response));
                                    }

                                    @Override
                                    public void onFailure(Throwable caught) {
                                        GWT.log("uploadFile-onFailure");
                                        // Code 0 marks that no HTTP status exists; the exception
                                        // text becomes the response message.
                                        UploadResponse response = new UploadResponse(0, caught.getMessage());
                                        UploadErrorEvent.fire(FileUploader.this, currentFile, response);
                                        resolved.resolve(new UploadResult<File>(currentFile, response));
                                    }
                                });
                            }
                            else {
                                GWT.log("uploadFile-onFailure");
                                // Gives, for example, "File exceeds max file size (20MB)" with the
                                // default limit.
                                String errorMessage = "File exceeds max file size (" + fileUpload.getMaxFileSize() + "MB)";
                                UploadResponse response = new UploadResponse(0, errorMessage);
                                UploadErrorEvent.fire(FileUploader.this, currentFile, response);
                                resolved.resolve(new UploadResult<File>(currentFile, response));
                            }
                        });
                        promises.add(promise);
                    }
                    if (promises != null && !promises.isEmpty()) {
                        Promise.all(promises)
                                .then(results -> {
                                    // Starts empty so that a null results array still yields an
                                    // empty list in the complete event.
                                    ArrayList<UploadResult<File>> uploadResults = new ArrayList<>(0);
                                    if (results != null) {
                                        uploadResults.addAll(Arrays.asList(results));
                                    }
                                    UploadCompleteEvent.fire(FileUploader.this, new UploadComplete<File>(uploadResults));
                                    return null;
                                })
                                .catchException(error -> {
                                    // Only logged: no complete event is fired if collecting the
                                    // results fails.
                                    GWT.log("Failed to process the upload results", new Exception(error.toString()));
                                    return null;
                                });
                    }
                }
            }
        });
    }

}
