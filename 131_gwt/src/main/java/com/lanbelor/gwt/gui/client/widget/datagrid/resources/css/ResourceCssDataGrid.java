/*
 * Style type returned by the DataGrid bundle; it adds no CSS class accessors, only a stylesheet
 * path constant.
 */
package com.lanbelor.gwt.gui.client.widget.datagrid.resources.css;

import com.google.gwt.user.cellview.client.DataGrid;

public interface ResourceCssDataGrid extends DataGrid.Style {

	static final String PATH_TO_CSS = "com/lanbelor/gwt/gui/client/widget/datagrid/resources/css/DataGrid.css";
}
