/*
 * Adds a filtered-out flag that filters set and resetFilteredOut clears.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element;

public interface STLRenderElementFilterable extends STLRenderElement {
	boolean isFilteredOut( );
	void setFilteredOut( boolean filteredOut );
	void resetFilteredOut( );
}
