/*
 * Actions offered per license row; each name is shown as the cell's text.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.licresulttable.licactioncolumn.licactioncell;

public enum LicenseActions {
    Update, Request;

    private LicenseActions() {
    }
}
