package com.lanbelor.gwt.ehr.gui.client.report.search.advanced;

import com.lanbelor.gwt.ehr.gui.client.report.search.SearchFilter;

/**
 * Callbacks fired when the user picks the quick search or a saved filter, or starts adding,
 * editing or removing a filter.
 */
public interface AdvancedSearchLinkListener
{
	/**
	 * Returns true if it is necessary to switch back to the first quick search tab
	 * @return true if a switch back to the quick search tab is needed
	 */
	public boolean isReturnToQuickSearchFilter(  );

	/**
	 * Listens selection of quick search filter
	 * @param isSaveEnabled
	 */
	public void onSearchQuickSelection( boolean isSaveEnabled );
	/**
	 * Listens selection of a search filter
	 * @param searchFilter
	 */
	public void onSearchSelection( SearchFilter searchFilter );
	
	/**
	 * Listens selection of adding new filter
	 * @param isSaveEnabled
	 */
	public void onSearchFilterAddSelection( boolean isSaveEnabled );
	/**
	 * Listens selection of edit filter
	 * @param isSaveEnabled
	 * @param searchFilter
	 */
	public void onSearchFilterEditSelection( boolean isSaveEnabled, SearchFilter searchFilter );
	
	/**
	 * Removes the given filter
	 * @param searchFilter
	 */
	public void onRemoveFilter( SearchFilter searchFilter );
	
}
