/*
 * Sends one file to a configured url as a multipart form with the field "file", using
 * XMLHttpRequest, and reports the finished request's status, status text and body to a callback.
 * It also holds the upload settings and offers a size check and a readable-size formatter. The
 * callback gets onSuccess for every finished request, whatever its status. It gets onFailure only
 * for a blank url or an exception thrown by open or send.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.gwt.javascript.client.api.File;
import com.lanbelor.gwt.javascript.client.api.FormData;
import com.lanbelor.gwt.javascript.client.api.XMLHttpRequest;

public class FileUpload implements HasFileUpload {

    /**
     * Prints at most one decimal, so 1.55 shows as about 1.6 and 2.0 as 2.
     */
    protected final static NumberFormat numberFormatSize = NumberFormat.getFormat("####.#");

    protected String url;
    protected FileMethod fileMethod = FileMethod.POST;
    protected int maxFileSize = 20;
    /**
     * Used both for the max-size limit and for the unit steps in convertToReadableSize.
     */
    protected int fileSizeBase = 1024;



    public void uploadFile(File file, AsyncCallback<UploadResponse> callback) {
        // With a null file this returns without calling the callback, so a waiting
        // promise never settles. A blank url is reported through onFailure.
        if (file == null) {
            GWT.log("FileUpload - No file given -> skip upload");
            return;
        }

        if (url == null || url.trim().isEmpty()) {
            GWT.log("FileUpload - No url given -> skip upload");
            if (callback != null) {
                callback.onFailure(new IllegalStateException("FileUpload - No url given"));
            }
            return;
        }


        FormData formData = new FormData();
        formData.append("file", file);

        final XMLHttpRequest mySRequest = XMLHttpRequest.create();

        // The listener is set before open and send, so the DONE state cannot be missed; it is
        // cleared afterwards so the callback runs once.
        mySRequest.setOnReadyStateChange(xhr -> {
            if (xhr.getReadyState() == XMLHttpRequest.DONE) {
                if (callback != null) {
                    callback.onSuccess(new UploadResponse(
                            xhr.getStatus(),
                            xhr.getStatusText(),
                            xhr.getResponseText()));
                }
                mySRequest.clearOnReadyStateChange();
            }
        });

        try {
            mySRequest.open(fileMethod.name(), url);

            mySRequest.send(formData);

        }
        catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Picks the largest unit whose tenth fits the size: 1536 with base 1024 passes the KB cutoff
     * of 102.4 and gives 1.5KB, and 200 gives 0.2KB. Sizes of zero or less give 0b.
     */
    public String convertToReadableSize(int size){
        double sizeAsDouble = new Double(size);
        double selectedSize = 0;
        String selectedUnit = "b";
        String unit = "";
        if (sizeAsDouble > 0) {
            String[] units = new String[]{"TB", "GB", "MB", "KB", "b"};
            for (int i = 0; i < units.length; i++) {
                unit = units[i];
                // A tenth of the unit, so a value shows in a unit once it reaches 0.1 of it.
                double cutoff = Math.pow(fileSizeBase, 4-i)/10;
                if (sizeAsDouble >= cutoff) {
                    selectedSize = sizeAsDouble / Math.pow(fileSizeBase, 4-i);
                    selectedUnit = unit;
                    break;
                }
            }
        }

        String stringSize = numberFormatSize.format(selectedSize) + selectedUnit;

        return stringSize;

    }

    public boolean checkFileSize(File file) {
        return checkFileSize(file, getMaxFileSize());
    }
    /**
     * A null file is always invalid, a limit of 0 or less accepts any size, and otherwise the
     * limit is multiplied by the base twice, so 20 allows 20971520 bytes.
     */
    public boolean checkFileSize(File file, int maxFileSize) {
        boolean valid = false;
        if (file != null) {
            if (maxFileSize <= 0) {
                valid = true;
            }
            else {
                valid = file.size <= maxFileSize * fileSizeBase * fileSizeBase;
            }
        }
        return valid;
    }





    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public FileMethod getMethod() {
        return fileMethod;
    }

    @Override
    public void setMethod(FileMethod fileMethod) {
        this.fileMethod = fileMethod;
    }

    @Override
    public int getMaxFileSize() {
        return maxFileSize;
    }

    @Override
    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }
}
