/*
 * Reads the sorting node of the search result: the defaultSort key, the mixedSorting switch and
 * the DocumentSearchResultSortItem children offered as sort orders. Initialising the class also
 * initialises DocumentSearchResultSortItem.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * The result sorting of the document search.
 */
public class DocumentSearchResultSorting extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchResultSorting", DocumentSearchResultSorting.class, "");
		DocumentSearchResultSortItem.init();
	}

	public DocumentSearchResultSorting() {
	}

	public static void init() {
	}

	public String getDefaultSort() {
		return getAttrVal("defaultSort");
	}

	public boolean isMixedSorting() {
		// false is passed as the fallback for this attribute.
		return getAttrValBool("mixedSorting", false);
	}

	public List<DocumentSearchResultSortItem> getDocumentSearchResultSortItems() {
		List<DocumentSearchResultSortItem> children = new ArrayList<DocumentSearchResultSortItem>();
		// Children that are not sort items are skipped, and each call returns a fresh list in
		// child order.
		for (COB child : getChilds()) {
			if (child instanceof DocumentSearchResultSortItem) {
				children.add((DocumentSearchResultSortItem) child);
			}
		}
		return children;
	}
}
