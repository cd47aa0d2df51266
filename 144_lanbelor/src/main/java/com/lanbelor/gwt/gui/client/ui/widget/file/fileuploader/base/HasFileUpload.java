/*
 * Contract for the upload settings: target url, HTTP method and maximum file size.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base;

public interface HasFileUpload {

    public String getUrl();
    public void setUrl(String url);

    public FileMethod getMethod();
    public void setMethod(FileMethod fileMethod);

    public int getMaxFileSize();
    public void setMaxFileSize(int maxFileSize);

}
