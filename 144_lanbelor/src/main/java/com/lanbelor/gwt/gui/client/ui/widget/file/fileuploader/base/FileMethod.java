/*
 * HTTP methods an upload can use; the constant's name is passed to XMLHttpRequest.open.
 */
package com.lanbelor.gwt.gui.client.ui.widget.file.fileuploader.base;

public enum FileMethod {

    POST, PUT;

}
