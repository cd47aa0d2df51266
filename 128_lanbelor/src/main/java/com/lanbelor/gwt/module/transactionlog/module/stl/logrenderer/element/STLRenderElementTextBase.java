/*
 * Adds the filtered-out flag to the base render element, following the visibility pattern.
 * setFilteredOut calls changedFilteredOutState only when the value actually changes, and
 * resetFilteredOut clears the flag through the same path, so a reset on an element that is not
 * filtered out runs no hook.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element;

import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.STLLogRenderer;

public abstract class STLRenderElementTextBase<T extends STLParserElementText> extends STLRenderElementBase<T> implements STLRenderElementText {
	
	public STLRenderElementTextBase(long renderElementId, STLLogRenderer stlLogRenderer, T parserElement) {
		super(renderElementId, stlLogRenderer, parserElement);
	}
	
	/**
	 * Starts false, so a new element counts as not filtered out.
	 */
	protected boolean filteredOut = false;

	@Override
	public boolean isFilteredOut() {
		return filteredOut;
	}

	@Override
	public void setFilteredOut(boolean filteredOut) {
		if( this.filteredOut != filteredOut )
		{
			this.filteredOut = filteredOut;
			changedFilteredOutState();
		}
	}

	@Override
	public void resetFilteredOut() {
		setFilteredOut( false );
	}
	
	protected abstract void changedFilteredOutState( );

}
