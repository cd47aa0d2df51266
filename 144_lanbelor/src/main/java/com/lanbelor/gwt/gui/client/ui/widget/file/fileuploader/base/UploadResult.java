package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base;

/**
 * Pairs an uploaded item (file or file handle) with the response its upload got.
 */
public class UploadResult<T> {

    protected T target;
    protected UploadResponse response;

    public UploadResult(T target, UploadResponse response) {
        this.target = target;
        this.response = response;
    }

    public T getTarget() {
        return target;
    }

    public UploadResponse getResponse() {
        return response;
    }
}
