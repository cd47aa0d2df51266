/*
 * Adds, to a result table of STLDto rows, setters for the click callbacks of the content cells
 * (reporting an STLDtoBufferGroup) and the info cells (reporting the row).
 */
package com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable;

import com.google.gwt.core.client.Callback;
import com.lanbelor.gwt.gui.client.widget.datatable.ResultTable;
import com.lanbelor.gwt.module.transactionlog.module.transactionlogview.shared.ui.widget.datatable.columns.contentcolumn.contentcell.stlbuffergroup.STLDtoBufferGroup;
import com.lanbelor.translog.query.obj.STLDto;

public interface ResultTableTransactionlog extends ResultTable<STLDto> {

    void setClickCallbackContentCell(Callback<STLDtoBufferGroup, Throwable> clickCallback);

    void setClickCallbackInfoCell(Callback<STLDto, Throwable> clickCallback);

}
