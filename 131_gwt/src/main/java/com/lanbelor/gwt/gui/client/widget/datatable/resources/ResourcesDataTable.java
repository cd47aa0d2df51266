/*
 * Client bundle for CellTable that replaces its default style with GWT's CellTable stylesheet, the
 * shared definitions sheet and a project DataTable sheet, concatenated in the listed order.
 */
package com.lanbelor.gwt.gui.client.widget.datatable.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.CellTable;
import com.lanbelor.gwt.gui.client.widget.datatable.resources.css.ResourceCssDataTable;

public interface ResourcesDataTable extends CellTable.Resources {

	public static final ResourcesDataTable INSTANCE = GWT.create(ResourcesDataTable.class);
	
	@Override
	@Source({ "com/google/gwt/user/cellview/client/CellTable.css",
			  "com/lanbelor/gwt/resources/css/Definitions.css",
			  "com/lanbelor/gwt/gui/client/widget/datatable/resources/css/DataTable.css" })
	ResourceCssDataTable cellTableStyle();
	
}
