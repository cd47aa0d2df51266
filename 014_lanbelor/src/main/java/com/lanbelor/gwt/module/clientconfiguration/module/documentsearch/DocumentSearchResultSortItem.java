package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A sort order the document search result offers: its key and label.
 */
public class DocumentSearchResultSortItem extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchResultSortItem", DocumentSearchResultSortItem.class, "");
	}

	public static void init() {
	}

	public String getLabel() {
		return getAttrVal("label");
	}
}
