package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base;

/**
 * Outcome of one upload request: the HTTP status code (0 when the request never got an answer),
 * the status text or error message and the response body.
 */
public class UploadResponse {

    protected int code;
    protected String message;
    protected String body;

    public UploadResponse(int code, String message) {
        this(code, message, null);
    }

    public UploadResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }
}
