package com.lanbelor.gwt.ehr.gui.client.report.search.advanced;

import com.lanbelor.gwt.ehr.gui.client.report.search.SearchFilter;

/**
 * Receives the filter after its name, file name and favorite flag have been set from the form.
 */
public interface AdvancedSearchManagerListener
{
	/**
	 * Saves the current set filter
	 * @param searchFilter
	 */
	public void onSaveFilter( SearchFilter searchFilter );
	/**
	 * Saves the current filter and searches with it
	 * @param searchFilter
	 */
	public void onSaveAndSearchFilter( SearchFilter searchFilter );
}
