/*
 * Groups the display filters of the document search; class initialisation registers this class and
 * the item class, and the getter picks the item children out of all children.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * The display filter of the document search.
 */
public class DocumentSearchDisplayFilter extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchDisplayFilter", DocumentSearchDisplayFilter.class, "");
		DocumentSearchDisplayFilterItem.init();
	}

	public DocumentSearchDisplayFilter() {
	}

	public static void init() {
	}

	public List<DocumentSearchDisplayFilterItem> getDocumentSearchDisplayFilterItems() {
		List<DocumentSearchDisplayFilterItem> children = new ArrayList<DocumentSearchDisplayFilterItem>();
		// Children of other classes are skipped, so the list holds only items in getChilds order
		// and is empty when there are none; each call builds a new list.
		for (COB child : getChilds()) {
			if (child instanceof DocumentSearchDisplayFilterItem) {
				children.add((DocumentSearchDisplayFilterItem) child);
			}
		}
		return children;
	}
}
