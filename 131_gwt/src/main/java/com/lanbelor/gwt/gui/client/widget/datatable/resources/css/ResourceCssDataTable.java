package com.lanbelor.gwt.gui.client.widget.datatable.resources.css;

import com.google.gwt.user.cellview.client.CellTable;

/**
 * The style of the DataTable: the CellTable style with the DataTable rules over it.
 */
public interface ResourceCssDataTable extends CellTable.Style {

}
