/*
 * Defines a table column that hands each whole STLDto row to an STLInfoCell, which renders a
 * clickable info label for it.
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.infocolumn;

import com.google.gwt.core.client.Callback;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.STLColumn;
import com.lanbelor.translog.query.obj.STLDto;

/**
 * This is the info column
 * 
 *
 */
public class STLColumnInfo extends STLColumn<STLDto>{

	/**
	 * Constructor
	 */
	public STLColumnInfo(){
		super("Info", 50, new STLInfoCell());
	}

	@Override
	public STLDto getValue(STLDto object) {
		return object;
	}
	
	/**
	 * The cast works because the constructor always passes an STLInfoCell; a new callback replaces
	 * any earlier one.
	 */
	public void setClickCellCallback(Callback<STLDto, Throwable> clickCallback){
		((STLInfoCell) getCell()).setClickCallback(clickCallback);
	}

}
