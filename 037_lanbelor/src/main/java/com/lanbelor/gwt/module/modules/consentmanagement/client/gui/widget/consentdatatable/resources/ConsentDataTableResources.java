/*
 * Bundles the consent data table's stylesheet as a GWT client resource so the table widget can
 * read its generated style class names through one shared instance.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatatable.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatatable.resources.css.ConsentDataTableGssResource;

/**
 * <i>ConsentDataTableResources</i>.
 *
 */
public interface ConsentDataTableResources extends ClientBundle
{
    /**
     * GWT.create builds the bundle implementation at compile time by deferred binding, and every
     * caller shares this single instance.
     */
    static final ConsentDataTableResources INSTANCE = GWT.create(ConsentDataTableResources.class);

    /**
     * The path is resolved relative to this package. Styles reach the page only once
     * ensureInjected() is called on the returned resource.
     */
    @Source("css/ConsentDataTable.gss")
    ConsentDataTableGssResource gss();
}
