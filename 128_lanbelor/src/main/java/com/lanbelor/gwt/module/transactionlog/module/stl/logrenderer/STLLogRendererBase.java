/*
 * Holds the state that renderer implementations share: the parser that feeds them, the widget they
 * build and a finished flag. All rendering, filtering and navigation are left to subclasses.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer;

import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.STLViewDtoParser;

public abstract class STLLogRendererBase<T> implements STLLogRenderer {
	protected STLViewDtoParser stlViewDtoParser;

	/**
	 * Null until a subclass assigns it; getLog returns it as is.
	 */
	protected Widget logWidget;
	
	protected boolean isFinished = false;
	
	public STLLogRendererBase( STLViewDtoParser stlViewDtoParser )
	{
		this.stlViewDtoParser = stlViewDtoParser;
	}
	
	@Override
	public void setStlViewDtoParser(STLViewDtoParser stlViewDtoParser) {
		this.stlViewDtoParser = stlViewDtoParser;
	}
	
	@Override
	public STLViewDtoParser getStlViewDtoParser() {
		return stlViewDtoParser;
	}

	@Override
	public Widget getLog() {
		return logWidget;
	}
}
