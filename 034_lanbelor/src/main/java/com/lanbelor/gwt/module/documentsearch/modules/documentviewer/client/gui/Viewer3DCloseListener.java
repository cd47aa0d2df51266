package com.lanbelor.gwt.module.documentsearch.modules.documentviewer.client.gui;

/**
 * Callback with a single no-argument method, onClose, reporting a close.
 */
public interface Viewer3DCloseListener {

    void onClose();

}
