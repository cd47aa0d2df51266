/*
 * Groups the document data table stylesheet into a GWT resource bundle, reached through one shared
 * instance built by GWT.create.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.table.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.table.resources.css.DocumentDataTableGss;

public interface DocumentDataTableResources extends ClientBundle
{
    static DocumentDataTableResources INSTANCE = GWT.create(DocumentDataTableResources.class);

    /**
     * The path is a full classpath location taken from the stylesheet interface's constant.
     */
    @Source(DocumentDataTableGss.DEFAULT_GSS_PATH)
    DocumentDataTableGss gss();
}
