/*
 * Groups the saved distinct-value presets of the transaction-log overview. Loading this class
 * registers it with the class model and also loads LogFilterDistinctValuesPreset, whose own static
 * block registers LogFilterDistinctField in turn.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.transactionlog;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved presets of the distinct values of the transaction-log overview: LogFilterDistinctValuesPreset children.
 */
public class LogFilterDistinctValuesPresets extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("LogFilterDistinctValuesPresets", LogFilterDistinctValuesPresets.class, "The saved presets of the distinct values of the transaction-log overview: LogFilterDistinctValuesPreset children");
		// Chains the registration down to the preset class and its field children.
		LogFilterDistinctValuesPreset.init();
	}

	public static void init() {
	}

	public List<LogFilterDistinctValuesPreset> getPresets() {
		// Filters the children by class into a fresh list that keeps their order. Other children
		// are ignored, and the list is empty when there are none.
		List<LogFilterDistinctValuesPreset> presets = new ArrayList<LogFilterDistinctValuesPreset>();
		for (COB child : getChilds()) {
			if (child instanceof LogFilterDistinctValuesPreset) {
				presets.add((LogFilterDistinctValuesPreset) child);
			}
		}
		return presets;
	}
}
