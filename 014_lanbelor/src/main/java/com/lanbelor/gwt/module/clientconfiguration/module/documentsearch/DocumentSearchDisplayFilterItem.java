package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * A display filter of the document search: the documents of a mime type (attribute "mimeType") are shown
 * only with the values its DocumentSearchDisplayFilterData children name.
 */
public class DocumentSearchDisplayFilterItem extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchDisplayFilterItem", DocumentSearchDisplayFilterItem.class, "");
		DocumentSearchDisplayFilterData.init();
	}

	public static void init() {
	}

	public String getMimeType() {
		return getAttrVal("mimeType");
	}

	public List<DocumentSearchDisplayFilterData> getDocumentSearchDisplayFilterDates() {
		List<DocumentSearchDisplayFilterData> children = new ArrayList<DocumentSearchDisplayFilterData>();
		for (COB child : getChilds()) {
			if (child instanceof DocumentSearchDisplayFilterData) {
				children.add((DocumentSearchDisplayFilterData) child);
			}
		}
		return children;
	}
}
