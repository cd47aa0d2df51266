/*
 * Holds the per-file results of one finished upload batch; the list is kept as given, not copied,
 * and setResults replaces it.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base;

import java.util.ArrayList;

public class UploadComplete<T> {

    protected ArrayList<UploadResult<T>> results;


    public UploadComplete(ArrayList<UploadResult<T>> results) {
        this.results = results;
    }



    public ArrayList<UploadResult<T>> getResults() {
        return results;
    }

    public void setResults(ArrayList<UploadResult<T>> results) {
        this.results = results;
    }
}
