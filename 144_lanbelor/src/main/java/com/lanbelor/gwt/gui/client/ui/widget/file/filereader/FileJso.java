package com.lanbelor.gwt.gui.client.ui.widget.file.filereader;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * GWT JavaScriptObject of a generic JavaScript file.
 */
public class FileJso extends JavaScriptObject {

    /**
     * Instances come only from JavaScript; JavaScriptObject subclasses need a protected
     * no-argument constructor.
     */
    protected FileJso(){}

    public final native String getName()/*-{
        return this.name;
    }-*/;

    /**
     * Read as an int, so the size wraps for files of two gigabytes or more.
     */
    public final native int getSize()/*-{
        return this.size;
    }-*/;

    public final native String getType()/*-{
        return this.type;
    }-*/;

    /**
     * Also read as an int, so a millisecond timestamp will not fit.
     */
    public final native int getLastModified()/*-{
        return this.lastModified;
    }-*/;

}
