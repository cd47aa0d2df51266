/*
 * Displays a row's multi-valued tag as one comma-separated string, or "-" when the row is null or
 * the tag has no values.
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
public class STLTagColumnTextMulti extends STLTagColumn<String> {

	/**
	 * Constructor
	 * 
	 * @param name
	 * @param tag
	 */
	public STLTagColumnTextMulti(String name, String tag) {
		super(name, tag, new TextCell());
	}
	
	/**
	 * Constructor
	 * 
	 * @param name
	 * @param tag
	 * @param width
	 */
	public STLTagColumnTextMulti(String name, String tag, double width) {
		super(name, tag, width, new TextCell());
	}

	@Override
	public String getValue(STLDto object) {

		String returningValue = null;
		String[] multiValues;
		int i;
		String currentValue;

		if(object != null){
			
			multiValues = object.getMultiTag(tag);
			if(multiValues != null && multiValues.length > 0){
				// Joins the entries with ", ", so ["a", "b", "c"] gives "a, b, c"; through string
				// concatenation, a null entry after the first appears as the text "null".
				for (i = 0; i < multiValues.length; i++) {
					currentValue = multiValues[i];
					if(i == 0){
						returningValue = currentValue;
					}else{
						returningValue = returningValue + ", " + currentValue;
					}
				}
			}
		}
		// Also reached when the tag holds a single null entry.
		if(returningValue == null){
			returningValue = "-";
		}
		return returningValue;
	}
}
