/*
 * Uploads file system handles picked or dropped in the embedded selector, one request per handle,
 * as soon as the selection arrives. Each handle is first turned into a File through its
 * asynchronous getFile, then sent by the inherited uploadFile. Success and error events are fired
 * with the handle, not the File, as their item, so listeners get back what was selected. There is
 * no size check here and no promise per file, so this class fires no batch-complete event.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.SimpleFsFileSelector;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileselector.event.FilesSelectedEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.FileMethod;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.FileUploaderBase;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base.UploadResponse;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadCompleteEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadErrorEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadSuccessEvent;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.FileSystemFileHandle;

import java.util.List;

public class FsFileUploader extends FileUploaderBase<FileSystemFileHandle> {

    /**
     * Protected so subclasses can reach the selector; it is built with this uploader as its owner.
     */
    protected SimpleFsFileSelector fileSelector = new SimpleFsFileSelector(this);

    public FsFileUploader(String url) {
        this();
        setUrl(url);
    }

    public FsFileUploader(String url, FileMethod method) {
        this();
        setUrl(url);
        setMethod(method);
    }

    public FsFileUploader() {

        fileSelector.setText("FileUploader - Drop or select files or a folder");

        add(fileSelector);

        // Every handle in a non-empty selection starts its own upload at once, with no limit on
        // how many run together.
        fileSelector.addFilesSelectedHandler(new FilesSelectedEvent.FilesSelectedHandler<FileSystemFileHandle>() {
            @Override
            public void onFilesSelected(FilesSelectedEvent<FileSystemFileHandle> event) {
                List<FileSystemFileHandle> fileHandles = event.getTarget();
                if (fileHandles != null && !fileHandles.isEmpty()) {
                    for (FileSystemFileHandle fileHandle : fileHandles) {
                        uploadFile(fileHandle);
                    }
                }
            }
        });

    }

    /**
     * A null handle is skipped without any event; otherwise the handle's file is read first and
     * the upload starts only after that read succeeds.
     */
    protected void uploadFile(final FileSystemFileHandle fileHandle) {
        if (fileHandle != null) {
            fileHandle
                    .getFile()
                    .then((File file) -> {
                        // The handle captured here, not the File, is passed to the events below.
                        uploadFile(file, new AsyncCallback<UploadResponse>() {
                            @Override
                            public void onSuccess(UploadResponse response) {
                                // Only 2xx counts as success, as in FileUploader; any other status,
                                // such as 404, 500 or 0 for a failed request, is reported as an error.
                                if (200 <= response.getCode() && response.getCode() < 300) {
                                    UploadSuccessEvent.fire(FsFileUploader.this, fileHandle, response);
                                }
                                else {
                                    UploadErrorEvent.fire(FsFileUploader.this, fileHandle, response);
                                }
                            }
                            @Override
                            public void onFailure(Throwable caught) {
                                // Code 0 stands for no HTTP status; the exception message is the
                                // response text.
                                UploadErrorEvent.fire(FsFileUploader.this, fileHandle, new UploadResponse(0, caught.getMessage()));
                            }
                        });
                        // The result of this step is not used further, so null is returned.
                        return null;
                    }, error -> {
                        // A handle that cannot be read is reported as an upload error.
                        UploadErrorEvent.fire(FsFileUploader.this, fileHandle, new UploadResponse(0, String.valueOf(error)));
                        return null;
                    });
        }
    }



    /**
     * Registers the same forwarding wrapper as FileUploaderBase, with T fixed to
     * FileSystemFileHandle; the returned registration removes the wrapper.
     */
    @Override
    public HandlerRegistration addUploadSuccessHandler(final UploadSuccessEvent.UploadSuccessHandler<FileSystemFileHandle> handler) {
        return addHandler(new UploadSuccessEvent.UploadSuccessHandler<FileSystemFileHandle>() {
            @Override
            public void onUploadSuccess(UploadSuccessEvent<FileSystemFileHandle> event) {
                handler.onUploadSuccess(event);
            }
        }, UploadSuccessEvent.getType());
    }

    @Override
    public HandlerRegistration addUploadErrorHandler(final UploadErrorEvent.UploadErrorHandler<FileSystemFileHandle> handler) {
        return addHandler(new UploadErrorEvent.UploadErrorHandler<FileSystemFileHandle>() {
            @Override
            public void onUploadError(UploadErrorEvent<FileSystemFileHandle> event) {
                handler.onUploadError(event);
            }
        }, UploadErrorEvent.getType());
    }

    @Override
    public HandlerRegistration addUploadCompleteHandler(final UploadCompleteEvent.UploadCompleteHandler<FileSystemFileHandle> handler) {
        return addHandler(new UploadCompleteEvent.UploadCompleteHandler<FileSystemFileHandle>() {
            @Override
            public void onUploadComplete(UploadCompleteEvent<FileSystemFileHandle> event) {
                handler.onUploadComplete(event);
            }
        }, UploadCompleteEvent.getType());
    }

}
