/*
 * A GWT client bundle with one shared instance, created by deferred binding, that exposes the
 * table stylesheet compiled from ConsentTable.gss as a typed CSS resource.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.common.table.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.common.table.resources.css.ConsentTableGssResource;

public interface ConsentTableResources extends ClientBundle {

    ConsentTableResources INSTANCE = GWT.create(ConsentTableResources.class);
    
    @Source("css/ConsentTable.gss")
    ConsentTableGssResource gss();
}
