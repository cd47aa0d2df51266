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
     * Milliseconds since the Unix epoch, read as a double because they do not fit in an int.
     */
    public final native double getLastModified()/*-{
        return this.lastModified;
    }-*/;

}
