/*
 * Full-width grid that keeps a folder DTO given at construction together with an open-node flag.
 * The flag starts false and changes only through setIsOpenNode.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search;

import com.google.gwt.user.client.ui.Grid;
import com.melvitro.cldtoehr.xds.FolderClientDto;

class DocumentItem extends Grid {

	private boolean			is_open_node 	= false;

	private	FolderClientDto	folderDto 		= null;

	public DocumentItem(FolderClientDto folderDto, int rows, int columns) {

		super(rows, columns);

		setWidth("100%");

		this.folderDto = folderDto;
	}

	public void setIsOpenNode(boolean is_open_node) {

		this.is_open_node = is_open_node;
	}

	public boolean isOpenNode() {

		return is_open_node;
	}

	public FolderClientDto getFolder() {

		return folderDto;
	}
}
