package com.lanbelor.gwt.module.clientconfiguration.module.transactionlog;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;

import java.util.List;

/**
 * A saved preset of the distinct fields of the transaction-log overview: its name (key) and the
 * fields, comma separated in the attribute "distinctFields".
 */
public class LogFilterDistinctPreset extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("LogFilterDistinctPreset", LogFilterDistinctPreset.class, "A saved preset of the distinct fields of the transaction-log overview");
	}

	public static void init() {
	}

	public List<String> getDistinctFields() {
		return getAttrValStrgList("distinctFields", null);
	}
}
