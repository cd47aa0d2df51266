/*
 * Client bundle that swaps DataGrid's default style for one built from GWT's DataGrid stylesheet,
 * a shared definitions sheet and a project DataGrid sheet, concatenated in the listed order.
 */
package com.lanbelor.gwt.gui.client.widget.datagrid.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.DataGrid;
import com.lanbelor.gwt.gui.client.widget.datagrid.resources.css.ResourceCssDataGrid;

public interface ResourcesDataGrid extends DataGrid.Resources {

	/**
	 * Built by deferred binding once, when the interface is first initialised.
	 */
	public static final ResourcesDataGrid INSTANCE = GWT.create(ResourcesDataGrid.class);
	
	@Override
	@Source({ "com/google/gwt/user/cellview/client/DataGrid.css",
			  "com/lanbelor/gwt/resources/css/Definitions.css",
			  "com/lanbelor/gwt/gui/client/widget/datagrid/resources/css/DataGrid.css" })
	ResourceCssDataGrid dataGridStyle();
	
}
