/*
 * Carries one application configuration back to the client. A null configuration is what the
 * client callback treats as a failed load.
 */
package com.lanbelor.ehr.base.plugin.spiritgwtapplicationconfig.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.lanbelor.gwt.module.clientconfiguration.base.SpiritGwtApplicationConfig;

/**
 * Response with the client-side configuration of a Spirit GWT application.
 */
public class GetSpiritGwtApplicationConfigRsp extends EhrResponseBase {

	private static final long serialVersionUID = 1L;

	private SpiritGwtApplicationConfig applicationConfig = null;

	/**
	 * No-argument form for serialization; it leaves the configuration null.
	 */
	public GetSpiritGwtApplicationConfigRsp() {
		super();
	}

	public GetSpiritGwtApplicationConfigRsp(SpiritGwtApplicationConfig applicationConfig) {
		super();

		this.applicationConfig = applicationConfig;
	}

	@Override
	public String toString() {
		StringBuilder sb = toStringBaseRsp(this.getClass());
		// Logs only the configuration's key, not its content; a null configuration prints as null.
		sb.append("applicationConfig: " + (this.applicationConfig == null ? null : this.applicationConfig.getKey()));
		sb.append("\n");

		return sb.toString();
	}

	public SpiritGwtApplicationConfig getApplicationConfig() {
		return applicationConfig;
	}
}
