package com.lanbelor.gwt.module.clientconfiguration.module.transactionlog;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.gwt.authorizations.client.ModuleResource;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationModuleConfig;

/**
 * The client-side configuration of the TransactionlogOverviewModule, with the saved filter presets
 * (a LogFilterDistinctPresets and a LogFilterDistinctValuesPresets child).
 */
public class TransactionlogOverviewModuleConfig extends SpiritGwtApplicationModuleConfig {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty on purpose: calling it loads the class, which runs the static block and registers the
	 * class definition.
	 */
	public static void init() {
	}

	static {
		COBClassModel.instance().addClassDef(ModuleResource.MODULE_TRANSACTION_LOG_OVERVIEW.getName(), TransactionlogOverviewModuleConfig.class, "The client-side configuration of the TransactionlogOverviewModule");
		LogFilterDistinctPresets.init();
		LogFilterDistinctValuesPresets.init();
	}

	/**
	 * The saved presets of the distinct fields, null when none are saved.
	 */
	public LogFilterDistinctPresets getLogFilterDistinctPresets() {
		for (COB child : getChilds()) {
			if (child instanceof LogFilterDistinctPresets) {
				return (LogFilterDistinctPresets) child;
			}
		}
		return null;
	}

	/**
	 * The saved presets of the distinct values, null when none are saved.
	 */
	public LogFilterDistinctValuesPresets getLogFilterDistinctValuesPresets() {
		for (COB child : getChilds()) {
			if (child instanceof LogFilterDistinctValuesPresets) {
				return (LogFilterDistinctValuesPresets) child;
			}
		}
		return null;
	}
}
