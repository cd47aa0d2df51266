/*
 * Callbacks for filter selection changes and for the show-all and advanced-filter menu actions.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.filter;

public interface FilterSelectionListener {
    public void onFilter(FilterGroup sourceGroup, boolean isSelected);
    public void onReset();
    public void onAdvanced();
}
