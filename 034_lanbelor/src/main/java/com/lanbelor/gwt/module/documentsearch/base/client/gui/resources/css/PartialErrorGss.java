/*
 * Supplies CSS class names for the row that reports a partial error, as a CssResource whose
 * implementation GWT generates.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * CSS resource for the partial error row.
 */
public interface PartialErrorGss extends CssResource {
    @ClassName("error-row")
    String errorRow();
    @ClassName("error-image")
    String errorImage();
    @ClassName("error-description")
    String errorDescription();
}
