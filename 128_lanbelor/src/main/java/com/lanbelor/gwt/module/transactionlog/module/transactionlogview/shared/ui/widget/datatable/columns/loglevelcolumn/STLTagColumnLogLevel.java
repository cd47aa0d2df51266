/*
 * Defines the log level column, labelled "Levels" with tag "LV" and width 35, which hands each
 * whole STLDto row to STLLogLevelCell so the cell can read the row's LV values itself.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.loglevelcolumn;

import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.STLTagColumn;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.loglevelcolumn.loglevelcell.STLLogLevelCell;
import com.lanbelor.translog.query.obj.STLDto;

/**
 * This column is for showing the transaction log level
 * 
 * 
 */
public class STLTagColumnLogLevel extends STLTagColumn<STLDto> {

	/**
	 * Constructor
	 */
	public STLTagColumnLogLevel() {
		super("Levels", "LV", 35, new STLLogLevelCell());
	}

	@Override
	public STLDto getValue(STLDto object) {
		return object;
	}

}
