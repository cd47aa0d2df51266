/*
 * Hides log entries by level, using a map from level name to a flag that says whether that level
 * is shown.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.filter;

import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.STLLogLevelManager;
import com.lanbelor.gwt.module.transactionlog.module.loglevelmanager.loglevel.LogLevel;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementTextLog;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementFilterable;

import java.util.HashMap;

public class STLRenderFilterLogLevel implements STLRenderFilter {

	protected HashMap<String, Boolean> filterLogLevel;
	
	/**
	 * Shared manager that turns a parser element's raw level into a LogLevel whose string is the
	 * key looked up in the map.
	 */
	protected static STLLogLevelManager logLevelManager = STLLogLevelManager.get();
	
	public void setFilterLogLevel( HashMap<String, Boolean> filterLogLevel )
	{
		this.filterLogLevel = filterLogLevel;
	}
	
	@Override
	public boolean filterOut(STLRenderElementFilterable renderElement) {
		// A null or empty map disables the filter, and elements whose parser element is not a log
		// entry always pass.
		if( filterLogLevel != null && filterLogLevel.size() > 0 )
		{
			if( renderElement.getParserElement() instanceof STLParserElementTextLog )
			{
				STLParserElementTextLog parserElement = (STLParserElementTextLog) renderElement.getParserElement();
				LogLevel logLevel = logLevelManager.getLogLevel( parserElement.getLogLevel() );
				Boolean filtered = filterLogLevel.get( logLevel.getString() );
				// Example: with the map {A: true, B: false}, an A entry returns !true, so it
				// stays; a B entry is hidden, and any level missing from the map is hidden by the
				// return true below.
				if( filtered != null )
				{
					return !filtered;
				}
				return true;
			}
		}

		return false;
	}
}
