package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn;

import com.google.gwt.core.client.Callback;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.STLTagColumn;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.STLContentCell;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup.STLDtoBufferGroup;
import com.lanbelor.translog.query.obj.STLDto;

/**
 * Internal class for a column showing entire buffer contents.
 */
public class STLTagColumnContent extends STLTagColumn<STLDto> {

    /**
     * Instantiates a new stl tag column content.
     */
    public STLTagColumnContent() {
	// Width is 100px. "BREF" is the same multi-tag that STLDtoBufferGrouper reads to build the
	// buffer groups this cell shows.
	super("Contents", "BREF", 100D, new STLContentCell());
    }

    /* (non-Javadoc)
     * @see com.google.gwt.user.cellview.client.Column#getValue(java.lang.Object)
     */
    @Override
    public STLDto getValue(STLDto object) {
	// The whole DTO is handed to the cell, because STLContentCell groups the buffers itself and
	// uses the DTO's ID again to resolve clicks.
	return object;
    }

    /**
     * Sets the cell click callback. This will be callback'ed when the user clicks on a buffer in the row of this column.
     *
     * @param clickCallback the callback that will execute on a buffer click
     */
    public void setClickCellCallback(Callback<STLDtoBufferGroup, Throwable> clickCallback) {
	((STLContentCell) getCell()).setClickCallback(clickCallback);
    }

}
