package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data;

import com.lanbelor.gwt.authorizations.client.ModuleResource;

/**
 * The parts of an application's client configuration that a client may write: the module whose
 * configuration holds the written element.
 */
public enum SpiritGwtApplicationConfigInfo {

	/** The presets of the distinct fields of the transaction-log overview (LogFilterDistinctPresets). */
	TRANSACTIONLOG_FILTER_PRESET(ModuleResource.MODULE_TRANSACTION_LOG_OVERVIEW),

	/** The presets of the distinct values of the transaction-log overview (LogFilterDistinctValuesPresets). */
	TRANSACTIONLOG_FILTER_PRESET_DISTINCT_VALUES(ModuleResource.MODULE_TRANSACTION_LOG_OVERVIEW);

	private final ModuleResource module;

	SpiritGwtApplicationConfigInfo(ModuleResource module) {
		this.module = module;
	}

	public ModuleResource getModule() {
		return module;
	}
}
