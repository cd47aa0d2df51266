/*
 * Hides text entries that do not match a search string. The match is a case-insensitive substring
 * test, or a case-insensitive regular expression when regex mode is on; elements whose parser
 * element is not text always pass.
 */
package com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.filter;

import com.google.gwt.regexp.shared.RegExp;
import com.lanbelor.gwt.module.transactionlog.module.stl.logparser.element.STLParserElementText;
import com.lanbelor.gwt.module.transactionlog.module.stl.logrenderer.element.STLRenderElementFilterable;

public class STLRenderFilterText implements STLRenderFilter {

	protected String filterText = "";
	protected boolean regEx = false;
	
	public void setFilterText( String filterText )
	{
		// Stored as entered so that regular expression escapes keep their case; the substring check
		// in filterOut lowercases both sides.
		this.filterText = filterText;
	}
	
	public void setUseRegEx( boolean useRegEx )
	{
		this.regEx = useRegEx;
	}
	
	/**
	 * Returns true whenever regex mode is off; otherwise it reports whether the pattern compiles
	 * with the ignore-case flag.
	 */
	public boolean validateRegularExpression() {
		if( regEx )
		{
			try
			{
				RegExp.compile(filterText, "i");
			}
			catch( Exception e )
			{
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean filterOut(STLRenderElementFilterable renderElement) {
		// Null or empty text lets every element through.
		if( filterText == null || filterText.length() == 0 )
		{
			return false;
		}
		if( renderElement.getParserElement() instanceof STLParserElementText )
		{
			STLParserElementText parserElement = (STLParserElementText) renderElement.getParserElement();
			
			boolean filteredOut = false;
			
			// An invalid pattern falls back to the plain substring check instead of failing, so a
			// half-typed expression still filters. The pattern is compiled anew for each element
			// tested.
			if (regEx && validateRegularExpression()) {
				filteredOut = !(RegExp.compile(filterText, "i").test( parserElement.getText() ));

			} else{
				filteredOut = !(parserElement.getText().toLowerCase().contains( filterText.toLowerCase() ));
			}
			
			return filteredOut;
		}
		return false;
	}
}
