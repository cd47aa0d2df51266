/*
 * Reads a result flag node: its label and exclude attributes as raw strings and its
 * DocumentSearchResultFlagItem children as a typed list. Loading the class also initialises
 * DocumentSearchResultFlagItem.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * The result flags of the document search.
 */
public class DocumentSearchResultFlag extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchResultFlag", DocumentSearchResultFlag.class, "");
		DocumentSearchResultFlagItem.init();
	}

	public DocumentSearchResultFlag() {
	}

	public static void init() {
	}

	public String getLabel() {
		return getAttrVal("label");
	}

	public String getExclude() {
		// Returned as a string, not parsed to a boolean.
		return getAttrVal("exclude");
	}

	public List<DocumentSearchResultFlagItem> getDocumentSearchResultFlagItems() {
		List<DocumentSearchResultFlagItem> children = new ArrayList<DocumentSearchResultFlagItem>();
		// Only DocumentSearchResultFlagItem children are kept, in getChilds() order, and the list
		// is new on each call.
		for (COB child : getChilds()) {
			if (child instanceof DocumentSearchResultFlagItem) {
				children.add((DocumentSearchResultFlagItem) child);
			}
		}
		return children;
	}
}
