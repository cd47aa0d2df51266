/*
 * Abstract panel base for uploaders whose events are keyed by a selection type T. It owns one
 * FileUpload that performs the requests and stores url, method and max size, and the property
 * methods delegate to it. Each add method registers a forwarding wrapper under its event's type
 * and returns the registration. Subclasses add the widgets and choose when to call uploadFile and
 * which events to fire with which item.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadCompleteEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadErrorEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadMaxFilesExceededEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadMaxFilesReachedEvent;
import com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.event.UploadSuccessEvent;
import com.lanbelor.gwt.javascript.client.api.File;

public abstract class FileUploaderBase<T> extends FlowPanel implements HasFileUploadHandlers<T> {

    /**
     * Shared with subclasses, which call it directly; for example, FileUploader uses its
     * checkFileSize and getMaxFileSize.
     */
    protected FileUpload fileUpload = new FileUpload();


    /**
     * Subclasses send plain File objects through here; a blank url or a request exception reaches
     * the callback through onFailure.
     */
    protected void uploadFile(File file, AsyncCallback<UploadResponse> callback) {
        fileUpload.uploadFile(file, callback);
    }


    public String getUrl() {
        return fileUpload.getUrl();
    }

    public void setUrl(String url) {
        fileUpload.setUrl(url);
    }

    public FileMethod getMethod() {
        return fileUpload.getMethod();
    }

    public void setMethod(FileMethod fileMethod) {
        this.fileUpload.setMethod(fileMethod);
    }

    public int getMaxFileSize() {
        return fileUpload.getMaxFileSize();
    }

    public void setMaxFileSize(int maxFileSize) {
        fileUpload.setMaxFileSize(maxFileSize);
    }




    /**
     * The wrapper forwards each event unchanged to the caller's handler; removing through the
     * returned registration detaches the wrapper.
     */
    @Override
    public HandlerRegistration addUploadSuccessHandler(final UploadSuccessEvent.UploadSuccessHandler<T> handler) {
        return addHandler(new UploadSuccessEvent.UploadSuccessHandler<T>() {
            @Override
            public void onUploadSuccess(UploadSuccessEvent<T> event) {
                handler.onUploadSuccess(event);
            }
        }, UploadSuccessEvent.getType());
    }

    @Override
    public HandlerRegistration addUploadErrorHandler(final UploadErrorEvent.UploadErrorHandler<T> handler) {
        return addHandler(new UploadErrorEvent.UploadErrorHandler<T>() {
            @Override
            public void onUploadError(UploadErrorEvent<T> event) {
                handler.onUploadError(event);
            }
        }, UploadErrorEvent.getType());
    }

    @Override
    public HandlerRegistration addUploadCompleteHandler(final UploadCompleteEvent.UploadCompleteHandler<T> handler) {
        return addHandler(new UploadCompleteEvent.UploadCompleteHandler<T>() {
            @Override
            public void onUploadComplete(UploadCompleteEvent<T> event) {
                handler.onUploadComplete(event);
            }
        }, UploadCompleteEvent.getType());
    }

    /**
     * Listeners for the max-files events are accepted here; any firing of these events is left to
     * subclasses.
     */
    @Override
    public HandlerRegistration addMaxFilesReachedHandler(final UploadMaxFilesReachedEvent.UploadMaxFilesReachedHandler<T> handler) {
        return addHandler(new UploadMaxFilesReachedEvent.UploadMaxFilesReachedHandler<T>() {
            @Override
            public void onMaxFilesReached(UploadMaxFilesReachedEvent<T> event) {
                handler.onMaxFilesReached(event);
            }
        }, UploadMaxFilesReachedEvent.getType());
    }

    @Override
    public HandlerRegistration addMaxFilesExceededHandler(final UploadMaxFilesExceededEvent.UploadMaxFilesExceededHandler<T> handler) {
        return addHandler(new UploadMaxFilesExceededEvent.UploadMaxFilesExceededHandler<T>() {
            @Override
            public void onMaxFilesExceeded(UploadMaxFilesExceededEvent<T> event) {
                handler.onMaxFilesExceeded(event);
            }
        }, UploadMaxFilesExceededEvent.getType());
    }

}
