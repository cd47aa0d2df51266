/*
 * Groups the saved distinct-field presets of the transaction-log overview. Loading this class
 * registers it with the class model, and through LogFilterDistinctPreset.init() it registers the
 * preset class too. getPresets collects its preset children.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.transactionlog;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved presets of the distinct fields of the transaction-log overview: LogFilterDistinctPreset children.
 */
public class LogFilterDistinctPresets extends CI {

	private static final long serialVersionUID = 1L;

	static {
		COBClassModel.instance().addClassDef("LogFilterDistinctPresets", LogFilterDistinctPresets.class, "The saved presets of the distinct fields of the transaction-log overview: LogFilterDistinctPreset children");
		// Forces the child class to load, so its registration runs together with this one.
		LogFilterDistinctPreset.init();
	}

	public static void init() {
	}

	public List<LogFilterDistinctPreset> getPresets() {
		// A new list is built on each call, in child order; children of other classes are skipped.
		// The list is empty when there are no presets.
		List<LogFilterDistinctPreset> presets = new ArrayList<LogFilterDistinctPreset>();
		for (COB child : getChilds()) {
			if (child instanceof LogFilterDistinctPreset) {
				presets.add((LogFilterDistinctPreset) child);
			}
		}
		return presets;
	}
}
