/*
 * Maps document table row styles to methods; GWT generates the implementation, and each method
 * returns the class name to apply at runtime.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * CSS resource for the Doc Table widget.
 */
public interface DocumentTableRowGss extends CssResource {
    @ClassName("document-row")
    String documentRow();
    @ClassName("document-image")
    String documentImage();
    @ClassName("document-description")
    String documentDescription();
    String contextMenuButton();
    String statusImagePanel();
    String statusImage();
    String selectedRow();
}
