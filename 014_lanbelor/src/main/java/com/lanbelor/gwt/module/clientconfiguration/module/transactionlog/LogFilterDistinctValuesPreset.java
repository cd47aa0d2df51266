package com.lanbelor.gwt.module.clientconfiguration.module.transactionlog;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved preset of the distinct values of the transaction-log overview: its name (key) and, as
 * LogFilterDistinctField children, the selected values of each field.
 */
public class LogFilterDistinctValuesPreset extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("LogFilterDistinctValuesPreset", LogFilterDistinctValuesPreset.class, "A saved preset of the distinct values of the transaction-log overview");
		LogFilterDistinctField.init();
	}

	public static void init() {
	}

	public List<LogFilterDistinctField> getDistinctFields() {
		List<LogFilterDistinctField> fields = new ArrayList<LogFilterDistinctField>();
		for (COB child : getChilds()) {
			if (child instanceof LogFilterDistinctField) {
				fields.add((LogFilterDistinctField) child);
			}
		}
		return fields;
	}
}
