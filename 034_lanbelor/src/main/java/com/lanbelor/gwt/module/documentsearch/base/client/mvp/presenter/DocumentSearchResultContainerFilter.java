/*
 * Holds a MIME type and a map from integer codes to strings, set once in the constructor and
 * returned as given by the getters.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.mvp.presenter;

import java.util.HashMap;

public class DocumentSearchResultContainerFilter
{
    public static final Integer CLASSCODE = 3;
    public static final Integer TYPECODE = 4;
    public static final Integer FORMATCODE = 8;
    public static final Integer MIMETYPE = 15;
    
    private String mimeType = null;
    private HashMap<Integer, String> codeFilter = null;
    
    public DocumentSearchResultContainerFilter(String mimeType, HashMap<Integer, String> codeFilter)
    {
        this.mimeType = mimeType;
        // The caller's map is kept, not copied, so its later changes show through getCodeFilter.
        this.codeFilter = codeFilter;
    }
    
    public String getMimeType()
    {
        return mimeType;
    }
    
    public HashMap<Integer, String> getCodeFilter()
    {
        return codeFilter;
    }
}
