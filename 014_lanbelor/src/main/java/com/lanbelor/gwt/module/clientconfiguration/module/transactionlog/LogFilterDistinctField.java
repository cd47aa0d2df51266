package com.lanbelor.gwt.module.clientconfiguration.module.transactionlog;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

import java.util.List;

/**
 * A field of a distinct values preset: the field (key) and its selected values, comma separated in
 * the attribute "distinctValues".
 */
public class LogFilterDistinctField extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("LogFilterDistinctField", LogFilterDistinctField.class, "A field of a distinct values preset of the transaction-log overview");
	}

	public static void init() {
	}

	public List<String> getDistinctValues() {
		return getAttrValStrgList("distinctValues", null);
	}
}
