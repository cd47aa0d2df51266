/*
 * Typed accessor for the compiled table stylesheet, where consentTable() returns the runtime class
 * name GWT assigns to the consentTable selector.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.common.table.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ConsentTableGssResource extends CssResource {
    @ClassName("consentTable")
    String consentTable();
}
