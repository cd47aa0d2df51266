/*
 * Full-width grid that stores an open-node flag, which starts false and changes only through its
 * setter.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.google.gwt.user.client.ui.Grid;

public class FolderItem extends Grid {
	
	private boolean			is_open_node = false;
	
	public FolderItem(int rows, int columns) {
	
		super(rows, columns);
	
		setWidth("100%");
	}

	public void setIsOpenNode(boolean is_open_node) {
		
		this.is_open_node = is_open_node;
	}
	
	public boolean isOpenNode() {

		return is_open_node;
	}
}
