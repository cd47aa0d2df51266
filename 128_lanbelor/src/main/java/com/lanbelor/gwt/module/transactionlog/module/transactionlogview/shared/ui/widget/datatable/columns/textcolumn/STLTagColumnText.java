/*
 * Displays a row's single-valued string tag as text, using the tag given to the constructor, and
 * shows "-" when the row is null or has no value for that tag.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.textcolumn;

import com.google.gwt.cell.client.TextCell;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.STLTagColumn;
import com.lanbelor.translog.query.obj.STLDto;

/**
 * This column shows text
 * 
 *
 */
public class STLTagColumnText extends STLTagColumn<String> {

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param tag
	 */
	public STLTagColumnText(String name, String tag) {
		super(name, tag, new TextCell());
	}
	
	/**
	 * Constructor
	 * 
	 * @param name
	 * @param tag
	 * @param width
	 */
	public STLTagColumnText(String name, String tag, double width) {
		super(name, tag, width, new TextCell());
	}

	@Override
	public String getValue(STLDto object) {
		String returningValue = null;
		if(object != null){
			returningValue = object.getStringTag(tag);
		}
		// Covers both a null row and a missing tag, so the cell always gets a string.
		if(returningValue == null){
			returningValue = "-";
		}
		return returningValue;
	}
}
