/*
 * Exposes the label and dateRange attributes of a date range filter entry, read through
 * CI.getAttrVal. The class registers itself with COBClassModel when first loaded.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A date range entry of a document search result filter item.
 */
public class DocumentSearchResultFilterDate extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchResultFilterDate", DocumentSearchResultFilterDate.class, "");
	}

	public DocumentSearchResultFilterDate() {
	}

	public static void init() {
	}

	public String getLabel() {
		return getAttrVal("label");
	}

	public String getDateRange() {
		// The raw string is returned unparsed.
		return getAttrVal("dateRange");
	}
}
