/*
 * Reads one result table column: its layout attribute as a raw string and its
 * DocumentSearchResultTableRow children as a typed list.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of the document search result table.
 */
public class DocumentSearchResultTableColumn extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchResultTableColumn", DocumentSearchResultTableColumn.class, "");
		// Forces DocumentSearchResultTableRow's static block, so the row class is initialised
		// whenever the column class is.
		DocumentSearchResultTableRow.init();
	}

	public DocumentSearchResultTableColumn() {
	}

	public static void init() {
	}

	public String getLayout() {
		return getAttrVal("layout");
	}

	public List<DocumentSearchResultTableRow> getDocumentSearchResultTableRows() {
		List<DocumentSearchResultTableRow> children = new ArrayList<DocumentSearchResultTableRow>();
		// Children of other types are dropped, and an empty list comes back when there are no
		// rows.
		for (COB child : getChilds()) {
			if (child instanceof DocumentSearchResultTableRow) {
				children.add((DocumentSearchResultTableRow) child);
			}
		}
		return children;
	}
}
