/*
 * Replaces the list box's load step. The material select plugin is initialized on the inner list
 * box only when that box is attached to the page. Its callback triggers a close event on the
 * select dropdowns, and the widget and element state are logged both before and after this step,
 * so the two logs can be compared.
 */
package com.lanbelor.gwt.patient.data.pid;

import com.google.gwt.core.shared.GWT;

import gwt.material.design.client.js.JsMaterialElement;
import gwt.material.design.client.ui.MaterialListBox;
import gwt.material.design.jquery.client.api.JQuery;

public class SMaterialListBox extends MaterialListBox {

    @Override
    public void load() {
        GWT.log("--Before--");
        GWT.log("SMaterialListBox-this: "  + this);
        GWT.log("SMaterialListBox-isAttached: "  + this.isAttached());
        GWT.log("SMaterialListBox: "  + this.getElement());
        GWT.log("MaterialListValueBox-load");
        GWT.log("ListBox-isAttached: "  + getListBox().isAttached());
        GWT.log("ListBox: "  + getListBox());
        GWT.log("ListBox-getElement: "  + getListBox().getElement());

        // When the inner box is not attached, no plugin setup happens and load only logs; the
        // select stays uninitialized until load runs again while attached.
        if (getListBox().isAttached()) {
            JsMaterialElement.$(getListBox().getElement()).material_select(() -> {
                // The selector matches every input with the select-dropdown class in the whole
                // document, not only this widget's own dropdown.
                JQuery.$("input.select-dropdown").trigger("close", null);
            });
        }

        GWT.log("--After--");
        GWT.log("SMaterialListBox-this: "  + this);
        GWT.log("SMaterialListBox-isAttached: "  + this.isAttached());
        GWT.log("SMaterialListBox: "  + this.getElement());
        GWT.log("MaterialListValueBox-load");
        GWT.log("ListBox-isAttached: "  + getListBox().isAttached());
        GWT.log("ListBox: "  + getListBox());
        GWT.log("ListBox-getElement: "  + getListBox().getElement());
    }
}
