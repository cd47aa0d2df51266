/*
 * Wraps the result filter node of the document search and returns its
 * DocumentSearchResultFilterItem children as a typed list. Loading this class also initialises
 * DocumentSearchResultFilterItem, so both register with COBClassModel together.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * The result filter of the document search; its entries are DocumentSearchResultFilterItem
 * children.
 */
public class DocumentSearchResultFilter extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchResultFilter", DocumentSearchResultFilter.class, "");
		// Registers the entries whenever this class is registered.
		DocumentSearchResultFilterItem.init();
	}

	public DocumentSearchResultFilter() {
	}

	public static void init() {
	}

	public List<DocumentSearchResultFilterItem> getDocumentSearchResultFilterItems() {
		List<DocumentSearchResultFilterItem> children = new ArrayList<DocumentSearchResultFilterItem>();
		// Children of other types are skipped, and order follows getChilds(). Each call builds a
		// new list, so adding to or removing from it does not change the node's children.
		for (COB child : getChilds()) {
			if (child instanceof DocumentSearchResultFilterItem) {
				children.add((DocumentSearchResultFilterItem) child);
			}
		}
		return children;
	}
}
