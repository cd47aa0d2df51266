/*
 * Gives folder table rows their CSS class names through a GWT-generated CssResource; unannotated
 * methods use their own name as the class.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * CSS resource for the Folder Table widget.
 */
public interface FolderTableRowGss extends CssResource {
    @ClassName("folder-row")
    String folderRow();
    @ClassName("folder-image")
    String folderImage();
    @ClassName("folder-description")
    String folderDescription();
    String contextMenuButton();
    String statusImagePanel();
    String statusImage();
}
