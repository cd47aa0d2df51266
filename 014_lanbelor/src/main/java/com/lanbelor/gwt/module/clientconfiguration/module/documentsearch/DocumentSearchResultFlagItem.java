package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

/**
 * A flag of the documents in the search result: the event codes of a code schema (from a custom slot,
 * else the document's own), shown as chips with a label and a colour, cut after "lenght" characters.
 */
public class DocumentSearchResultFlagItem extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("DocumentSearchResultFlagItem", DocumentSearchResultFlagItem.class, "");
	}

	public static void init() {
	}

	public String getLabel() {
		return getAttrVal("label");
	}

	public String getSchema() {
		return getAttrVal("schema");
	}

	public String getColor() {
		return getAttrVal("color");
	}

	public String getSlot() {
		return getAttrVal("slot");
	}

	public int getLenght() {
		return getAttrValInt("lenght", 15);
	}
}
