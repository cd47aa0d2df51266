package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A value of a display filter: the document value at the index "dtoIndex" must be "data".
 */
public class DocumentSearchDisplayFilterData extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchDisplayFilterData", DocumentSearchDisplayFilterData.class, "");
	}

	public static void init() {
	}

	public int getDtoIndex() {
		return getAttrValInt("dtoIndex", 0);
	}

	public String getData() {
		return getAttrVal("data");
	}
}
