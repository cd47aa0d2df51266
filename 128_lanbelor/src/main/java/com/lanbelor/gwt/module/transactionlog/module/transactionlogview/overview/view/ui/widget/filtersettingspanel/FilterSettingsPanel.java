/*
 * Offers callers one read-only query: whether automatic overview querying is switched on.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.overview.view.ui.widget.filtersettingspanel;

public interface FilterSettingsPanel {

	public boolean isAutoQueryOverview();

}
