/*
 * Receives the current page, page size and newly selected sort value each time the navigation's
 * sort combobox changes.
 */
package com.lanbelor.gwt.gui.client.widget.navigation;

public interface SpiritSortListener {

   public void onSort(int actual_site, int entries_pro_site, String sort);
} // SpiritSortListener
